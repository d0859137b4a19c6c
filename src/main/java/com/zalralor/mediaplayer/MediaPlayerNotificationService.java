/*
 * Keeps an ongoing foreground notification with player controls in step with the shared
 * MediaPlayerHelper. onCreate registers an observer; the first PLAYING state builds the
 * notification, starts foreground and takes a Wi-Fi lock, and later states rebuild or adjust the
 * same RemoteViews and repost them under the id TAG.hashCode(). The notification's buttons send
 * intents back to this service, and onStartCommand maps them onto helper calls. removeNotification
 * ends foreground mode and releases the lock on cancel, network change or destroy.
 */
package com.zalralor.mediaplayer;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.wifi.WifiManager;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.zalralor.app_66696.R;
import com.zalralor.constants.MediaPlayerStates;
import com.zalralor.devpackage.home.HomeActivity;
import com.zalralor.devpackage.music.MusicDetailActivity;
import com.zalralor.framework.AbstractService;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.helpers.App;
import com.zalralor.helpers.L;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.UrlUtils;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;

public class MediaPlayerNotificationService extends AbstractService {

    private MediaPlayerHelper mediaPlayerHelper;

    /**
     * The same instance is registered in onCreate and unregistered in onDestroy, so it must not be
     * replaced.
     */
    private MediaPlayerObserverImpl observer = new MediaPlayerObserverImpl();

    private NotificationManager notificationMan;

    private NotificationCompat.Builder mBuilder;

    /**
     * Created once and then changed in place on every rebuild, so visibility set by showPlay or
     * showPause persists until it is changed again.
     */
    private RemoteViews notificationPlayer;

    /**
     * Null means no notification is showing: updateNotification and the observer's handlers check
     * it before posting, and removeNotification resets it.
     */
    private Notification notification;

    private WifiManager.WifiLock wifiLock;

    /**
     * Holds the Glide target of the latest thumbnail load; a callback whose target differs from it
     * is stale and ignored.
     */
    private SimpleTarget<Bitmap> thumbnailTarget;

    public static final String TAG = MediaPlayerNotificationService.class.getName();

    public static final String ACTION_PLAY = "com.zalralor.devpackage.ACTION_PLAY";
    public static final String ACTION_PAUSE = "com.zalralor.devpackage.ACTION_PAUSE";
    public static final String ACTION_NEXT = "com.zalralor.devpackage.ACTION_NEXT";
    public static final String ACTION_CANCEL = "com.zalralor.devpackage.ACTION_CANCEL";

    @Override
    public void onCreate() {
        super.onCreate();
        mediaPlayerHelper = MediaPlayerHelper.getInstance();
        mediaPlayerHelper.registerObserver(observer);
        notificationMan = (NotificationManager) App.get().getSystemService(Context.NOTIFICATION_SERVICE);
        L.d(TAG, "onCreate()");
    }

