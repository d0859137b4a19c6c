/*
 * Runs Main, the startup activity, against TestBackend for several app ids. It covers a normal
 * start into HomeActivity and its Music section, offline starts with retry and the saved
 * configuration, an unknown app, and app 502's disclaimer and required-update dialogs. launch
 * builds Main with an appId extra, and waitForStart waits for the next started intent, consumes it
 * and checks its target class. clickDialog presses a button on the newest dialog and drains the
 * main looper. The last test runs DataDisclaimerTask and AppUpdateTask directly and records the
 * message codes they send to a Handler.
 */
package com.zalralor.devpackage.startup;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalralor.TestBackend;
import com.zalralor.config.ConfigHelper;
import com.zalralor.devpackage.R;
import com.zalralor.devpackage.home.HomeActivity;
import com.zalralor.devpackage.music.MusicActivity;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

    private Backend backend;
    /**
     * Used to build intents, get system services and look up strings.
     */
    private Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        backend = TestBackend.start();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private ActivityController<Main> launch(String appId) {
        return Robolectric.buildActivity(Main.class, new Intent(app, Main.class).putExtra("appId", appId)).setup();
    }

    /**
     * peek is used first so the wait does not consume the intent. getNextStartedActivity then
     * removes it, so a later call sees only newer starts.
     */
    private Intent waitForStart(Activity activity, Class<?> expected) throws Exception {
        TestBackend.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private void clickDialog(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        // Idling runs whatever the button's listener posted before the next step.
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void startsTheAppAndLandsOnItsSections() throws Exception {
        Intent home = waitForStart(launch("501").get(), HomeActivity.class);
        // The app's start was recorded before this one.
        TestBackend.waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().startsWith(RecordLoginTask.TAG)));
        // The test's own POST counts as a further start, so 2 means the app's start was recorded
        // once.
        assertTrue(new String(HttpClient.get().postRequestGetBytes(backend.url() + "/apps/501/starts", new ArrayList<>())).contains("\"starts\":2"));

        // Builds HomeActivity from the captured intent to follow the flow one screen further.
        Activity homeScreen = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        ListView list = (ListView) homeScreen.findViewById(R.id.sections_list);
        assertEquals("Music", list.getAdapter().getItem(0));
        // Having a music section is also stored as a preference.
        assertTrue(PreferenceManager.get().getBoolean("has_music_section"));
        list.performItemClick(null, 0, 0);
        Intent music = waitForStart(homeScreen, MusicActivity.class);
        // The Music section opens MusicActivity with category 10 and the section name as its
        // title.
        assertEquals("10", music.getStringExtra("categoryId"));
        assertEquals("Music", music.getStringExtra("title"));
    }

    @Test
    public void offlineWaitsForNetworkOrStartsFromTheSavedConfiguration() throws Exception {
        // The current network is kept so it can be restored later; setting null makes Main see no
        // connection.
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        Main main = launch("501").get();
        // Offline, Main shows the unable_connect title instead of loading.
        assertEquals(app.getString(R.string.unable_connect), ((TextView) main.findViewById(R.id.no_init_title)).getText().toString());
        View progress = main.findViewById(R.id.progress_bar);
        main.onKeyDown(KeyEvent.KEYCODE_9, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_9));
        // A tap on the splash retries: the progress bar shows, then hides after 3 seconds of
        // looper time with still no network.
        main.findViewById(R.id.splash_image).performClick();
        assertEquals(View.VISIBLE, progress.getVisibility());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.GONE, progress.getVisibility());

        // Taps while a retry is pending start the app once.
        shadowOf(network).setActiveNetworkInfo(online);
        // Two quick taps while a retry is pending must still lead to a single HomeActivity start.
        main.findViewById(R.id.splash_image).performClick();
        main.findViewById(R.id.splash_image).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitForStart(main, HomeActivity.class);
        // Real time passes so any second background start can finish, and its posted work runs
        // before the test checks that nothing else started.
        Thread.sleep(500);
        shadowOf(getMainLooper()).idle();
        assertNull(shadowOf(main).getNextStartedActivity());

        // That configuration (cert type "external") was saved: an offline start works.
        shadowOf(network).setActiveNetworkInfo(null);
        // Offline again, a new Main uses the configuration saved by the earlier online start.
        main = launch("501").get();
        // powered_by is visible on this offline start.
        assertEquals(View.VISIBLE, main.findViewById(R.id.powered_by).getVisibility());
        waitForStart(main, HomeActivity.class);
    }

    @Test
    public void unknownAppShowsTryAgainAndQuitsAfterFiveSeconds() throws Exception {
        // App 999 is unknown to the backend, which ends in the try-again toast.
        ActivityController<Main> controller = launch("999");
        TestBackend.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(app.getString(R.string.error_try_again), ShadowToast.getTextOfLatestToast());
        // The quit calls System.exit: only check that it is due.
        long due = SystemClock.uptimeMillis() + 5000;
        // After 4900 of the 5000 ms, the quit is still pending and is the next scheduled task, due
        // at exactly the captured time plus 5000.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertEquals(due, shadowOf(getMainLooper()).getNextScheduledTaskTime().toMillis());
        // Main is destroyed without advancing the looper to the quit.
        controller.destroy();
    }

    @Test
    public void disclaimerAndRequiredUpdateComeBeforeHome() throws Exception {
        ActivityController<Main> controller = launch("502");
        Main main = controller.get();
        // App 502 shows the disclaimer first and then the required-update dialog, and both are
        // accepted.
        TestBackend.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        clickDialog(BUTTON_POSITIVE);
        clickDialog(BUTTON_POSITIVE);
        // Accepting the update opens the store page for a result with request 402, and the plain
        // started-activity queue is drained as well.
        IntentForResult store = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).getNextStartedActivity();
        assertEquals(402, store.requestCode);
        assertEquals("https://store.example/app/502", store.intent.getDataString());
        // Cancelling the store page still lets the start continue into HomeActivity.
        shadowOf(main).receiveResult(store.intent, Activity.RESULT_CANCELED, null);
        waitForStart(main, HomeActivity.class);

        // A Main recreated while the store page is open gets the result before it has a task chain.
        backend.stop();
        main = controller.recreate().get();
        shadowOf(main).receiveResult(store.intent, Activity.RESULT_CANCELED, null);
        controller.destroy();
    }

    @Test
    public void declineQuitsAndAnAcceptedDisclaimerIsNotAskedAgain() throws Exception {
        // A plain Main with no appId serves as the context for both tasks.
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        // The tasks read app 502's configuration, which is built here from the stored app id.
        PreferenceManager.get().setString("moro_connect_appId", "502");
        ConfigHelper.get().initConfigModel();
        List<Integer> sent = new ArrayList<>();
        // Collects msg.what of every message the tasks send, in order.
        Handler handler = new Handler(getMainLooper(), msg -> sent.add(msg.what));
        new DataDisclaimerTask(main, handler).execute();
        // Declining the disclaimer sends 2.
        clickDialog(BUTTON_NEGATIVE);
        new DataDisclaimerTask(main, handler).execute();
        // Accepting the disclaimer sends 3.
        clickDialog(BUTTON_POSITIVE);
        Object asked = ShadowDialog.getLatestDialog();
        // Asked again, the task sends 3 without a new dialog, so the newest dialog is still the
        // one that was accepted.
        new DataDisclaimerTask(main, handler).execute();
        assertSame(asked, ShadowDialog.getLatestDialog());
        new AppUpdateTask(main, handler).execute();
        // Declining the update sends 2, which completes the sequence 2, 3, 3, 2.
        clickDialog(BUTTON_NEGATIVE);
        assertEquals(Arrays.asList(2, 3, 3, 2), sent);
    }
}
