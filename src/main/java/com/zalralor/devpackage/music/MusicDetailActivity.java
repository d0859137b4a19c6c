/*
 * Shows one track's detail screen. onCreate fills the title and artist from the intent extras and
 * builds the comments tab when comments are enabled. getTrack then fetches the track JSON on a
 * background thread and posts either trackReady or error to the handler. trackReady fills the
 * views, image and blurred header, and adds a toolbar play button. The play icon follows the
 * shared MediaPlayerHelper through playerObserver, which is registered from onStart to onStop.
 * showPlayState does nothing until trackReady has created playIcon, so whenever it runs, track is
 * already set.
 */
package com.zalralor.devpackage.music;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.zalralor.constants.MediaPlayerStates;
import com.zalralor.devpackage.R;
import com.zalralor.devpackage.comments.CommentsListFragment;
import com.zalralor.framework.BaseDetailActivity;
import com.zalralor.framework.DataReadyRunnable;
import com.zalralor.framework.StateCheckRunnable;
import com.zalralor.framework.TabPagerAdapter;
import com.zalralor.ga.GAAction;
import com.zalralor.ga.GAScreen;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.L;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.ThreadFactory;
import com.zalralor.helpers.UrlUtils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.mediaplayer.IMediaPlayerObserver;
import com.zalralor.mediaplayer.MediaPlayerHelper;
import com.zalralor.mediaplayer.MediaPlayerObserverAdapter;
import com.zalralor.models.DataRow;

import org.json.JSONObject;

/**
 * A track: title, artist, album and image loaded by its guid, the action panel, its comments when
 * the configuration enables them, a play/pause button and the buy button for its 7digital link.
 */
public class MusicDetailActivity extends BaseDetailActivity {

    /**
     * Log tag for failed track fetches.
     */
    public static final String TAG = MusicDetailActivity.class.getName();

