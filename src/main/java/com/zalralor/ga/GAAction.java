package com.zalralor.ga;

/**
 * The user actions that analytics hits name.
 */
public enum GAAction {
	BUY_TRACK
}
