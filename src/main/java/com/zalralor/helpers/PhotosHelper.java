package com.zalralor.helpers;

import com.zalralor.devpackage.R;
import com.zalralor.models.DataRow;

/**
 * Lock state of photos, decided as for tracks: a hidden photo with a share or e-mail unlock stays
 * locked until ContentManager has it unlocked.
 */
public class PhotosHelper {

	private ContentManager lockedMan = ContentManager.newInstance();

	public boolean isLocked(DataRow photo) {
		String hiddenVal = photo.getValue("hidden");
		if (Utils.isEmpty(hiddenVal) || "0".equals(hiddenVal)) {
			return false;
		}
		String guid = Utils.isNumeric(photo.getValue("guid")) ? photo.getValue("guid") : "0";
		String method = photo.getValue(R.string.K_UNLOCK_METHOD);
		return lockedMan.getItemState(guid, photo.getValue("unlock_group_id"), "photos", hiddenVal) == 1
				&& ("share".equals(method) || "e4m".equals(method));
	}
}
