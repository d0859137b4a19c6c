package com.zalralor.mediaplayer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zalralor.TestBackend;
import com.zalralor.devpackage.R;
import com.zalralor.devpackage.music.MusicActivity;
import com.zalralor.devpackage.music.TracksFragment;
import com.zalralor.helpers.App;
import com.zalralor.helpers.HttpClient;
import com.zalralor.models.DataRow;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.net.URL;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    private Backend backend;
    private MediaPlayerHelper helper;

    /** The backend stand-in and app 501's configuration. */
    public static Backend startApp() throws Exception {
        Backend backend = TestBackend.start();
        TestBackend.loadApp("501");
        return backend;
    }

    @Before
    public void setUp() throws Exception {
        backend = startApp();
        Field instance = MediaPlayerHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        helper = MediaPlayerHelper.getInstance();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private DataRow track(String guid) throws Exception {
        return new DataRow(new JSONObject(new String(HttpClient.get().getRequestGetBytes(backend.url() + "/music/track/" + guid), "UTF-8")));
    }

    private static void runFor(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void waitPlaying() throws Exception {
        TestBackend.waitFor(() -> { runFor(200); return helper.isPlaying(); });
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    public static String icon(RecyclerView list, int row) {
        runFor(50);
        return text(list.findViewHolderForAdapterPosition(row).itemView, R.id.status_tv);
    }

    public static RecyclerView openTracks(MusicActivity[] activity) throws Exception {
        activity[0] = Robolectric.buildActivity(MusicActivity.class, new Intent(App.get(), MusicActivity.class).putExtra("categoryId", "10")).setup().get();
        RecyclerView[] list = new RecyclerView[1];
        TestBackend.waitFor(() -> {
            for (Fragment f : activity[0].getSupportFragmentManager().getFragments()) {
                if (f instanceof TracksFragment && f.getView() != null) list[0] = (RecyclerView) f.getView();
            }
            return list[0] != null && list[0].getChildCount() > 1;
        });
        return list[0];
    }

    private static MediaPlayerNotificationService service() {
        return Robolectric.buildService(MediaPlayerNotificationService.class).create().get();
    }

    private View notificationView() {
        List<android.app.Notification> all = shadowOf((NotificationManager) App.get().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        return all.isEmpty() ? null : all.get(0).contentView.apply(App.get(), new FrameLayout(App.get()));
    }

    /** Taps a notification button; the service gets what it sent. */
    private void tap(MediaPlayerNotificationService service, int button) {
        shadowOf(App.get()).clearStartedServices();
        notificationView().findViewById(button).performClick();
        service.onStartCommand(shadowOf(App.get()).getNextStartedService(), 0, 1);
    }

    @Test
    public void tappingATrackIconStreamsAndPlaysItThenPauses() throws Exception {
        RecyclerView list = openTracks(new MusicActivity[1]);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.status_layout).performClick();
        assertEquals(MediaPlayerNotificationService.class.getName(), shadowOf(App.get()).getNextStartedService().getComponent().getClassName());
        waitPlaying();
        assertTrue(new File(App.get().getCacheDir(), "livestream/1001.mp3").length() > DownloadThread.BUFFER_BEFORE_PLAY);
        assertEquals(App.get().getString(R.string.ic_pause), icon(list, 0));

        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.status_layout).performClick();
        assertEquals(App.get().getString(R.string.ic_play), icon(list, 0));
    }

    @Test
    public void notificationShowsTheTrackAndItsButtonsDriveThePlayer() throws Exception {
        MediaPlayerNotificationService service = service();
        DataRow track = track("1001");
        helper.setPlaylist(Arrays.asList(track, track("1004")));
        helper.startStreaming(track);
        waitPlaying();
        View view = notificationView();
        assertEquals("First Light", text(view, R.id.track));
        assertEquals("The Demo Band", text(view, R.id.artist));
        assertEquals(View.VISIBLE, view.findViewById(R.id.next_button).getVisibility());

        tap(service, R.id.pause_button);
        assertFalse(helper.isPlaying());
        assertEquals(View.VISIBLE, notificationView().findViewById(R.id.play_button).getVisibility());
        tap(service, R.id.play_button);
        assertTrue(helper.isPlaying());
        tap(service, R.id.next_button);
        waitPlaying();
        assertEquals("Say \"Goodbye\"", text(notificationView(), R.id.track));
        tap(service, R.id.cancel_button);
        assertFalse(helper.isPlaying());
        assertNull(notificationView());

        // A stream that failed plays on PLAY once the backend answers; a network change drops the notification.
        backend.stop();
        helper.startStreaming(track);
        Thread.sleep(500);
        backend = Backend.start(new URL(backend.url()).getPort(), new File("stubs/backend/data"));
        service.onStartCommand(new Intent(MediaPlayerNotificationService.ACTION_PLAY), 0, 1);
        waitPlaying();
        assertNotNull(notificationView());
        App.get().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        runFor(50);
        assertNull(notificationView());
    }

    private boolean callsBackAfter(int bytes) throws Exception {
        File source = File.createTempFile("track", ".wav");
        Files.write(source.toPath(), new byte[bytes]);
        DataRow row = new DataRow();
        row.setValue("guid", "size" + bytes);
        row.setValue("music_url", source.toURI().toString());
        AtomicBoolean called = new AtomicBoolean();
        DownloadThread thread = new DownloadThread(App.get(), new Handler(Looper.getMainLooper()), row, () -> called.set(true));
        thread.start();
        thread.join();
        runFor(2000);
        return called.get();
    }

    @Test
    public void playbackStartsOnceTheBufferFillsOrAShorterTrackIsWhole() throws Exception {
        assertTrue(callsBackAfter(DownloadThread.BUFFER_BEFORE_PLAY - 1));
        assertTrue(callsBackAfter(DownloadThread.BUFFER_BEFORE_PLAY));
    }

    @Test
    public void nextIsHiddenForOneTrackPassesOverLockedOnesAndCancelStopsALoadingTrack() throws Exception {
        MediaPlayerNotificationService service = service();
        helper.setPlaylist(Arrays.asList(track("1001")));
        helper.startStreaming(track("1001"));
        waitPlaying();
        assertEquals(View.GONE, notificationView().findViewById(R.id.next_button).getVisibility());

        helper.setPlaylist(Arrays.asList(track("1001"), track("1002"), track("1004")));
        assertEquals(View.VISIBLE, notificationView().findViewById(R.id.next_button).getVisibility());
        helper.playNextItem();
        assertEquals("1004", helper.getCurrentPlayingItem().getValue("guid"));
        helper.playNextItem();
        assertEquals("1001", helper.getCurrentPlayingItem().getValue("guid"));
        assertEquals(App.get().getString(R.string.loading), text(notificationView(), R.id.track));
        service.onStartCommand(new Intent(MediaPlayerNotificationService.ACTION_CANCEL), 0, 1);
        Thread.sleep(500);
        runFor(3000);
        assertFalse(helper.isPlaying());
        assertNull(notificationView());
    }
}
