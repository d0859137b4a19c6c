/*
 * Implements all four IMediaPlayerObserver callbacks as no-ops, so a subclass overrides only the
 * ones it uses and registers with MediaPlayerHelper like any other observer.
 */
package com.zalralor.mediaplayer;

import com.zalralor.constants.MediaPlayerStates;

/**
 * An observer whose subclasses override only what they need.
 */
public class MediaPlayerObserverAdapter implements IMediaPlayerObserver {

	@Override
	public void handleStateChanged() {
	}

	@Override
	public void handleStateChanged(MediaPlayerStates mediaPlayerState) {
	}

	@Override
	public void handleProgressChanged(int duration, String trackTitle) {
	}

	@Override
	public void handleNetworkStateChanged(boolean networkUp) {
	}
}
