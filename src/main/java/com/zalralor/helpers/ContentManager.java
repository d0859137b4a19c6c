package com.zalralor.helpers;

import com.zalralor.devpackage.R;
import com.zalralor.models.DataRow;

/**
 * Lock state of hidden items. An unlock is remembered in the settings, for the item's unlock group
 * when it has one (unlocking one item of a group unlocks the group), else for the item itself.
 */
public class ContentManager {

	public static ContentManager newInstance() {
		return new ContentManager();
	}

	/**
	 * 1 while the hidden item is still locked, 0 once it was unlocked (or is not hidden).
	 */
	public int getItemState(String guid, String groupId, String section, String hiddenVal) {
		if (Utils.isEmpty(hiddenVal) || "0".equals(hiddenVal)) {
			return 0;
		}
		return PreferenceManager.get().getBoolean(key(guid, groupId, section)) ? 0 : 1;
	}

	/**
	 * A hidden row with a share or e-mail unlock stays locked until it is unlocked.
	 */
	public boolean isLocked(DataRow row, String section) {
		String guid = Utils.isNumeric(row.getValue("guid")) ? row.getValue("guid") : "0";
		String method = row.getValue(R.string.K_UNLOCK_METHOD);
		return getItemState(guid, row.getValue("unlock_group_id"), section, row.getValue("hidden")) == 1
				&& ("share".equals(method) || "e4m".equals(method));
	}

	public void unlock(String guid, String groupId, String section) {
		PreferenceManager.get().setBoolean(key(guid, groupId, section), true);
	}

	private String key(String guid, String groupId, String section) {
		return Utils.isEmpty(groupId)
				? Strings.build("unlocked_", section, "_", guid)
				: Strings.build("unlocked_", section, "_group_", groupId);
	}
}