    @Override
    public void onDestroy() {
        // The notification goes away before the observer is dropped, so no state change can repost
        // it during teardown.
        removeNotification();
        mediaPlayerHelper.unRegisterObserver(observer);
        stopSelf();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // PLAY and PAUSE check isPlaying before togglePlay, so a stale tap cannot invert the
        // state; a PLAY tap while already playing does nothing. With START_STICKY the system may
        // restart the service with a null intent, which is skipped.
        super.onStartCommand(intent, flags, startId);
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_PLAY.equals(action)) {
                if (!mediaPlayerHelper.isPlaying()) {
                    mediaPlayerHelper.togglePlay();
                    GATrackingHelper.trackPlayTrack();
                }
            } else if (ACTION_PAUSE.equals(action)) {
                if (mediaPlayerHelper.isPlaying()) {
                    mediaPlayerHelper.togglePlay();
                }
            } else if (ACTION_NEXT.equals(action)) {
                mediaPlayerHelper.playNextItem();
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancel pauses playback before removing the notification; the service itself
                // keeps running.
                mediaPlayerHelper.pause();
                removeNotification();
            }
        }
        return START_STICKY;
    }

    private void showPlay() {
        if (notificationPlayer != null) {
            notificationPlayer.setViewVisibility(R.id.pause_button, View.GONE);
            notificationPlayer.setViewVisibility(R.id.play_button, View.VISIBLE);
        }
    }

    private void showPause() {
        if (notificationPlayer != null) {
            notificationPlayer.setViewVisibility(R.id.play_button, View.GONE);
            notificationPlayer.setViewVisibility(R.id.pause_button, View.VISIBLE);
        }
    }

    /**
     * Needs mBuilder from createNotification and a current item. It only builds the notification;
     * the caller posts it through startForeground or updateNotification.
     */
    private void buildNotification() {
        DataRow currItem = mediaPlayerHelper.getCurrentPlayingItem();
        String guid = currItem.getValue(R.string.K_GUID);
        String song = currItem.getValue(R.string.K_TITLE);
        String artist = currItem.getValue(R.string.K_ARTIST);
        String img = UrlUtils.getListImageUrl(currItem);
        
        CharSequence ticker = buildTickerText(artist, song);
        mBuilder.setTicker(ticker);
        mBuilder.setContent(buildNotificationPlayer(artist, song, img));

        // The "has_music_section" preference picks the activity opened by a tap.
        // FLAG_UPDATE_CURRENT with request code 0 replaces the extras of the earlier pending
        // intent, so the tap always carries the current track.
        Class<?> clazz = prefMan.getBoolean("has_music_section") ? MusicDetailActivity.class : HomeActivity.class;
        Intent notificationIntent = new Intent(this, clazz);
        notificationIntent.putExtra("guid", guid);
        notificationIntent.putExtra("artist", artist);
        notificationIntent.putExtra("song", song);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(contentIntent);

        notification = mBuilder.build();
    }

    private void clearNotification() {
        // Shows the loading text with an empty artist and no image while keeping the same
        // controls, then reposts if a notification exists.
        mBuilder.setContent(buildNotificationPlayer("", getString(R.string.loading), null));
        notification = mBuilder.build();
        updateNotification();
    }

    private String buildTickerText(String artist, String song) {
        // For song "Song" and artist "Artist" this gives the now_playing text followed by " Song -
        // Artist".
        return Strings.build(getResources().getString(R.string.now_playing), " ", song, " ", "-", " ", artist);
    }

    private RemoteViews buildNotificationPlayer(String artist, String song, String img) {

        if (notificationPlayer == null) {
            notificationPlayer = new RemoteViews(getApplicationContext().getPackageName(), R.layout.notification_player);
        }

        notificationPlayer.setTextViewText(R.id.track, song);
        notificationPlayer.setTextViewText(R.id.artist, artist);
        // The thumbnail is reset to the app icon first, so the previous track's image does not
        // stay while the new one loads or when there is no image URL.
        notificationPlayer.setImageViewResource(R.id.thumbnail, R.drawable.notification_icon);
        // Only the load for this content may set its bitmap: one still running for the content
        // built before is ignored when it arrives.
        thumbnailTarget = null;

        if (!Utils.isEmpty(img)) {
            Glide.with(getApplicationContext())
                    .load(img)
                    .asBitmap()
                    .centerCrop()
                    .skipMemoryCache(true)
                    .error(R.drawable.default_image)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(thumbnailTarget = new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            if (this != thumbnailTarget) {
                                return;
                            }
                            notificationPlayer.setImageViewBitmap(R.id.thumbnail, resource);
                            updateNotification();
                        }
                    });
        }

        if (mediaPlayerHelper.isPlaying()) {
            showPause();
        } else {
            showPlay();
        }

        // Next is offered only when the playlist holds more than one item; with a count of 1 it is
        // hidden.
        if (mediaPlayerHelper.getPlaylistCount() > 1) {
            notificationPlayer.setViewVisibility(R.id.next_button, View.VISIBLE);
        } else {
            notificationPlayer.setViewVisibility(R.id.next_button, View.GONE);
        }

        // All four pending intents use request code 0, but each has a different action, so the
        // system keeps them apart instead of merging them into one.
        Intent intent = new Intent(this, MediaPlayerNotificationService.class);
        intent.setAction(ACTION_PLAY);
        PendingIntent pendingIntent = PendingIntent.getService(this, 0, intent, 0);
        notificationPlayer.setOnClickPendingIntent(R.id.play_button, pendingIntent);

        intent = new Intent(this, MediaPlayerNotificationService.class);
        intent.setAction(ACTION_PAUSE);
        pendingIntent = PendingIntent.getService(this, 0, intent, 0);
        notificationPlayer.setOnClickPendingIntent(R.id.pause_button, pendingIntent);

        intent = new Intent(this, MediaPlayerNotificationService.class);
        intent.setAction(ACTION_NEXT);
        pendingIntent = PendingIntent.getService(this, 0, intent, 0);
        notificationPlayer.setOnClickPendingIntent(R.id.next_button, pendingIntent);

        intent = new Intent(this, MediaPlayerNotificationService.class);
        intent.setAction(ACTION_CANCEL);
        pendingIntent = PendingIntent.getService(this, 0, intent, 0);
        notificationPlayer.setOnClickPendingIntent(R.id.cancel_button, pendingIntent);

        return notificationPlayer;
    }

    /**
     * Sets up the builder, builds the content and enters foreground under TAG.hashCode(), the same
     * id that updateNotification and removeNotification use. Any exception is logged, not thrown.
     */
    private void createNotification() {

        try {
            mBuilder = new NotificationCompat.Builder(this);
            mBuilder.setSmallIcon(R.drawable.notification_icon);
            mBuilder.setWhen(System.currentTimeMillis());
            mBuilder.setOngoing(true);

            buildNotification();
            startForeground(TAG.hashCode(), notification);

            WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
            // A new Wi-Fi lock is created on each call and acquired only if not already held,
            // keeping Wi-Fi on while streaming runs in the background.
            wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, "mediaPlayerServiceLock");
            if (!wifiLock.isHeld()) {
                wifiLock.acquire();
            }
        } catch (Exception e) {
            L.e(TAG, "Error in createNotification", e);
        }
    }

    private void removeNotification() {
        // stopForeground(true) removes the notification, and cancel clears it under the same id.
        // Setting notification to null stops later updates until the next PLAYING state creates it
        // again.
        stopForeground(true);
        notificationMan.cancel(TAG.hashCode());
        notification = null;
        if (wifiLock != null && wifiLock.isHeld()) {
            wifiLock.release();
        }
    }

    private void updateNotification() {
        if (notification != null) {
            notificationMan.notify(TAG.hashCode(), notification);
        }
    }

    private class MediaPlayerObserverImpl extends MediaPlayerObserverAdapter {

        @Override
        public void handleStateChanged(MediaPlayerStates playerState) {
            L.d(TAG, "********* New Play State " + playerState.toString());
            // PAUSED, COMPLETED and IDLE all show the play button. LOADING and DESTROYED show the
            // loading content, REFRESH_TITLE rebuilds from the current item, and any other state
            // falls back to loading.
            switch (playerState) {
                case PLAYING:
                    makeControlsForPlayingState();
                    break;
                case LOADING:
                    makeControlsForLoadingState();
                    break;
                case PAUSED:
                case COMPLETED:
                case IDLE:
                    makeControlsForPausedState();
                    break;
                case REFRESH_TITLE:
                    updatePlayerContent(false);
                    break;
                case DESTROYED:
                    updatePlayerContent(true);
                    break;
                case SHOW_NEXT:
                    showNextControls();
                    break;
                case HIDE_NEXT:
                    hideNextControls();
                    break;
                default:
                    makeControlsForLoadingState();
                    break;
            }

        }

        private void hideNextControls() {
            if (notificationPlayer != null) {
                notificationPlayer.setViewVisibility(R.id.next_button, View.GONE);
                updateNotification();
            }
        }

        private void showNextControls() {
            if (notificationPlayer != null) {
                notificationPlayer.setViewVisibility(R.id.next_button, View.VISIBLE);
                updateNotification();
            }
        }

        /**
         * Does nothing while no notification is showing, so title refreshes before the first
         * PLAYING state are dropped.
         */
        private void updatePlayerContent(boolean clear) {
            if (notification != null) {
                if (clear) {
                    clearNotification();
                } else {
                    buildNotification();
                    updateNotification();
                }
            }
        }

        private void makeControlsForLoadingState() {
            updatePlayerContent(true);
        }

        private void makeControlsForPausedState() {
            if (notification != null) {
                showPlay();
                updateNotification();
            }
        }

        /**
         * The first PLAYING state creates the notification. Later ones switch to the pause button
         * and rebuild the content for the current item.
         */
        private void makeControlsForPlayingState() {
            if (notification == null) {
                createNotification();
            } else {
                showPause();
                updatePlayerContent(false);
            }
        }

        @Override
        public void handleNetworkStateChanged(boolean isOnline) {
            // The play button is shown and posted first, then the whole notification is removed
            // and the Wi-Fi lock released.
            makeControlsForPausedState();
            removeNotification();
        }

    }

}
