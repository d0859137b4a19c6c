/*
 * Tests BaseDetailMvpActivity through Detail, a minimal subclass that inflates the music detail
 * layout for item 1002 under the MusicDetailViewController controller. setUp loads app 501 and
 * posts a like for that item from another device id before building the activity. The like count
 * therefore starts at 1 while this device has not liked the item. The tests cover the toolbar
 * binding and title colour, the age gate shown before sharing, and which onActivityResult calls
 * start a share or reach a fragment. ResultFragment is public so that MusicDetailActivityTest can
 * reuse it.
 */
package com.zalralor.framework;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.TextView;

import com.inthecheesefactory.thecheeselibrary.fragment.support.v4.app.StatedFragment;
import com.zalralor.TestBackend;
import com.zalralor.config.ConfigManager;
import com.zalralor.config.ThemeManager;
import com.zalralor.devpackage.R;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.PreferenceManager;

import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class BaseDetailMvpActivityTest {

    /**
     * Concrete activity with a plain BaseMvpPresenter, enough to run the base class's setup.
     */
    public static class Detail extends BaseDetailMvpActivity<Detail, BaseMvpPresenter<Detail>> implements BaseMvpView {
        @Override
        protected BaseMvpPresenter<Detail> createPresenter() {
            return new BaseMvpPresenter<>();
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The content view, item id and title are in place before the base class's init and
            // initAppBar(true) run.
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_music_detail);
            itemId = "1002";
            setTitle("Second Wind");
            init();
            initAppBar(true);
        }

        @Override
        public String getController() {
            return "MusicDetailViewController";
        }
    }

    public static class ResultFragment extends StatedFragment {
        /**
         * Holds the last request code received, and stays 0 until onActivityResult is called.
         */
        public int requestCode;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            this.requestCode = requestCode;
        }
    }

    private Backend backend;
    private Detail activity;

    @Before
    public void setUp() throws Exception {
        ConfigManager.nullify();
        backend = TestBackend.start();
        TestBackend.loadApp("501");
        // another device already likes the item
        HttpClient.get().postRequestGetBytes(backend.url() + "/likes/MusicDetailViewController/1002",
                Arrays.asList(new BasicNameValuePair("device_id", "other"), new BasicNameValuePair("like", "true")));
        // The activity is built after the like is stored, so its first likes request already sees
        // it.
        activity = Robolectric.buildActivity(Detail.class).setup().get();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void bindsToolbarAndShowsActionPanelWithLikes() throws Exception {
        // The base class binds its toolbar field to the toolbar_view from the layout.
        assertSame(activity.findViewById(R.id.toolbar_view), activity.toolbar);
        // the expanded bar's permanent title takes the action panel's colour
        assertEquals(ThemeManager.get().getColor(R.string.K_ACTION_PANEL_ICON_COLOR),
                ((TextView) activity.findViewById(R.id.toolbar_title)).getCurrentTextColor());
        assertEquals(4, ((ViewGroup) activity.findViewById(R.id.action_panel)).getChildCount());
        TextView likes = (TextView) activity.actionLike.getChildAt(1);
        // The counter shows the other device's like, yet this device's like button is not
        // selected.
        TestBackend.waitFor(() -> likes.isShown() && "1".equals(likes.getText().toString()));
        assertFalse(activity.actionLike.isSelected());
    }

    @Test
    public void shareAsksAgeGateOnce() {
        // With no age_gate preference, sharing first shows a dialog and starts nothing.
        activity.actionShare.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNull(shadowOf(activity).getNextStartedActivity());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Accepting stores "passed" and then opens the share chooser with the title as its
        // subject.
        assertEquals("passed", PreferenceManager.get().getString("age_gate"));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Second Wind", send.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void activityResultsAreRouted() {
        ResultFragment fragment = new ResultFragment();
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "result").commitNow();
        // The gate is passed in advance, so only the request and result codes decide the outcome.
        PreferenceManager.get().setString("age_gate", "passed");

        // Request 140, and request 216 with result 0, start nothing and do not reach the fragment.
        activity.onActivityResult(140, 1, null);
        activity.onActivityResult(216, 0, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(0, fragment.requestCode);

        // Request 216 with result 7 opens the share chooser.
        activity.onActivityResult(216, 7, null);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
        // Request 214 is forwarded to the fragment once the looper has run.
        activity.onActivityResult(214, 130, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(214, fragment.requestCode);
    }
}
