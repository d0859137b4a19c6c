/*
 * Base for detail screens that share a collapsing themed header, an action panel of share,
 * favorite, like and comment buttons, and a tabbed pager. initAppBar, called once the layout is in
 * place, looks up and themes the header views, wires the collapse listener and builds the action
 * panel. onStart then creates the click listeners if absent, restores the favorite state and
 * requests the like count. Results come back through onLikedSuccess, onCommentPostedSuccessfully
 * and updateCommentsCount, which update the panel buttons. onActivityResult routes results to
 * Twitter, to a repeated share, or onto the ActivityResultBus queue.
 */
package com.zalralor.framework;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.inthecheesefactory.thecheeselibrary.fragment.support.v4.app.bus.ActivityResultBus;
import com.inthecheesefactory.thecheeselibrary.fragment.support.v4.app.bus.ActivityResultEvent;
import com.zalralor.app_66696.R;
import com.zalralor.config.ConfigManager;
import com.zalralor.config.ThemeManager;
import com.zalralor.devpackage.PhotoViewActivity;
import com.zalralor.devpackage.comments.CommentsListFragment;
import com.zalralor.ga.GAScreen;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.helpers.App;
import com.zalralor.helpers.GraphicsHelper;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.TwitterHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.useractions.OnFavoriteClickListener;
import com.zalralor.useractions.OnLikeClickListener;
import com.zalralor.useractions.OnShareClickListener;
import com.zalralor.useractions.OnUserActionCommentPost;
import com.zalralor.useractions.OnUserActionFavorite;
import com.zalralor.useractions.OnUserActionLiked;
import com.zalralor.views.ActionButton;
import com.zalralor.views.ActionPanel;
import com.zalralor.views.ToolbarView;

import java.util.ArrayList;

