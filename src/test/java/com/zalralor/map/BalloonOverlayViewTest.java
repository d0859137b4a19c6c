package com.zalralor.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.zalralor.TestBackend;
import com.zalralor.app_66696.R;
import com.zalralor.devpackage.ProfileActivity;
import com.zalralor.models.DataRow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class BalloonOverlayViewTest {

    private Backend backend;
    private Activity activity;
    private final DataRow row = new DataRow();

    @Before
    public void setUp() throws Exception {
        backend = TestBackend.start();
        activity = Robolectric.setupActivity(Activity.class);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private static String text(View balloon, int id) {
        return ((TextView) balloon.findViewById(id)).getText().toString();
    }

    @Test
    public void balloonShowsMarkerAndAvatarOpeningProfile() throws Exception {
        row.setValue("profile_image", backend.url() + "/images/profile-dev-1.png?w=128&h=128");
        row.setValue("device_id", "dev-1");
        row.setValue("nickname", "Anna");
        Marker marker = new Marker("Anna's spot", "By the river");
        BalloonOverlayView balloon = new BalloonOverlayView(activity, 20);
        balloon.setData(marker, row);

        assertEquals("Anna's spot", text(balloon, R.id.balloon_item_title));
        assertEquals("By the river", text(balloon, R.id.balloon_item_snippet));
        ImageView avatar = (ImageView) balloon.findViewById(R.id.avatar);
        TestBackend.waitFor(() -> marker.getInfoWindowShownCount() == 1 && avatar.getDrawable() != null);

        avatar.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("dev-1", intent.getStringExtra("device_id"));

        // the profile: nickname and image from the backend; an unknown id says so
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
        ImageView image = (ImageView) profile.findViewById(R.id.profile_image);
        TestBackend.waitFor(() -> image.getDrawable() != null);
        assertEquals("Anna", text(profile.getWindow().getDecorView(), R.id.profile_nickname));
        View unknown = Robolectric.buildActivity(ProfileActivity.class, intent.putExtra("device_id", "x"))
                .setup().get().getWindow().getDecorView();
        TestBackend.waitFor(() -> text(unknown, R.id.profile_nickname).equals("Profile not available"));
    }

    @Test
    public void balloonHidesEmptyTextsNoAvatarWithoutImage() {
        BalloonOverlayView balloon = new BalloonOverlayView(activity, 20);
        balloon.setData(new Marker("", null), row);

        assertEquals(View.GONE, balloon.findViewById(R.id.balloon_item_title).getVisibility());
        assertEquals(View.GONE, balloon.findViewById(R.id.balloon_item_snippet).getVisibility());
        assertFalse(balloon.findViewById(R.id.avatar).hasOnClickListeners());
    }

    @Test
    public void locationsShowsMarkerAndIcon() throws Exception {
        Marker marker = new Marker("Cafe", "Open");
        row.setValue("icon_imgurl", backend.url() + "/images/cafe.png?w=32&h=32");
        LocationsBalloonOverlayView balloon = new LocationsBalloonOverlayView(activity, 20);
        balloon.setData(marker, row);

        assertEquals("Cafe", text(balloon, R.id.balloon_item_title));
        ImageView icon = (ImageView) balloon.findViewById(R.id.avatar);
        TestBackend.waitFor(() -> marker.getInfoWindowShownCount() == 1 && icon.getDrawable() != null);
    }

    @Test
    public void locationsHidesIconForEmptyAndZero() {
        for (String url : new String[]{"", "0"}) {
            row.setValue("icon_imgurl", url);
            LocationsBalloonOverlayView balloon = new LocationsBalloonOverlayView(activity, 20);
            balloon.setData(new Marker("Cafe", null), row);
            assertEquals(View.GONE, balloon.findViewById(R.id.avatar).getVisibility());
        }
    }
}
