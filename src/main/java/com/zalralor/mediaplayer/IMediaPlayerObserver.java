package com.zalralor.mediaplayer;

import com.zalralor.constants.MediaPlayerStates;

/**
 * Told by MediaPlayerHelper of every change of the player.
 */
public interface IMediaPlayerObserver {

	void handleStateChanged();

	void handleStateChanged(MediaPlayerStates mediaPlayerState);

	void handleProgressChanged(int duration, String trackTitle);

	void handleNetworkStateChanged(boolean networkUp);
}
