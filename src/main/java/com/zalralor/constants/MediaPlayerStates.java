/*
 * Playback states plus display events: refresh the title, show or hide next.
 */
package com.zalralor.constants;

public enum MediaPlayerStates {
	PLAYING, LOADING, PAUSED, COMPLETED, IDLE, REFRESH_TITLE, DESTROYED, SHOW_NEXT, HIDE_NEXT
}
