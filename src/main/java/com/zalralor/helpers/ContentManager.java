package com.zalralor.helpers;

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

	public void unlock(String guid, String groupId, String section) {
		PreferenceManager.get().setBoolean(key(guid, groupId, section), true);
	}

	private String key(String guid, String groupId, String section) {
		return Utils.isEmpty(groupId)
				? Strings.build("unlocked_", section, "_", guid)
				: Strings.build("unlocked_", section, "_group_", groupId);
	}
}
