/*
 * Fetches the user's apps from the server, shows them as a swipeable gallery and opens the one the
 * user picks. onCreate wires the views and adapter, then calls getApps, which reads the
 * credentials and sends them from a worker thread. The response bytes become a MoroConnectModel.
 * onDataReady stores its rows in items and posts either dataReady or error to the handler, so
 * every view change happens there. Selecting a gallery item updates the page dots and the name
 * label, and clicking one launches Main with that row's fields.
 */
package com.zalralor.devpackage.moroconnect;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalralor.dataaccess.DataAccess;
import com.zalralor.devpackage.R;
import com.zalralor.devpackage.startup.Main;
import com.zalralor.events.OnItemSelectedAdapter;
import com.zalralor.framework.AbstractGalleryAdapter;
import com.zalralor.framework.BaseActivity;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.L;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.ThreadFactory;
import com.zalralor.helpers.UrlUtils;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;
import com.zalralor.views.MoroGallery;
import com.zalralor.views.PageControl;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MoroConnectGalleryActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    public static final String TAG = MoroConnectGalleryActivity.class.getName();

    private TextView appName;
    private MoroGallery gallery;
    protected AbstractGalleryAdapter galleryAdapter;
    private List<DataRow> items = new ArrayList<>();
    private RelativeLayout contentWrapper;
    private RelativeLayout progress;
    private PageControl pageControl;
    private MoroConnectModel moroConnectModel;
    /**
     * Index of the selected gallery item, mirrored to the page control on each selection.
     */
    private int currentPosition = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_moro_connect_gallery);
        progress = (RelativeLayout) findViewById(R.id.progress_component_large);
        contentWrapper = (RelativeLayout) findViewById(R.id.content_wrapper);
        pageControl = (PageControl) findViewById(R.id.page_control);
        gallery = (MoroGallery) findViewById(R.id.gallery);
        gallery.setVisibility(View.VISIBLE);
        gallery.setOnItemClickListener(this);
        // Selection drives the page indicator and the name label; clicks are handled separately by
        // onItemClick.
        gallery.setOnItemSelectedListener(new OnAppSelectedListener());
        galleryAdapter = new MoroConnectGalleryAdapter(this);
        galleryAdapter.setScaleType(ImageView.ScaleType.FIT_CENTER);
        gallery.setAdapter(galleryAdapter);
        appName = (TextView) findViewById(R.id.app_name);
        getApps();
        configToolBar("");
        toolbar.setBackgroundColor(getResources().getColor(R.color.transparent));
    }

    private void getApps() {
        String username;
        String password;
        // With no extras, both values are read from the preferences. Otherwise the extras win and
        // only the username is written back.
        if (extras == null) {
            username = prefMan.getString("moro_connect_username");
            password = prefMan.getString("moro_connect_password");
        } else {
            username = extras.getString("username");
            password = extras.getString("password");
            prefMan.setString("moro_connect_username", username);
            // The password is not kept in the preferences: this clears one that an earlier
            // version saved there in plain text.
            prefMan.setString("moro_connect_password", null);
        }

        // If either value is missing, the request is skipped and the no-apps view is shown through
        // the error runnable.
        if (Utils.isEmpty(username) || Utils.isEmpty(password)) {
            handler.post(error);
            return;
        }

        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("email", username));
        params.add(new BasicNameValuePair("password", password));

        // The network call runs off the main thread, and its results reach the views only through
        // handler posts in onDataReady and onDataError.
        ThreadFactory.newThread(new Runnable() {
            @Override
            public void run() {
                HttpClient httpClient = HttpClient.get();
                String url = Strings.build(UrlUtils.getServerUrl(),
                        getString(R.string.moro_connect_url));
                byte[] bytes = httpClient.postRequestGetBytes(url, params);
                // Any failure to build the model from the returned bytes ends in the catch and
                // shows the no-apps view.
                try {
                    moroConnectModel = new MoroConnectModel(bytes);
                    onDataReady();
                } catch (Exception e) {
                    L.e(TAG, "", e);
                    onDataError();
                }
            }
        }, Strings.build(TAG, "->", "getApps()")).start();
    }

    public void onDataError() {
        handler.post(error);
    }

    /**
     * Runs on the worker thread and picks the outcome by row count. Zero rows is an error and more
     * than one is success. Exactly one row succeeds only if its K_ID value is non-empty, so a
     * single row with an empty id posts error.
     */
    public void onDataReady() {
        items = moroConnectModel.getData();
        if (items.size() == 1) {
            if (Utils.isEmpty(items.get(0).getValue(R.string.K_ID))) {
                handler.post(error);
            } else {
                handler.post(dataReady);
            }
        } else if (items.size() > 1) {
            handler.post(dataReady);
        } else {
            handler.post(error);
        }
    }

    /**
     * Runs on the handler thread and gives items to the adapter. The page dots are configured only
     * for two or more apps, so with one app setPageCount is never called.
     */
    private Runnable dataReady = new Runnable() {
        @Override
        public void run() {
            galleryAdapter.setItems(items);
            int totApps = items.size();
            if (totApps > 1) {
                pageControl.setPageCount(totApps);
                pageControl.setCurrentPage(0);
            }
            progress.setVisibility(View.GONE);
            contentWrapper.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Shared failure path: hides the spinner and reveals the no_apps view, without making
     * contentWrapper visible.
     */
    private Runnable error = new Runnable() {
        @Override
        public void run() {
            progress.setVisibility(View.GONE);
            findViewById(R.id.no_apps).setVisibility(View.VISIBLE);
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        launchApp(position);
    }

    /**
     * Clears the DataAccess cache, then opens Main with the row's id, name, tier and splash image
     * URL. An out-of-range position or any other exception is logged and shown as a short error
     * toast instead of launching.
     */
    private void launchApp(int position) {
        try {
            DataAccess.clearCache();
            DataRow row = items.get(position);
            Intent intent = new Intent(context, Main.class);
            intent.putExtra("appId", row.getValue(R.string.K_ID));
            intent.putExtra("name", row.getValue(R.string.K_NAME));
            intent.putExtra("tier", row.getValue(R.string.K_TIER));
            intent.putExtra("splash_url", row.getValue(R.string.K_LOADER_IMG));
            startActivity(intent);
        } catch (Exception e) {
            L.e(TAG, "", e);
            MoroToast.makeText(R.string.error, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Keeps the page indicator and name label in step with the selected gallery item.
     */
    private class OnAppSelectedListener extends OnItemSelectedAdapter {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // The adapter's current view is recorded only once, from the first selection that
            // finds none set.
            if (galleryAdapter.getCurrentView() == null) {
                galleryAdapter.setCurrentView(view);
            }
            currentPosition = position;
            pageControl.setCurrentPage(currentPosition);
            DataRow app = items.get(position);
            appName.setText(app.getValue(R.string.K_NAME));
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            // When nothing is selected, the stored position resets to the first item, while the
            // label and dots keep their last values.
            currentPosition = 0;
        }
    }
}
