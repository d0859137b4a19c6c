package com.zalralor.mediaplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;

import com.zalralor.constants.AppSections;
import com.zalralor.constants.MediaPlayerStates;
import com.zalralor.helpers.App;
import com.zalralor.helpers.ContentManager;
import com.zalralor.helpers.L;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's one player. A track is streamed by a DownloadThread into its cache file and played from
 * there with a MediaPlayer once the thread reports enough is buffered. Observers are told every
 * state change and each connectivity change; the notification service is started with the first
 * stream.
 */
public class MediaPlayerHelper {

	public static final String TAG = MediaPlayerHelper.class.getName();

	private static MediaPlayerHelper instance;

	private final List<IMediaPlayerObserver> observers = new ArrayList<>();
	private List<DataRow> playlist = new ArrayList<>();
	private DataRow currentItem;
	private DownloadThread downloadThread;
	private MediaPlayer mediaPlayer;
	private MediaPlayerStates state = MediaPlayerStates.IDLE;

	public static synchronized MediaPlayerHelper getInstance() {
		if (instance == null) {
			instance = new MediaPlayerHelper();
		}
		return instance;
	}

	private MediaPlayerHelper() {
		App.get().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (!isInitialStickyBroadcast()) {
					boolean up = Utils.isNetworkUp();
					for (IMediaPlayerObserver observer : new ArrayList<>(observers)) {
						observer.handleNetworkStateChanged(up);
					}
				}
			}
		}, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	public void registerObserver(IMediaPlayerObserver o) {
		if (!observers.contains(o)) {
			observers.add(o);
		}
	}

	public void unRegisterObserver(IMediaPlayerObserver o) {
		observers.remove(o);
	}

	/**
	 * The tracks that "next" moves through.
	 */
	public void setPlaylist(List<DataRow> items) {
		playlist = new ArrayList<>(items);
		setState(playlist.size() > 1 ? MediaPlayerStates.SHOW_NEXT : MediaPlayerStates.HIDE_NEXT);
	}

	public void startStreaming(DataRow item) {
		stop();
		currentItem = item;
		setState(MediaPlayerStates.LOADING);
		App.get().startService(new Intent(App.get(), MediaPlayerNotificationService.class));
		PlayWhenBuffered callback = new PlayWhenBuffered();
		downloadThread = new DownloadThread(App.get(), new Handler(Looper.getMainLooper()), item, callback);
		callback.thread = downloadThread;
		downloadThread.start();
	}

	/**
	 * Pauses a playing track and resumes a paused or completed one. A track whose stream failed, or
	 * whose download ended short of the buffer, is streamed again; a tap while loading is ignored.
	 */
	public void togglePlay() {
		if (mediaPlayer == null) {
			if (currentItem != null && (state != MediaPlayerStates.LOADING || downloadThread.isDone()
					&& new File(downloadThread.getPath()).length() < DownloadThread.BUFFER_BEFORE_PLAY)) {
				startStreaming(currentItem);
			}
		} else if (isPlaying()) {
			pause();
		} else {
			mediaPlayer.start();
			setState(MediaPlayerStates.PLAYING);
		}
	}

	/**
	 * Pauses playback; while loading, the stream is dropped so that it does not start later.
	 */
	public void pause() {
		if (isPlaying()) {
			mediaPlayer.pause();
			setState(MediaPlayerStates.PAUSED);
		} else if (state == MediaPlayerStates.LOADING) {
			stop();
			setState(MediaPlayerStates.PAUSED);
		}
	}

	/**
	 * Streams the track after the current one, wrapping at the end and passing over locked tracks.
	 */
	public void playNextItem() {
		int index = playlist.indexOf(currentItem);
		for (int i = 1; i <= playlist.size(); i++) {
			DataRow next = playlist.get((index + i) % playlist.size());
			if (!ContentManager.newInstance().isLocked(next, AppSections.MUSIC)) {
				startStreaming(next);
				return;
			}
		}
	}

	public boolean isPlaying() {
		return state == MediaPlayerStates.PLAYING;
	}

	public DataRow getCurrentPlayingItem() {
		return currentItem;
	}

	public int getPlaylistCount() {
		return playlist.size();
	}

	/**
	 * Drops the running stream and releases the player.
	 */
	private void stop() {
		if (downloadThread != null) {
			downloadThread.done();
			downloadThread = null;
		}
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	private void play(String path) {
		try {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					setState(MediaPlayerStates.COMPLETED);
				}
			});
			mediaPlayer.setDataSource(path);
			mediaPlayer.prepare();
			mediaPlayer.start();
			setState(MediaPlayerStates.PLAYING);
		} catch (Exception e) {
			L.e(TAG, path, e);
			stop();
			setState(MediaPlayerStates.IDLE);
		}
	}

	private void setState(MediaPlayerStates newState) {
		if (newState != MediaPlayerStates.SHOW_NEXT && newState != MediaPlayerStates.HIDE_NEXT) {
			state = newState;
		}
		for (IMediaPlayerObserver observer : new ArrayList<>(observers)) {
			observer.handleStateChanged(newState);
			observer.handleStateChanged();
		}
	}

	/**
	 * DownloadThread's callback: plays its file, unless another stream has replaced it meanwhile.
	 */
	private class PlayWhenBuffered implements Runnable {

		private DownloadThread thread;

		@Override
		public void run() {
			if (thread == downloadThread) {
				play(thread.getPath());
			}
		}
	}
}
