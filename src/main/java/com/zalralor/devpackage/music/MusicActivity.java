/*
 * Shows a music section as two tabs, all tracks and albums, beneath a header image. onCreate sets
 * up the layout, title and app bar, then asks DataAccess for the section's URL, with this activity
 * as the callback. onDataReady passes the MusicModel to musicDataReady through the handler. On its
 * first run, musicDataReady keeps the tracks, albums and header URL, loads the header into the app
 * bar and builds the pager. Tab changes are reported to analytics by comparing each tab's text
 * with the stored captions.
 */
package com.zalralor.devpackage.music;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.zalralor.constants.AppSections;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.devpackage.R;
import com.zalralor.framework.BaseDetailActivity;
import com.zalralor.framework.DataReadyRunnable;
import com.zalralor.framework.StateCheckRunnable;
import com.zalralor.framework.TabPagerAdapter;
import com.zalralor.ga.GAScreen;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.HashMap;

public class MusicActivity extends BaseDetailActivity {

    public static final String TAG = MusicActivity.class.getName();

    private ArrayList<DataRow> items;
    private HashMap<String, DataRow> albumData;
    private String headerUrl;
    private String albumsTabCaption;
    private String allTracksTabCaption;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.no_action_panel_details_screen);
        showGradient();
        GATrackingHelper.trackScreen(GAScreen.MUSIC);
        // Falls back to the localized music label when no title was supplied.
        title = Utils.isEmpty(title) ? getString(R.string.music) : title;
        init();
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        initAppBar(true);
        setToolbarValue(title);
        getMusicList();
    }

    @Override
    protected void onDestroy() {
        // Both posted runnables are disabled before teardown, because the data request can still
        // call back and post them after this point.
        musicDataReady.setEnabled(false);
        error.setEnabled(false);
        super.onDestroy();
    }

    /**
     * Page order fixes tab order: all tracks is index 0 and albums is index 1, which the getTabAt
     * calls below rely on. Both fragments receive the same items list.
     */
    private void setupViewPager(ViewPager viewPager) {
        viewPager.removeAllViews();
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());

        // Kept in fields because trackTabByCaption compares tab text against these exact uppercase
        // strings.
        albumsTabCaption = getString(R.string.albums).toUpperCase();
        allTracksTabCaption = getString(R.string.all_tracks).toUpperCase();
        TracksFragment tracksFragment = TracksFragment.newInstance(items);
        adapter.addFragment(tracksFragment, allTracksTabCaption);
        adapter.addFragment(AlbumsListFragment.newInstance(albumData, items), albumsTabCaption);

        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);

        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(android.R.color.transparent));

        // getTabAt only returns tabs after setupWithViewPager has created them. The first custom
        // view is marked selected to match the pager's initial page.
        View tab0 = ViewBuilder.setUpTabView(allTracksTabCaption, null, context);
        View tab1 = ViewBuilder.setUpTabView(albumsTabCaption, null, context);
        tab0.setSelected(true);
        tabLayout.getTabAt(0).setCustomView(tab0);
        tabLayout.getTabAt(1).setCustomView(tab1);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float posOffset, int posPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The caption is read from the tab itself. Tracking fires only when it matches one
                // of the stored captions, and any other text is ignored.
                String caption = tabLayout.getTabAt(position).getText().toString();
                trackTabByCaption(caption);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        tabLayout.setPadding(0, 0, 0, 0);
    }

    private void trackTabByCaption(String caption) {
        if (albumsTabCaption.equals(caption)) {
            GATrackingHelper.trackScreen(GAScreen.MUSIC_ALBUMS_TAB);
        } else if (allTracksTabCaption.equals(caption)) {
            GATrackingHelper.trackScreen(GAScreen.MUSIC_ALL_TRACKS_TAB);
        }
    }

    private void getMusicList() {
        // The URL depends on categoryId, and results come back through onDataReady or onDataError.
        serviceUrl = confMan.getMusicUrl(categoryId);
        DataAccess.newInstance().getData(serviceUrl, AppSections.MUSIC, this);
    }

    @Override
    public void onDataError(Exception e) {
        // A Zero Records failure is silent: no toast appears and no tabs are built. Any other
        // exception posts the retry toast.
        if (!"Zero Records".equals(e.getMessage())) {
            handler.post(error);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDataReady(Object data) {
        // The model is stored on the runnable before posting, so execute can read it as data on
        // the handler thread.
        musicDataReady.setData(data);
        handler.post(musicDataReady);
    }

    private DataReadyRunnable musicDataReady = new DataReadyRunnable() {
        @Override
        public void execute() {
            MusicModel musicModel = (MusicModel) data;
            // Only the first delivery is used. Later ones are ignored because initialized is set
            // at the end of the block below.
            if (!initialized) {
                headerUrl = musicModel.getHeader();
                items = new ArrayList<>(musicModel.getData());
                albumData = musicModel.getAlbumData();
            }
            if (!initialized) {
                // The header image is cached on disk and in memory and, once loaded, becomes the
                // app bar background.
                Glide.with(MusicActivity.this)
                        .load(headerUrl)
                        .centerCrop()
                        .crossFade()
                        .skipMemoryCache(false)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(new SimpleTarget<GlideDrawable>() {
                            @Override
                            public void onResourceReady(GlideDrawable resource,
                                                        GlideAnimation<? super GlideDrawable> glideAnimation) {
                                appBarLayout.setBackground(resource);
                            }
                        });
                setupViewPager(viewPager);
                initialized = true;
            }
        }
    };

    private StateCheckRunnable error = new StateCheckRunnable() {
        @Override
        public void execute() {
            MoroToast.makeText(R.string.error_try_again, Toast.LENGTH_LONG);
        }
    };

    @Override
    public String getController() {
        // Returns a fixed name rather than deriving one from the class.
        return "MusicDetailViewController";
    }

}