public abstract class BaseDetailMvpActivity <V extends BaseMvpView, P extends BaseMvpPresenter<V>>
        extends BaseMvpActivity<V, P>
        implements OnUserActionLiked, OnUserActionCommentPost {

    /**
     * Alpha values are on the 0–255 scale. ALPHA is set on the blurred header drawable (80 is
     * about 31% opaque), and BG_ALPHA on the tinted collapsing toolbar background (153 is 60%).
     * BLUR_RADIUS is passed to GraphicsHelper.blur.
     */
    public static final int ALPHA = 80;
    public static final int BG_ALPHA = 153;
    public static final int BLUR_RADIUS = 5;

    /**
     * Filled by the ViewBinder during binding and set back to null on unbind.
     */
    @BindView(R.id.toolbar_view)
    protected ToolbarView toolbar;

    protected TabLayout tabLayout;
    protected CollapsingToolbarLayout collapsingToolBar;
    protected AppBarLayout appBarLayout;
    protected RelativeLayout itemDataLayout;
    protected ImageView thumbnailIV;
    protected TextView titleTV, descriptionTV, additionalInfoTV;
    protected LinearLayout frameLayout;

    protected View buyButton;

    protected String imageUrl;
    protected String title;
    protected String itemId;
    protected String commentType;
    protected String guid;

    protected PreferenceManager prefMan;
    protected ConfigManager confMan;

    protected OnShareClickListener shareClickListener;
    protected OnFavoriteClickListener favoriteClickListener;
    protected OnLikeClickListener likeClickListener;

    /**
     * Shared with the collapse listener: in fading-title mode it stops the fade-in from restarting
     * on every offset callback while the bar stays collapsed.
     */
    private boolean isToolbarTextAppearing;

    protected ActionPanel actionPanel;
    protected ActionButton actionShare, actionFavorite, actionLike, actionComment;

    protected ViewPager viewPager;

    protected void getDetail() {}

    protected void initConfigManager() {
        prefMan = PreferenceManager.get();
        confMan = ConfigManager.get();

        // If the first lookup returned null, it gets one more ConfigManager.get() call;
        // setUpActionPanel reads confMan directly after this.
        if (confMan == null) confMan = ConfigManager.get();
    }

    /**
     * The tabs, appbar and collapsing_toolbar views are used without null checks, so the layout
     * must contain them; the thumbnail, text views and action panel are optional.
     */
    protected void initAppBar(boolean permanentTitle) {
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        collapsingToolBar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);

        int color = ThemeManager.get().getColor(R.string.K_NAVIGATION_BAR_BG_COLOR);
        // Keeps the theme color's RGB but replaces its alpha, for example opaque 0xFF2196F3
        // becomes 0x992196F3.
        collapsingToolBar.setBackgroundColor(Color.argb(BG_ALPHA, Color.red(color), Color.green(color), Color.blue(color)));

        itemDataLayout = (RelativeLayout)findViewById(R.id.item_data_layout);
        thumbnailIV = (ImageView)findViewById(R.id.thumbnail_iv);
        if (thumbnailIV != null){
            thumbnailIV.setOnClickListener(showPhotoClickListener);
        }
        titleTV		= (TextView) findViewById(R.id.news_title);
        descriptionTV	= (TextView) findViewById(R.id.news_date);
        additionalInfoTV = (TextView)findViewById(R.id.add_info);

        if (titleTV != null) {
            titleTV.setTextColor(ThemeManager.get().getColor(R.string.K_HEADER_TITLE_COLOR));
            titleTV.setLinkTextColor(ThemeManager.get().getColor(R.string.K_ACCENT_TEXT_COLOR));
        }

        if (descriptionTV != null) {
            descriptionTV.setTextColor(ThemeManager.get().getColor(R.string.K_HEADER_SUBTITLE_COLOR));
        }

        if(additionalInfoTV != null) {
            additionalInfoTV.setTextColor(ThemeManager.get().getColor(R.string.K_HEADER_SUBTITLE_COLOR));
        }
        frameLayout = (LinearLayout) findViewById(R.id.linear_layout);

        // The collapse effects need toolbar, so view binding must already have happened.
        initCollapsingEffects(permanentTitle);
        initActionPanel();
    }

    /**
     * Finds the comments tab by the upper-cased localized "comments" title and asks its fragment
     * to reload its list.
     */
    @Override
    public void onCommentPostedSuccessfully(String commentBody) {
        ViewPager viewPager = getViewPager();

        if (viewPager != null && viewPager.getAdapter() != null && viewPager.getAdapter() instanceof TabPagerAdapter){
            Fragment commentsFragment = ((TabPagerAdapter)viewPager.getAdapter()).getFragmentByTitle(getString(R.string.comments).toUpperCase());
            if (commentsFragment !=null && commentsFragment instanceof CommentsListFragment){
                ((CommentsListFragment)commentsFragment).getComments(true, false);
            }
        }
    }

    /**
     * Builds buttons only when the layout has an action_panel view; otherwise the action fields
     * stay null, which the later null checks on them tolerate.
     */
    protected void initActionPanel(){
        actionPanel = (ActionPanel)findViewById(R.id.action_panel);

        if (actionPanel !=  null) {
            initGeneralButtons();
            setUpActionPanel();
        }
    }

    /**
     * Button order is share (if sharing is enabled), favorite, like, then comment (if commenting
     * is enabled). For example, with sharing off and comments on, the panel shows favorite, like
     * and comment.
     */
    protected void setUpActionPanel(){
        initConfigManager();

        ArrayList<ActionButton> buttons = new ArrayList<>();
        if (confMan.isSharingFeatureEnabled())buttons.add(actionShare);
        buttons.add(actionFavorite);
        buttons.add(actionLike);
        if (confMan.isCommentFeatureEnabled()) buttons.add(actionComment);

        actionPanel.setUpActionButtons(buttons.toArray(new ActionButton[0]));
    }

    /**
     * The share, favorite and like buttons take the listener objects the fields hold at this call,
     * so init() must run before initAppBar for them to receive the listeners built in
     * initListeners.
     */
    protected void initGeneralButtons(){
        actionShare = actionPanel.createDefaultActionButton(ActionButton.Type.SHARE, shareClickListener);
        actionFavorite = actionPanel.createDefaultActionButton(ActionButton.Type.FAVORITE, favoriteClickListener);
        actionLike = actionPanel.createDefaultActionButton(ActionButton.Type.LIKE, likeClickListener);
        // The comment button logs the tap, switches the pager and tab strip to the comments tab
        // and opens the keyboard in its fragment.
        actionComment = actionPanel.createDefaultActionButton(ActionButton.Type.COMMENT, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GATrackingHelper.trackComment(GATrackingHelper.getDetailScreenByController(getController()));
                ViewPager viewPager = getViewPager();
                if (viewPager != null && viewPager.getAdapter() != null && viewPager.getAdapter() instanceof TabPagerAdapter){

                    int position = ((TabPagerAdapter)viewPager.getAdapter()).getPositionByTitle(getString(R.string.comments).toUpperCase());
                    if (position != -1){
                        // The custom tab views are marked selected by hand so that only the
                        // comments tab looks active; this assumes every tab has a custom view.
                        for (int i = 0; i < tabLayout.getTabCount(); i++){
                            tabLayout.getTabAt(i).getCustomView().setSelected(i == position);
                        }
                        tabLayout.getTabAt(position).select();
                        viewPager.setCurrentItem(position);
                        Fragment commentsFragment = ((TabPagerAdapter)viewPager.getAdapter()).getFragmentByTitle(getString(R.string.comments).toUpperCase());
                        if (commentsFragment != null && commentsFragment instanceof CommentsListFragment){
                            ((CommentsListFragment)commentsFragment).showKeyboard();
                        }
                    }
                }
            }
        });
    }

    /**
     * Used in the favorite preference key, in the analytics screen lookup and when building the
     * favorite and like listeners.
     */
    public abstract String getController();

    private void initCollapsingEffects(final boolean permanentTitle){

        // With both scrims cleared, the fading_backdrop view alone controls how the header darkens
        // while collapsing.
        collapsingToolBar.setContentScrim(null);
        collapsingToolBar.setStatusBarScrim(null);
        final View fadingBackdrop = collapsingToolBar.findViewById(R.id.fading_backdrop);
        fadingBackdrop.setBackgroundColor(ThemeManager.get().getColor(R.string.K_NAVIGATION_BAR_BG_COLOR));
        final TextView toolbarTitle = (TextView)toolbar.findViewById(R.id.toolbar_title);

        // With a permanent title, the title is always visible and only changes color. Otherwise it
        // starts invisible and fades in once the bar is fully collapsed.
        if (permanentTitle) {
            toolbarTitle.setTextColor(ThemeManager.get().getColor(R.string.K_ACTION_PANEL_ICON_COLOR));
        } else {
            toolbarTitle.setAlpha(0f);
            toolbarTitle.setTextColor(ThemeManager.get().getColor(R.string.K_NAVIGATION_BAR_TITLE_COLOR));
        }

        toolbar.setBg(new ColorDrawable(Color.TRANSPARENT));
        toolbar.setIconsColor(ThemeManager.get().getColor(R.string.K_ACTION_PANEL_ICON_COLOR));

        // isShow records whether the collapsed styling is applied, so the expanded styling is
        // restored only on the first callback after leaving full collapse.
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            boolean isShow = false;
            int scrollRange = -1;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {

                int toolBarHeight = toolbar.getMeasuredHeight();
                int appBarHeight = appBarLayout.getMeasuredHeight();

                // verticalOffset runs from 0 (expanded) down to minus the scroll range. For
                // example, with an app bar of 600 and a toolbar of 150, offset 0 gives f = 255 and
                // a backdrop alpha of 0, offset -450 gives f = 0 and alpha 255, and offset -225
                // gives f = 127.5, rounded to 128, so alpha 127.
                float f = (appBarHeight - toolBarHeight + verticalOffset) / ((float) appBarHeight - toolBarHeight) * 255;
                fadingBackdrop.getBackground().setAlpha(255 - Math.round(f));
                fadingBackdrop.setVisibility(View.VISIBLE);

                scrollRange = appBarLayout.getTotalScrollRange();

                // True only when the bar is fully collapsed, that is when the offset equals minus
                // the total scroll range.
                if (scrollRange + verticalOffset == 0) {

                    if (permanentTitle){
                        isToolbarTextAppearing = false;
                        toolbarTitle.setTextColor(ThemeManager.get().getColor(R.string.K_NAVIGATION_BAR_TITLE_COLOR));
                    } else {
                        // The fade-in starts once per collapse; the flag blocks further callbacks
                        // at the same offset from restarting the animation.
                        if (!isToolbarTextAppearing) toolbarTitle.animate().alpha(1.0f).setDuration(500);
                        isToolbarTextAppearing = true;
                    }

                    toolbar.setIconsColor(ThemeManager.get().getColor(R.string.K_NAVIGATION_BAR_ICON_COLOR));
                    toolbar.setBg(ThemeManager.FACTORY.newActionBarBackground(false));
                    isShow = true;
                } else if (isShow) {
                    isToolbarTextAppearing = false;

                    if (permanentTitle){
                        toolbarTitle.setTextColor(ThemeManager.get().getColor(R.string.K_ACTION_PANEL_ICON_COLOR));
                    } else {
                        toolbarTitle.animate().alpha(0f).setDuration(250);
                    }

                    toolbar.setIconsColor(ThemeManager.get().getColor(R.string.K_ACTION_PANEL_ICON_COLOR));
                    toolbar.setBg(new ColorDrawable(Color.TRANSPARENT));
                    isShow = false;
                }
            }
        });
    }

    /**
     * Because the listeners are created only when null, a restart reuses them. prefMan must
     * already be set by initConfigManager. The favorite key is built from "favortie", the
     * controller and the guid. The like count is reported back through onLikedSuccess, because
     * this activity is passed to the like listener as its OnUserActionLiked.
     */
    @Override
    protected void onStart() {
        super.onStart();

        initListeners();

        String favKey = Strings.build("favortie", "_", getController(), "_", getGuid());

        if (actionFavorite != null)this.actionFavorite.setSelected(prefMan.getBoolean(favKey));

        likeClickListener.getLikesCount();
    }

    @SuppressLint("NewApi")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request code 140 goes to TwitterHelper. Code 216 repeats the share only when resultCode
        // is 7 and the stored age_gate value is "passed". All other codes are queued on
        // ActivityResultBus for other receivers.
        if (requestCode == 140){
            TwitterHelper.proceedTwitterOperation(requestCode, resultCode, data);
        } else {
            switch (requestCode) {
                case 216:
                    if ("passed".equals(prefMan.getString("age_gate")) && resultCode == 7){
                        shareClickListener.execute();
                    }
                    break;
                default:
                    ActivityResultBus.getInstance().postQueue(new ActivityResultEvent(requestCode, resultCode, data));
                    break;
            }
        }
    }

    /**
     * Returns whatever the viewPager field holds; the comments-tab lookups in this class do
     * nothing while it is null.
     */
    public ViewPager getViewPager() {
        return viewPager;
    }

    /**
     * Assumes both layout params hold fixed pixel heights. For example, an app bar of 300 with
     * tabs of 48 becomes 252. The app bar gets new CoordinatorLayout params with a width of
     * MATCH_PARENT.
     */
    protected void hideTabLayout() {
        int tabLayoutHeight = tabLayout.getLayoutParams().height;
        int appBarInitialHeight = appBarLayout.getLayoutParams().height;
        appBarLayout.setLayoutParams(new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, appBarInitialHeight - tabLayoutHeight));
        tabLayout.setVisibility(View.GONE);
    }

    protected void showGradient() {
        findViewById(R.id.gradient_layout).setVisibility(View.VISIBLE);
    }

    /**
     * Waits for a global layout pass so that the layout heights can be read. The listener removes
     * itself, so the image loads once for each call.
     */
    protected void setBlurredHeaderImage(final String url) {

        ViewTreeObserver viewTreeObserver = appBarLayout.getViewTreeObserver();
        if (viewTreeObserver.isAlive()) {
            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {

                    appBarLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    int appBarHeight = appBarLayout.getLayoutParams().height;
                    // The tab strip's height is subtracted only when there are two or more tabs.
                    // For example, an app bar of 300 with three 48-high tabs gives a blur height
                    // of 252 and a tab offset of 48, while a single tab gives 300 and 0.
                    final int tabLayoutHeight = tabLayout.getTabCount() <= 1 ? 0 : tabLayout.getLayoutParams().height;
                    final int drawableHeight = appBarHeight - tabLayoutHeight;

                    Glide.with(App.get())
                            .load(url)
                            .centerCrop()
                            .skipMemoryCache(true)
                            .diskCacheStrategy(DiskCacheStrategy.RESULT)
                            .bitmapTransform(new BitmapTransformation(App.get()) {
                                @Override
                                protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
                                    return GraphicsHelper.blur(
                                            App.get(),
                                            toTransform,
                                            BLUR_RADIUS,
                                            Utils.getDeviceWidth(),
                                            drawableHeight,
                                            0,
                                            tabLayoutHeight
                                    );
                                }

                                @Override
                                public String getId() {
                                    // Glide uses this id in the cache key, so with
                                    // DiskCacheStrategy.RESULT each url keeps its own blurred copy
                                    // on disk, apart from its plain one.
                                    return Strings.build(url, "#blurred");
                                }
                            })
                            .into(new SimpleTarget<GlideDrawable>() {
                                @Override
                                public void onResourceReady(GlideDrawable glideDrawable, GlideAnimation<? super GlideDrawable> glideAnimation) {
                                    // The blurred image is drawn mostly transparent (ALPHA 80)
                                    // over the app bar, and it replaces the app bar's background.
                                    glideDrawable.setAlpha(ALPHA);
                                    appBarLayout.setBackground(glideDrawable);
                                }
                            });
                }
            });
        }
    }

    /**
     * Animates to the expanded or collapsed state.
     */
    public void expandAppbarLayout(boolean expanded){
        appBarLayout.setExpanded(expanded, true);
    }

    /**
     * Lets a subclass create the listeners before initAppBar, so that the panel buttons receive
     * them.
     */
    protected void init() {
        initListeners();
    }

    /**
     * A field initializer, so it already exists when initAppBar attaches it. It reads imageUrl and
     * title at click time, so later updates to them are picked up.
     */
    private View.OnClickListener showPhotoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            Intent intent = new Intent(App.get(), PhotoViewActivity.class);
            intent.putExtra("thumbnail", imageUrl);
            intent.putExtra("id", "");
            intent.putExtra("title", title);
            startActivity(intent);
        }
    };

    /**
     * For example, a count of 3 shows "3" and a count of 0 hides the counter. The selected state
     * follows isLiked.
     */
    @Override
    public void onLikedSuccess(int likesCount, boolean isLiked) {
        if (actionLike != null) {
            actionLike.setCounterValue("" + likesCount);
            actionLike.setSelected(isLiked);
            actionLike.setCounterVisible(likesCount > 0);
        }
    }

    /**
     * Each listener is created only when its field is null, so repeated calls from init and
     * onStart keep the first instances. The favorite callback dereferences actionFavorite, which
     * relies on the action panel having been built.
     */
    private void initListeners() {

        if (shareClickListener == null){
            GAScreen gaScreen = GATrackingHelper.getDetailScreenByController(getController());
            shareClickListener = new OnShareClickListener(this, getGuid(), getShareType(), gaScreen);
        }

        if (favoriteClickListener == null)
            favoriteClickListener = new OnFavoriteClickListener(this, getGuid(), getController(), new OnUserActionFavorite() {
                @Override
                public void onFavoriteSuccess(boolean isFavorite) {
                    actionFavorite.setSelected(isFavorite);
                }
            });
        if (likeClickListener == null) likeClickListener = new OnLikeClickListener(this, getGuid(), getController(), this);
    }

    /**
     * A count of 0 sets the text to "0" but hides the counter.
     */
    public void updateCommentsCount(int newCount){
        if (actionComment != null) {
            actionComment.setCounterValue("" + newCount);
            actionComment.setCounterVisible(newCount > 0);
        }
    }

    /**
     * Passed to OnShareClickListener when it is first created; subclasses can return another type.
     */
    protected String getShareType(){
        return "app";
    }

    public String getCommentType() {
        return commentType;
    }

    /**
     * Returns itemId, which acts as the guid for the favorite key and for all three listeners.
     */
    public String getGuid() {
        return itemId;
    }

    /**
     * Default item type; subclasses can override it.
     */
    public int getItemType() {
        return 0;
    }
}
