/*
 * Robolectric tests of the unlock screen against the backend that PlayerTest.startApp starts
 * before each test and that is stopped after it. One test follows a locked track from the music
 * list through a share unlock and back to the list. The other checks that an e-mail unlock keeps
 * the screen open and the item's stored state unchanged until an address is accepted.
 */
package com.zalralor.devpackage;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.zalralor.TestBackend;
import com.zalralor.devpackage.music.MusicActivity;
import com.zalralor.helpers.App;
import com.zalralor.helpers.ContentManager;
import com.zalralor.mediaplayer.PlayerTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class ContentUnlockActivityTest {
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = PlayerTest.startApp();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void lockedRowOpensUnlockAndSharingUnlocksIt() throws Exception {
        MusicActivity[] music = new MusicActivity[1];
        RecyclerView list = PlayerTest.openTracks(music);
        // Row 1 has a share unlock, so a tap starts the unlock screen for a result instead of
        // playing the track.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        ShadowActivity.IntentForResult request = shadowOf(music[0]).getNextStartedActivityForResult();
        // Masking with 0xffff compares only the low 16 bits of the request code.
        assertEquals(214, request.requestCode & 0xffff);
        assertEquals("share", request.intent.getStringExtra("lockType"));

        ContentUnlockActivity unlock = Robolectric.buildActivity(ContentUnlockActivity.class, request.intent).setup().get();
        assertEquals("Second Wind", ((TextView) unlock.findViewById(R.id.unlock_title)).getText().toString());
        unlock.findViewById(R.id.unlock_button).performClick();
        Intent chooser = shadowOf(unlock).getNextStartedActivityForResult().intent;
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Second Wind", share.getStringExtra(Intent.EXTRA_TEXT));
        // Even a cancelled chooser must finish the unlock screen with result 130.
        shadowOf(unlock).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        assertTrue(unlock.isFinishing());
        assertEquals(130, shadowOf(unlock).getResultCode());

        // Passing that result back to the music screen unlocks only row 1; row 2 keeps its lock
        // icon.
        shadowOf(music[0]).receiveResult(request.intent, 130, null);
        assertEquals(App.get().getString(R.string.ic_play), PlayerTest.icon(list, 1));
        assertEquals(App.get().getString(R.string.ic_locked), PlayerTest.icon(list, 2));
    }

    @Test
    public void emailUnlockNeedsAnAddressThatTheBackendTakes() throws Exception {
        ContentUnlockActivity unlock = Robolectric.buildActivity(ContentUnlockActivity.class,
                new Intent(App.get(), ContentUnlockActivity.class).putExtra("guid", "1003").putExtra("title", "Night Drive")
                        .putExtra("groupId", "8").putExtra("lockType", "e4m").putExtra("section", "music")).setup().get();
        // With the address field left empty, this tap must end in the error toast and keep the
        // screen open.
        unlock.findViewById(R.id.unlock_button).performClick();
        // The unlock request runs off the main thread, so waitFor idles the main looper until a
        // toast appears.
        TestBackend.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(unlock.getString(R.string.unlock_email_error), ShadowToast.getTextOfLatestToast());
        assertFalse(unlock.isFinishing());
        // After the refused tap, the item's state is still 1.
        assertEquals(1, ContentManager.newInstance().getItemState("1003", "8", "music", "1"));

        ((EditText) unlock.findViewById(R.id.unlock_email)).setText("fan@example.com");
        unlock.findViewById(R.id.unlock_button).performClick();
        // Waits for the accepted address to finish the screen, which must then report result 200
        // and item state 0.
        TestBackend.waitFor(unlock::isFinishing);
        assertEquals(200, shadowOf(unlock).getResultCode());
        assertEquals(0, ContentManager.newInstance().getItemState("1003", "8", "music", "1"));
    }
}
