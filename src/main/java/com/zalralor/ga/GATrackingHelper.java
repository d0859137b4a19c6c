package com.zalralor.ga;

import com.zalralor.helpers.L;

/**
 * Analytics hits. The analytics service can't be had here: each hit is recorded in the log.
 */
public class GATrackingHelper {

	public static final String TAG = GATrackingHelper.class.getName();

	public static void trackScreen(GAScreen screen) {
		L.i(TAG, "screen " + screen);
	}

	public static void trackPlayTrack() {
		L.i(TAG, "play track");
	}

	public static void trackComment(GAScreen screen) {
		L.i(TAG, "comment on " + screen);
	}

	public static void trackBuyEvent(GAAction action) {
		L.i(TAG, "buy " + action);
	}

	public static GAScreen getDetailScreenByController(String controller) {
		return "MusicDetailViewController".equals(controller) ? GAScreen.MUSIC_DETAIL : GAScreen.DETAIL;
	}
}
