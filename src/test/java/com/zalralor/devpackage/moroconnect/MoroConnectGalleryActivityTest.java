/*
 * Drives the MoroConnect login flow against a local TestBackend that is started fresh for each
 * test. Main's login form leads to MoroConnectGalleryActivity, the test checks that activity's app
 * gallery, and tapping an entry launches Main again for that app. The gallery helper builds the
 * activity from an intent and waits for a chosen view to become visible. Each test uses that to
 * tell the loaded gallery (content_wrapper) from the empty state (no_apps). One test checks only
 * the form's button state and does no login.
 */
package com.zalralor.devpackage.moroconnect;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zalralor.TestBackend;
import com.zalralor.devpackage.R;
import com.zalralor.devpackage.startup.Main;
import com.zalralor.helpers.ApiUtils;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.views.MoroGallery;
import com.zalralor.views.PageControl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Path;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class MoroConnectGalleryActivityTest {

    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = TestBackend.start();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Returns only after TestBackend.waitFor sees the view shownId visible, so the caller passes
     * the id of the outcome it expects.
     */
    private Activity gallery(Intent intent, int shownId) throws Exception {
        Activity gallery = Robolectric.buildActivity(MoroConnectGalleryActivity.class, intent).setup().get();
        TestBackend.waitFor(() -> gallery.findViewById(shownId).getVisibility() == View.VISIBLE);
        return gallery;
    }

    /**
     * Opens the gallery straight from an intent that carries the credentials, skipping Main, and
     * expects the no_apps view.
     */
    private void assertNoApps(String username, String password) throws Exception {
        gallery(new Intent(RuntimeEnvironment.getApplication(), MoroConnectGalleryActivity.class)
                .putExtra("username", username).putExtra("password", password), R.id.no_apps);
    }

    @Test
    public void loginShowsTheAccountsAppsAndStartsTheTappedOne() throws Exception {
        // Main is expected to prefill the username from this preference, so the test types only
        // the password.
        PreferenceManager.get().setString("moro_connect_username", "two@example.com");
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        EditText password = (EditText) main.findViewById(R.id.password);
        password.setText("secret");
        // Submitting through the IME GO action, not the button, exercises the editor-action path.
        password.onEditorAction(EditorInfo.IME_ACTION_GO);
        // Runs the posted login work so that the gallery intent has been recorded before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        Activity gallery = gallery(shadowOf(main).getNextStartedActivity(), R.id.content_wrapper);
        // After a successful login the password must not be kept in preferences.
        assertNull(PreferenceManager.get().getString("moro_connect_password"));
        MoroGallery apps = (MoroGallery) gallery.findViewById(R.id.gallery);
        assertEquals(2, apps.getCount());
        // The page control has one indicator per app, matching the gallery count of 2.
        assertEquals(2, ((PageControl) gallery.findViewById(R.id.page_control)).getChildCount());
        assertEquals("The Demo Band", ((TextView) gallery.findViewById(R.id.app_name)).getText().toString());

        // Taps position 1, the account's second app, which should start Main with app id 502.
        apps.performItemClick(null, 1, 1);
        Intent start = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Main.class.getName(), start.getComponent().getClassName());
        assertEquals("502", start.getStringExtra("appId"));
        // startsWith lets the splash URL carry extra query parameters after the image path.
        assertTrue(start.getStringExtra("splash_url").startsWith(backend.url() + "/images/loader-502.png"));
    }

    @Test
    public void loginButtonIsEnabledOnlyWhileBothFieldsHaveText() {
        // No backend call is involved here: only the field listeners and the button state are
        // checked.
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        Button login = (Button) main.findViewById(R.id.login_button);
        EditText password = (EditText) main.findViewById(R.id.password);
        View clearPassword = main.findViewById(R.id.clear_password);
        // Login stays disabled while both fields are empty and again after only the username is
        // filled.
        assertFalse(login.isEnabled());
        ((EditText) main.findViewById(R.id.username)).setText("a");
        assertEquals(View.VISIBLE, main.findViewById(R.id.clear_username).getVisibility());
        assertFalse(login.isEnabled());
        password.setText("b");
        assertTrue(login.isEnabled());
        assertEquals(ApiUtils.getColor(R.color.mc_login_btn_enabled), ((ColorDrawable) login.getBackground()).getColor());
        // Clearing the password empties the field, hides its clear button and disables login
        // again.
        clearPassword.performClick();
        assertEquals("", password.getText().toString());
        assertEquals(View.GONE, clearPassword.getVisibility());
        assertFalse(login.isEnabled());
    }

    @Test
    public void showsNoAppsForEmptyFieldWrongPasswordOrSingleAppWithoutId() throws Exception {
        // An empty username and a wrong password both end in the empty state.
        assertNoApps("", "secret");
        assertNoApps("two@example.com", "wrong");

        // Builds a one-account data set whose only app row has an empty id column, then restarts
        // the backend on it.
        Path data = Files.createTempDirectory("noid");
        Files.write(data.resolve("accounts.properties"), "noid@example.com=secret|\n".getBytes());
        Files.write(data.resolve("apps.tsv"), "id\tname\ttier\tloader_img\n\tNo Id\tfree\t\n".getBytes());
        backend.stop();
        backend = Backend.start(0, data.toFile());
        // The new backend may have a different URL, so the app's server setting is pointed at it
        // before the gallery opens.
        PreferenceManager.get().setString("server_url", backend.url());
        assertNoApps("noid@example.com", "secret");
    }
}
