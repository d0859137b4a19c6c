/*
 * Opens MusicActivity for categories of app 501 served by TestBackend. It checks the toolbar, the
 * two tabs with their track and album lists, the album track dialog, an empty category, and what
 * happens once the backend is stopped. Loads run off the main thread, so a test either waits for a
 * visible result or calls waitForLoad. waitForLoad waits for DataAccess's worker threads to end
 * and then drains the main looper. The DataAccess cache is cleared before each test, so only loads
 * made inside that test can be served from it.
 */
package com.zalralor.devpackage.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.zalralor.TestBackend;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.devpackage.R;
import com.zalralor.helpers.App;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class MusicActivityTest {

    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = TestBackend.start();
        TestBackend.loadApp("501");
        DataAccess.clearCache();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * The category id and the title travel as intent extras, and the title appears in the toolbar.
     */
    private MusicActivity open(String categoryId) {
        Intent intent = new Intent(App.get(), MusicActivity.class)
                .putExtra("categoryId", categoryId).putExtra("title", "Demo Music");
        return Robolectric.buildActivity(MusicActivity.class, intent).setup().get();
    }

    private static TabLayout tabs(MusicActivity activity) {
        return (TabLayout) activity.findViewById(R.id.tabs);
    }

    /**
     * Loader threads are found by their name, DataAccess.TAG. Once none is alive, idling the main
     * looper delivers their results.
     */
    private static void waitForLoad() throws Exception {
        TestBackend.waitFor(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.getName().equals(DataAccess.TAG)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads the album_tv text of the row at that child index, which matches the adapter position
     * only while the list is unscrolled.
     */
    private static String rowText(RecyclerView list, int position) {
        return ((TextView) list.getChildAt(position).findViewById(R.id.album_tv)).getText().toString();
    }

    @Test
    public void showsTracksAndAlbumsTabs() throws Exception {
        MusicActivity activity = open("10");
        TestBackend.waitFor(() -> tabs(activity).getTabCount() == 2);

        assertEquals("Demo Music", ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals("ALL TRACKS", ((TextView) tabs(activity).getTabAt(0).getCustomView()).getText());
        assertEquals("ALBUMS", ((TextView) tabs(activity).getTabAt(1).getCustomView()).getText());
        // The app bar's background becomes a Glide drawable once the header image has loaded.
        TestBackend.waitFor(() -> activity.findViewById(R.id.appbar).getBackground() instanceof GlideDrawable);

        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
        // Pager children are taken in order: child 0 holds the tracks list and child 1 holds the
        // albums list.
        RecyclerView tracks = (RecyclerView) pager.getChildAt(0);
        TestBackend.waitFor(() -> tracks.getChildCount() == 4);
        assertEquals("First Light", rowText(tracks, 0));

        pager.setCurrentItem(1);
        RecyclerView albums = (RecyclerView) pager.getChildAt(1);
        TestBackend.waitFor(() -> albums.getChildCount() == 2);
        // Clicking the second album opens a dialog that lists that album's tracks in order.
        albums.getChildAt(1).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("First Light", dialog.getListView().getAdapter().getItem(0));
        assertEquals("Second Wind", dialog.getListView().getAdapter().getItem(1));
    }

    @Test
    public void emptyCategoryShowsNoToast() throws Exception {
        MusicActivity activity = open("11");
        // No visible change marks completion here, so the test waits for the loader threads
        // instead.
        waitForLoad();
        assertEquals(0, tabs(activity).getTabCount());
        // An empty category yields no tabs and is not reported as an error.
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void backendDownCachedCategoryLoadsOthersToastError() throws Exception {
        // This first load fills the cache for category 10 while the backend is still up.
        open("10");
        waitForLoad();
        backend.stop();

        // Category 10 is served from the cache, so both tabs still appear with the backend
        // stopped.
        MusicActivity cached = open("10");
        TestBackend.waitFor(() -> tabs(cached).getTabCount() == 2);

        // Category 12 was never loaded, so the failed request surfaces as the try-again toast.
        open("12");
        TestBackend.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(App.get().getString(R.string.error_try_again), ShadowToast.getTextOfLatestToast());
    }
}
