package com.zalralor.devpackage.photos;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.zalralor.TestBackend;
import com.zalralor.config.ConfigHelper;
import com.zalralor.config.ConfigManager;
import com.zalralor.devpackage.R;
import com.zalralor.helpers.PhotosHelper;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.models.DataRow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class PhotosGridAdapterTest {
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = TestBackend.start();
        PreferenceManager.get().setBoolean("is_moro_connect", true);
        PreferenceManager.get().setString("moro_connect_appId", "501");
        ConfigManager.nullify();
        ConfigHelper.get().initConfigModel();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private DataRow photo(String name, int thumb) {
        DataRow row = new DataRow();
        row.setValue("guid", name);
        row.setValue("thumbnail", backend.url() + "/images/t" + name + ".png?w=" + thumb + "&h=" + thumb);
        row.setValue("fullsize", backend.url() + "/images/f" + name + ".png?w=600&h=600");
        return row;
    }

    @Test
    public void explore() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        GridView grid = new GridView(activity);
        activity.setContentView(grid);
        PhotosGridAdapter adapter = new PhotosGridAdapter(activity, new PhotosHelper());
        grid.setAdapter(adapter);
        AtomicInteger ready = new AtomicInteger();
        adapter.setPhotosFinishedCallback(ready::incrementAndGet);
        adapter.setItems(Arrays.asList(photo("1", 400), photo("2", 400)));
        System.out.println("cols " + PhotosGridAdapter.NUM_COLUMNS_VERTICAL + " " + PhotosGridAdapter.NUM_COLUMNS_HORIZONTAL);
        TestBackend.waitFor(() -> ready.get() > 0);
        View cell = adapter.getView(0, null, grid);
        ImageView iv = cell.findViewById(R.id.category_image);
        long end = System.currentTimeMillis() + 5000;
        while (iv.getDrawable() == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Drawable d = iv.getDrawable();
        System.out.println("drawable " + d + " " + (d == null ? "" : d.getIntrinsicWidth() + "x" + d.getIntrinsicHeight()));
        final String[] bounds = new String[1];
        com.bumptech.glide.Glide.with(activity).load(photo("9", 400).getValue("thumbnail")).fitCenter()
            .listener(new com.bumptech.glide.request.RequestListener<String, com.bumptech.glide.load.resource.drawable.GlideDrawable>() {
                public boolean onException(Exception e, String m, com.bumptech.glide.request.target.Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> t, boolean f) { bounds[0] = "ex " + e; return true; }
                public boolean onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable r, String m, com.bumptech.glide.request.target.Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> t, boolean a, boolean b) { bounds[0] = r.getBounds() + " intrinsic " + r.getIntrinsicWidth(); return true; }
            }).into(150, 150);
        TestBackend.waitFor(() -> bounds[0] != null);
        System.out.println("bounds " + bounds[0]);
        if (d != null) {
            Bitmap b = ((com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable) d).getBitmap();
            System.out.println("pixel " + Integer.toHexString(b.getPixel(1, 1)) + " t1 " + Integer.toHexString("t1.png".hashCode() & 0xFFFFFF) + " f1 " + Integer.toHexString("f1.png".hashCode() & 0xFFFFFF));
        }
    }
}
