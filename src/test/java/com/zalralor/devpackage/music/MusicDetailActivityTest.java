/*
 * Exercises MusicDetailActivity for track 1001 of app 501. It covers the collapsing header, the
 * action panel counts, the photo and buy buttons, the favourite and like toggles, comment posting
 * and onActivityResult routing. setUp starts the backend, opens the activity in touch mode and
 * waits for the track title, so every test starts from a loaded screen. The action panel holds
 * four buttons in the order share, favourite, like, comment, and part reads a button's icon (child
 * 0) or counter (child 1). Like and comment counts arrive from the backend asynchronously, so
 * those checks wait instead of asserting at once.
 */
package com.zalralor.devpackage.music;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.design.widget.AppBarLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.zalralor.TestBackend;
import com.zalralor.config.ConfigManager;
import com.zalralor.config.ThemeManager;
import com.zalralor.devpackage.PhotoViewActivity;
import com.zalralor.devpackage.R;
import com.zalralor.framework.BaseDetailMvpActivityTest.ResultFragment;
import com.zalralor.helpers.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class MusicDetailActivityTest {

    private Backend backend;
    /**
     * Both fields are set in setUp, and panel is the action_panel row the tests click and read.
     */
    private MusicDetailActivity activity;
    private ViewGroup panel;

    @Before
    public void setUp() throws Exception {
        ConfigManager.nullify();
        backend = TestBackend.start();
        TestBackend.loadApp("501");
        // The 7digital_url extra is the link that the buy button later opens.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MusicDetailActivity.class)
                .putExtra("guid", "1001")
                .putExtra("7digital_url", "https://store.7digital.example/track/1001");
        // as on a device: touch mode, where the window gives initial focus to a view focusable in it
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        activity = Robolectric.buildActivity(MusicDetailActivity.class, intent).setup().get();
        panel = (ViewGroup) activity.findViewById(R.id.action_panel);
        // The title arriving marks the detail request as done.
        TestBackend.waitFor(() -> "First Light".equals(text(activity.findViewById(R.id.news_title))));
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /** Icon or counter (0 / 1) of action button i: share, favourite, like, comment. */
    private View part(int i, int child) {
        return ((ViewGroup) panel.getChildAt(i)).getChildAt(child);
    }

    @Test
    public void showsTrackActionsAndCounts() throws Exception {
        // opens expanded, the comment input not focused; the bar shows the header through it until collapsed
        AppBarLayout appbar = (AppBarLayout) activity.findViewById(R.id.appbar);
        View bar = activity.findViewById(R.id.layout_toolbar);
        // A top of 0 means the app bar starts fully expanded.
        assertEquals(0, appbar.getTop());
        assertFalse(activity.findViewById(R.id.comment_input).hasFocus());
        // The bar is transparent while expanded, takes the navigation bar colour once collapsed,
        // and turns transparent again on re-expanding. Each setExpanded runs without animation,
        // and the looper is idled after it so the offset change has been applied.
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) bar.getBackground()).getColor());
        appbar.setExpanded(false, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ThemeManager.get().getColor(R.string.K_NAVIGATION_BAR_BG_COLOR), ((ColorDrawable) bar.getBackground()).getColor());
        appbar.setExpanded(true, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) bar.getBackground()).getColor());

        assertEquals("The Demo Band", text(activity.findViewById(R.id.news_date)));
        assertEquals("Morning", text(activity.findViewById(R.id.add_info)));
        // The icon glyphs come from string resources, listed in panel order.
        int[] icons = {R.string.ic_share, R.string.ic_heart, R.string.ic_thumbs_up, R.string.ic_comment};
        assertEquals(4, panel.getChildCount());
        for (int i = 0; i < 4; i++) {
            assertEquals(activity.getString(icons[i]), text(part(i, 0)));
        }
        // the seeded comment is counted on the comment button, no likes yet
        TestBackend.waitFor(() -> part(3, 1).isShown() && "1".equals(text(part(3, 1))));
        // With no likes, the like counter is hidden instead of showing 0.
        assertFalse(part(2, 1).isShown());
        assertEquals("COMMENTS", ((ViewPager) activity.findViewById(R.id.viewpager)).getAdapter().getPageTitle(0));
        TestBackend.waitFor(() -> activity.findViewById(R.id.appbar).getBackground() instanceof GlideDrawable);

        activity.findViewById(R.id.thumbnail_iv).performClick();
        Intent photo = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoViewActivity.class.getName(), photo.getComponent().getClassName());
        // The photo viewer receives the thumbnail URL with w=600.
        assertTrue(photo.getStringExtra("thumbnail").contains("w=600"));

        // The buy button is the first child of the first row in buttons_layout.
        View buy = ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.buttons_layout)).getChildAt(0)).getChildAt(0);
        buy.performClick();
        // Online, buy starts a view intent on the 7digital_url that setUp passed in.
        assertEquals("https://store.7digital.example/track/1001", shadowOf(activity).getNextStartedActivity().getDataString());
        // Removing the active network makes the next tap start nothing and show the offline toast
        // instead.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        buy.performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.not_available_offline), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void favouriteToggleIsKept() {
        // The preference key pairs the controller name with guid 1001.
        String key = "favortie_MusicDetailViewController_1001";
        View fav = panel.getChildAt(1);
        // Each tap flips both the stored flag and the button's selected state, and the second tap
        // clears both.
        fav.performClick();
        assertTrue(PreferenceManager.get().getBoolean(key) && fav.isSelected());
        fav.performClick();
        assertFalse(PreferenceManager.get().getBoolean(key) || fav.isSelected());
    }

    @Test
    public void likeAndUnlikeUpdateCount() throws Exception {
        // Liking posts to the backend; once the reply arrives, the button is selected and its
        // counter shows 1.
        panel.getChildAt(2).performClick();
        TestBackend.waitFor(() -> panel.getChildAt(2).isSelected() && "1".equals(text(part(2, 1))));
        assertTrue(part(2, 1).isShown());
        panel.getChildAt(2).performClick();
        // Unliking brings the count back to 0, which hides the counter.
        TestBackend.waitFor(() -> !panel.getChildAt(2).isSelected() && !part(2, 1).isShown());
    }

    @Test
    public void postedCommentRefreshesList() throws Exception {
        ViewGroup list = (ViewGroup) activity.findViewById(R.id.comments_container);
        EditText input = (EditText) activity.findViewById(R.id.comment_input);
        // The seeded comment must be listed before posting, so the later count of 2 is the seeded
        // comment plus the new one.
        TestBackend.waitFor(() -> list.getChildCount() == 1);
        // Tapping the comment button moves focus to the input.
        panel.getChildAt(3).performClick();
        assertTrue(input.hasFocus());

        // Whitespace-only text is rejected with the comment_empty toast.
        input.setText("   ");
        activity.findViewById(R.id.comment_post).performClick();
        assertEquals(activity.getString(R.string.comment_empty), ShadowToast.getTextOfLatestToast());

        input.setText("Lovely tune");
        activity.findViewById(R.id.comment_post).performClick();
        // A posted comment is appended as the second row and the comment counter goes from 1 to 2.
        // The input is then cleared.
        TestBackend.waitFor(() -> list.getChildCount() == 2 && "2".equals(text(part(3, 1))));
        assertEquals("Lovely tune", text(list.getChildAt(1).findViewById(R.id.comment_body)));
        assertEquals("", input.getText().toString());
    }

    @Test
    public void activityResultsAreRouted() {
        // ResultFragment from BaseDetailMvpActivityTest records the request code it receives; it
        // stays 0 until it is called.
        ResultFragment fragment = new ResultFragment();
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "result").commitNow();

        // Request 140, and request 216 before the age gate has passed, start nothing and are not
        // handed to the fragment.
        activity.onActivityResult(140, 1, null);
        activity.onActivityResult(216, 7, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(0, fragment.requestCode);

        // With the gate passed, the same 216 result opens the share chooser, whose text begins
        // with the track title and the app's store link.
        PreferenceManager.get().setString("age_gate", "passed");
        activity.onActivityResult(216, 7, null);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("First Light https://store.example/app/501"));

        // Request 214 is forwarded to the attached fragment, which records 214.
        activity.onActivityResult(214, 130, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(214, fragment.requestCode);
    }
}
