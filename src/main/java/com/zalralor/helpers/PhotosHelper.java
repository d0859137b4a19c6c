package com.zalralor.helpers;

import com.zalralor.models.DataRow;

/**
 * Lock state of photos, decided as for tracks: a hidden photo with a share or e-mail unlock stays
 * locked until ContentManager has it unlocked.
 */
public class PhotosHelper {

	private ContentManager lockedMan = ContentManager.newInstance();

	public boolean isLocked(DataRow photo) {
		return lockedMan.isLocked(photo, "photos");
	}
}
