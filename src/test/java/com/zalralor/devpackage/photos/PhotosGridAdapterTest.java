/*
 * Tests PhotosGridAdapter on a plain activity holding a GridView, with app 501's configuration
 * loaded and photo URLs served by TestBackend. The adapter sets its static column counts from the
 * screen size and the configured cell width, so setUp resets both to 1 to prove they are
 * recomputed. show builds a fresh adapter, attaches it and waits for the photos-finished callback
 * to fire once. assertShows then checks, by pixel colour, which image Glide actually placed in a
 * cell.
 */
package com.zalralor.devpackage.photos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.request.ThumbnailRequestCoordinator;
import com.zalralor.TestBackend;
import com.zalralor.devpackage.R;
import com.zalralor.helpers.PhotosHelper;
import com.zalralor.models.DataRow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class PhotosGridAdapterTest {

    private Backend backend;
    private Activity activity;
    private GridView grid;
    private PhotosGridAdapter adapter;
    /**
     * Counts photos-finished callbacks and is incremented by the method reference registered in
     * show.
     */
    private final AtomicInteger ready = new AtomicInteger();

    @Before
    public void setUp() throws Exception {
        backend = TestBackend.start();
        TestBackend.loadApp("501"); // width 120
        // Static fields outlive a single test, so both are reset before every test.
        PhotosGridAdapter.NUM_COLUMNS_VERTICAL = 1;
        PhotosGridAdapter.NUM_COLUMNS_HORIZONTAL = 1;
        activity = Robolectric.setupActivity(Activity.class);
        grid = new GridView(activity);
        activity.setContentView(grid);
    }

    private void show(DataRow... photos) throws Exception {
        adapter = new PhotosGridAdapter(activity, new PhotosHelper());
        // The callback is registered before setItems so that the first completion is counted.
        adapter.setPhotosFinishedCallback(ready::incrementAndGet);
        grid.setNumColumns(PhotosGridAdapter.NUM_COLUMNS_VERTICAL);
        grid.setAdapter(adapter);
        // The count is reset just before setItems, so the wait for 1 counts only completions from
        // this call.
        ready.set(0);
        adapter.setItems(Arrays.asList(photos));
        TestBackend.waitFor(() -> ready.get() == 1);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private DataRow photo(String name, String thumbnail) {
        DataRow row = new DataRow();
        // The thumbnail and full-size URLs differ by their t and f prefixes, so the shown image
        // reveals which one loaded. The thumbnail suffix sets its size or makes it missing.
        row.setValue("thumbnail", backend.url() + "/images/t" + name + thumbnail);
        row.setValue("fullsize", backend.url() + "/images/f" + name + ".png?w=600&h=600");
        return row;
    }

    // sizes avoid Glide's canvas transforms: Robolectric draws them blank
    private void assertShows(View cell, String imageName) throws Exception {
        ImageView image = (ImageView) cell.findViewById(R.id.category_image);
        // The expected colour is the image name's hashCode with full alpha. For example, the pixel
        // must equal 0xFF000000 | "t1.png".hashCode() for the first photo's thumbnail.
        TestBackend.waitFor(() -> image.getDrawable() != null
                && image.getDrawable().getCurrent() instanceof GlideBitmapDrawable
                && ((GlideBitmapDrawable) image.getDrawable().getCurrent()).getBitmap().getPixel(1, 1)
                == (0xFF000000 | imageName.hashCode()));
    }

    @Test
    public void gridShowsLargeThumbnailsAndLocks() throws Exception {
        DataRow locked = photo("2", ".png?w=300&h=300");
        // hidden=1 together with an unlock method marks this photo as locked.
        locked.setValue("hidden", "1");
        locked.setValue("unlock_method", "share");
        show(photo("1", ".png?w=300&h=300"), locked);
        // Two cells are laid out: one unlocked and one locked.
        TestBackend.waitFor(() -> grid.getChildCount() == 2);

        // 320 / 120 -> 2 columns, landscape 470 / 120 -> 3; cell (320 - 20) / 2
        assertEquals(2, PhotosGridAdapter.NUM_COLUMNS_VERTICAL);
        assertEquals(3, PhotosGridAdapter.NUM_COLUMNS_HORIZONTAL);
        View first = grid.getChildAt(0);
        assertEquals(150, first.findViewById(R.id.category_image).getLayoutParams().height);
        assertShows(first, "t1.png");
        // A thumbnail large enough for the cell is loaded on its own, not as a
        // thumbnail-plus-full-size request.
        assertFalse(first.findViewById(R.id.category_image).getTag() instanceof ThumbnailRequestCoordinator);
        assertEquals(View.GONE, first.findViewById(R.id.lock_icon).getVisibility());
        assertEquals(View.VISIBLE, grid.getChildAt(1).findViewById(R.id.lock_icon).getVisibility());
    }

    @Test
    public void smallOrFailingThumbnailSwitchesToFullSize() throws Exception {
        // A 64px thumbnail is below the cell size, so the cell shows the full-size f3.png.
        show(photo("3", ".png?w=64&h=64"));
        assertShows(adapter.getView(0, null, grid), "f3.png");

        // A thumbnail URL that fails to load falls back to f4.png.
        show(photo("4", "-missing"));
        assertShows(adapter.getView(0, null, grid), "f4.png");

        // Clearing the items fires the callback again, so ready goes from 1, after the second
        // show, to 2.
        adapter.setItems(null);
        assertEquals(2, ready.get());
    }

    @Test
    @Config(qualifiers = "w100dp-h600dp")
    public void cellWiderThanScreenKeepsColumnCount() {
        new PhotosGridAdapter(activity, new PhotosHelper());
        // On a 100dp-wide screen the 120 cell does not fit, yet the vertical count stays 1 instead
        // of dropping to 0.
        assertEquals(1, PhotosGridAdapter.NUM_COLUMNS_VERTICAL);
        assertEquals(5, PhotosGridAdapter.NUM_COLUMNS_HORIZONTAL); // 600 / 120
    }
}
