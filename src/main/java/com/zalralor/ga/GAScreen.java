package com.zalralor.ga;

/**
 * The screens that analytics hits name.
 */
public enum GAScreen {
	MUSIC, MUSIC_ALBUMS_TAB, MUSIC_ALL_TRACKS_TAB, MUSIC_DETAIL, DETAIL
}
