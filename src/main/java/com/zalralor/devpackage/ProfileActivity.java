/*
 * Shows the nickname passed in the extras at once, then fetches the profile for the device id on a
 * background thread. The result reaches the main thread through profileReady. On any failure,
 * including an empty answer, profileReady is posted without data, and its execute() shows the
 * not-found text.
 */
package com.zalralor.devpackage;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zalralor.framework.BaseActivity;
import com.zalralor.framework.DataReadyRunnable;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.L;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.ThreadFactory;
import com.zalralor.helpers.UrlUtils;
import com.zalralor.models.DataRow;

import org.json.JSONObject;

/**
 * A user's profile: the nickname and profile image that the backend holds for a device id.
 */
public class ProfileActivity extends BaseActivity {

    public static final String TAG = ProfileActivity.class.getName();

    private ImageView image;
    private TextView nickname;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        image = (ImageView) findViewById(R.id.profile_image);
        nickname = (TextView) findViewById(R.id.profile_nickname);
        configToolBar(getString(R.string.profile));
        nickname.setText(extras.getString("nickname"));
        // Profile url: server url + "/profiles/" + the device id from the extras.
        final String url = Strings.build(UrlUtils.getServerUrl(), "/profiles/", extras.getString("device_id"));
        ThreadFactory.newThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A null answer makes the String constructor throw, so it is handled like any
                    // other failure: logged, with no data set.
                    profileReady.setData(new DataRow(new JSONObject(new String(HttpClient.get().getRequestGetBytes(url), "UTF-8"))));
                } catch (Exception e) {
                    L.e(TAG, url, e);
                }
                // Posted after success and failure alike, so execute() runs in both cases.
                handler.post(profileReady);
            }
        }, TAG).start();
    }

    @Override
    protected void onDestroy() {
        // Turns profileReady off before the views go away; the fetch thread may still post it
        // afterwards.
        profileReady.setEnabled(false);
        super.onDestroy();
    }

    private DataReadyRunnable profileReady = new DataReadyRunnable() {
        @Override
        public void execute() {
            if (data == null) {
                nickname.setText(R.string.profile_not_found);
                return;
            }
            DataRow profile = (DataRow) data;
            // Replaces the nickname from the extras with the backend's value.
            nickname.setText(profile.getValue(R.string.K_NICKNAME));
            Glide.with(ProfileActivity.this).load(profile.getValue(R.string.K_PROFILE_IMAGE)).into(image);
        }
    };
}