    private DataRow track;
    private TextView playIcon;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_detail);
        GATrackingHelper.trackScreen(GAScreen.MUSIC_DETAIL);
        // Must be set before setupViewPager, which passes it to the comments fragment together
        // with the guid.
        commentType = "music";
        init();
        // Assigned before setupViewPager, which sets the adapter on it.
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        initAppBar(false);
        // Until the track is loaded: what the opener knows (the notification also names the song).
        titleTV.setText(extras.getString("song"));
        // Placeholder only; trackReady overwrites it with the loaded track's artist.
        descriptionTV.setText(extras.getString("artist"));
        // The link comes from the extras here; trackReady builds the button from the loaded track
        // only when this call left buyButton null.
        buyButton = setupBuyButton(extras.getString(getString(R.string.K_7DIGITAL_URL)), R.string.buy, GAAction.BUY_TRACK);
        setupViewPager();
        // Returns at once; the views are updated later, when trackReady runs on the handler.
        getTrack();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered only while the screen is visible; the immediate showPlayState catches player
        // changes made while the screen was stopped.
        MediaPlayerHelper.getInstance().registerObserver(playerObserver);
        showPlayState();
    }

    @Override
    protected void onStop() {
        // Unregistered before super.onStop so the observer never updates a stopped screen.
        MediaPlayerHelper.getInstance().unRegisterObserver(playerObserver);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // A disabled StateCheckRunnable skips execute, so a fetch that finishes after destruction
        // posts harmlessly.
        trackReady.setEnabled(false);
        error.setEnabled(false);
        super.onDestroy();
    }

    private void setupViewPager() {
        // With comments off, the tab layout is hidden and the pager never gets an adapter.
        if (!confMan.isCommentFeatureEnabled()) {
            hideTabLayout();
            return;
        }
        String caption = getString(R.string.comments).toUpperCase();
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        // The single tab lists this track's comments, keyed by commentType and guid.
        adapter.addFragment(CommentsListFragment.newInstance(commentType, getGuid()), caption);
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        // The comment button selects tabs through their custom views.
        View tab = ViewBuilder.setUpTabView(caption, null, context);
        tab.setSelected(true);
        tabLayout.getTabAt(0).setCustomView(tab);
    }

    private void getTrack() {
        // For example: server URL + "/music/track/" + guid.
        final String url = Strings.build(UrlUtils.getServerUrl(), "/music/track/", getGuid());
        ThreadFactory.newThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A null result means the request failed or the server answered with a non-2xx
                    // status; that case falls through to posting error.
                    byte[] bytes = HttpClient.get().getRequestGetBytes(url);
                    if (bytes != null) {
                        // The data is set on the background thread before posting; a JSON parse
                        // failure jumps to the catch block and so also ends in error.
                        trackReady.setData(new DataRow(new JSONObject(new String(bytes, "UTF-8"))));
                        handler.post(trackReady);
                        return;
                    }
                } catch (Exception e) {
                    L.e(TAG, url, e);
                }
                // Reached when the body is null or any exception was thrown.
                handler.post(error);
            }
        }, "track").start();
    }

    private DataReadyRunnable trackReady = new DataReadyRunnable() {
        @Override
        public void execute() {
            // track is set first because the play button's listener and showPlayState both
            // dereference it.
            track = (DataRow) data;
            title = track.getValue(R.string.K_TITLE);
            // Shared by the thumbnail and the blurred header.
            imageUrl = track.getValue(R.string.K_FULLSIZE);
            // The share names the screen's title.
            setTitle(title);
            setToolbarValue(title);
            titleTV.setText(title);
            descriptionTV.setText(track.getValue(R.string.K_ARTIST));
            additionalInfoTV.setText(track.getValue("album"));
            Glide.with(MusicDetailActivity.this).load(imageUrl).into(thumbnailIV);
            setBlurredHeaderImage(imageUrl);
            // Only when the extras gave no link does the loaded track's link supply the buy
            // button.
            if (buyButton == null) {
                buyButton = setupBuyButton(track.getValue(R.string.K_7DIGITAL_URL), R.string.buy, GAAction.BUY_TRACK);
            }
            // The play button exists only after the track has loaded, so its click never sees a
            // null track.
            View playButton = addFontIconToToolBar(R.string.ic_play, true);
            playIcon = (TextView) playButton.findViewById(R.id.icon_toolbar_button);
            playButton.setOnClickListener(playClickListener);
            showPlayState();
        }
    };

    private StateCheckRunnable error = new StateCheckRunnable() {
        @Override
        public void execute() {
            // Long toast for a failed fetch or parse.
            MoroToast.makeText(R.string.error_try_again, Toast.LENGTH_LONG);
        }
    };

    /**
     * Plays this track, or pauses/resumes it when it is the player's current one.
     */
    private View.OnClickListener playClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MediaPlayerHelper player = MediaPlayerHelper.getInstance();
            // Matched by equals against the player's current item, not by identity.
            if (track.equals(player.getCurrentPlayingItem())) {
                // Same track: pause or resume without restarting.
                player.togglePlay();
            } else {
                GATrackingHelper.trackPlayTrack();
                // A different track (or none): stream this one, replacing whatever was playing.
                player.startStreaming(track);
            }
            // Updates the icon at once; the observer updates it again when the player changes
            // state.
            showPlayState();
        }
    };

    private IMediaPlayerObserver playerObserver = new MediaPlayerObserverAdapter() {
        @Override
        public void handleStateChanged(MediaPlayerStates mediaPlayerState) {
            // Player state changes, such as buffering ending or playback stopping, refresh the
            // icon.
            showPlayState();
        }
    };

    /**
     * Pause while this track plays, else play.
     */
    private void showPlayState() {
        // Null until trackReady runs, which also guarantees track is non-null below.
        if (playIcon != null) {
            MediaPlayerHelper player = MediaPlayerHelper.getInstance();
            // A paused current track shows the play icon, because both conditions must hold for
            // the pause icon.
            boolean playing = track.equals(player.getCurrentPlayingItem()) && player.isPlaying();
            playIcon.setText(playing ? R.string.ic_pause : R.string.ic_play);
        }
    }

    @Override
    public String getController() {
        // GATrackingHelper maps this exact string to GAScreen.MUSIC_DETAIL.
        return "MusicDetailViewController";
    }
}
