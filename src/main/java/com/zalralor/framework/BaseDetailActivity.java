/*
 * Base for item detail screens that show a header image, title, action buttons (share, favorite,
 * like, comment) and a tab pager inside a collapsing app bar. init builds the click listeners,
 * then a subclass calls initAppBar to find and theme the header views. initAppBar also attaches
 * the collapse listener, which fades a backdrop and swaps toolbar colors, and it builds the action
 * panel from those listeners. The toolbarButtons list and the isToolbarTextAppearing flag are
 * shared state that the collapse listener and setIconsColor both update. onActivityResult sends
 * Twitter and age-gate results to their handlers and queues every other result on the
 * ActivityResultBus.
 */
package com.zalralor.framework;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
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
import android.widget.Toast;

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
import com.zalralor.config.ThemeManager;
import com.zalralor.devpackage.PhotoViewActivity;
import com.zalralor.devpackage.comments.CommentsListFragment;
import com.zalralor.ga.GAAction;
import com.zalralor.ga.GAScreen;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.helpers.GraphicsHelper;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.TwitterHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.useractions.OnFavoriteClickListener;
import com.zalralor.useractions.OnLikeClickListener;
import com.zalralor.useractions.OnShareClickListener;
import com.zalralor.useractions.OnUserActionCommentPost;
import com.zalralor.useractions.OnUserActionFavorite;
import com.zalralor.useractions.OnUserActionLiked;
import com.zalralor.views.ActionButton;
import com.zalralor.views.ActionPanel;

import java.util.ArrayList;

public abstract class BaseDetailActivity extends BaseActivity implements OnUserActionLiked, OnUserActionCommentPost {

    /**
     * Drawable alpha runs from 0 to 255, so 80 draws the header image at about 31% opacity.
     */
    public static final int ALPHA = 80;
    /**
     * Passed to GraphicsHelper.blur as the radius when the header image is blurred.
     */
    public static final int BLUR_RADIUS = 5;

    protected CollapsingToolbarLayout collapsingToolBar;

    protected TabLayout tabLayout;
    protected ViewPager viewPager;

    protected AppBarLayout appBarLayout;

    protected View buyButton;
    protected RelativeLayout itemDataLayout;

    protected ImageView thumbnailIV;

    protected TextView titleTV;
    protected TextView descriptionTV;
    protected TextView additionalInfoTV;

    protected LinearLayout frameLayout;

    protected ActionPanel actionPanel;
    protected ActionButton actionShare;
    protected ActionButton actionFavorite;
    protected ActionButton actionLike;
    protected ActionButton actionComment;

    protected OnShareClickListener shareClickListener;
    protected OnFavoriteClickListener favoriteClickListener;
    protected OnLikeClickListener likeClickListener;
    protected String guid;

    /**
     * Set to true once the title fade-in has started, so later offset callbacks while collapsed do
     * not restart the animation.
     */
    private boolean isToolbarTextAppearing;

    /**
     * Hook with an empty default; nothing in this class calls it.
     */
    protected void getDetail() {
        //default empty
    }

    @Override
    protected void init() {

        super.init();
        // Listeners have to exist before initGeneralButtons hands them to the buttons. If
        // initAppBar ran first, the share, favorite and like buttons would get null listeners.
        initListeners();
    }

    /**
     * With permanentTitle true the toolbar title stays visible and only changes color on collapse.
     * With false it is hidden and fades in only when fully collapsed. The optional header views
     * are null-checked, but the collapsing toolbar, app bar, fading backdrop and toolbar title are
     * not, so the layout must contain them.
     */
    protected void initAppBar(boolean permanentTitle) {

        initToolBar();

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        appBarLayout = (AppBarLayout) findViewById(R.id.appbar);

        collapsingToolBar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        itemDataLayout = (RelativeLayout) findViewById(R.id.item_data_layout);
        thumbnailIV = (ImageView) findViewById(R.id.thumbnail_iv);
        if (thumbnailIV != null) {
            // Tapping the header thumbnail opens the full photo viewer.
            thumbnailIV.setOnClickListener(showPhotoClickListener);
        }
        titleTV = (TextView) findViewById(R.id.news_title);
        descriptionTV = (TextView) findViewById(R.id.news_date);
        additionalInfoTV = (TextView) findViewById(R.id.add_info);

        if (titleTV != null) {
            titleTV.setTextColor(ThemeManager.get().getColor(R.string.K_HEADER_TITLE_COLOR));
            titleTV.setLinkTextColor(ThemeManager.get().getColor(R.string.K_ACCENT_TEXT_COLOR));
        }

        if (descriptionTV != null) {
            descriptionTV.setTextColor(ThemeManager.get().getColor(R.string.K_HEADER_SUBTITLE_COLOR));
        }

        if (additionalInfoTV != null) {
            additionalInfoTV.setTextColor(ThemeManager.get().getColor(R.string.K_HEADER_SUBTITLE_COLOR));
        }

        frameLayout = (LinearLayout) findViewById(R.id.linear_layout);

        initCollapsingEffects(permanentTitle);

        initActionPanel();
    }

    @Override
    public void onCommentPostedSuccessfully(String commentBody) {

        // Refreshes the comments tab after a post. Nothing happens if there is no pager, no
        // adapter, the adapter is not a TabPagerAdapter, or no comments tab exists.
        ViewPager vp = getViewPager();

        if (vp != null && vp.getAdapter() != null) {

            if (vp.getAdapter() instanceof TabPagerAdapter) {
                // Tabs are looked up by the upper-cased comments string, so tab titles must be
                // registered in that same case to match.
                Fragment fragment = ((TabPagerAdapter) (vp.getAdapter())).getFragmentByTitle(getString(R.string.comments).toUpperCase());
                if (fragment != null && fragment instanceof CommentsListFragment) {
                    ((CommentsListFragment) fragment).getComments(true, false);
                }

            }

        }
    }

    protected void initActionPanel() {

        // The panel is optional. Without it no buttons are created and the action button fields
        // stay null, which is why the counter and selection updates null-check them.
        actionPanel = (ActionPanel) findViewById(R.id.action_panel);
        if (actionPanel != null) {

            initGeneralButtons();

            setUpActionPanel();
        }

    }

    /**
     * On collapsing screens the icon starts in the action-panel icon color, to match the
     * transparent expanded toolbar. Adding it to toolbarButtons lets setIconsColor recolor it on
     * collapse and expand, but only if the root is a LinearLayout whose first child is the
     * TextView.
     */
    protected View addFontIconToToolBar(final int stringXmlResource, final boolean collapsingDetailsScreen) {

        View root = ViewBuilder.addFontIconToToolBar(toolbar, stringXmlResource);

        if (collapsingDetailsScreen) {
            TextView icon = (TextView) root.findViewById(R.id.icon_toolbar_button);
            icon.setTextColor(ThemeManager.get().getColor(R.string.K_ACTION_PANEL_ICON_COLOR));
        }
        toolbarButtons.add(root);

        return root;
    }

    protected void setUpActionPanel() {

        // Button order is share (if sharing is enabled), favorite, like, then comment (if
        // commenting is enabled). Favorite and like are always shown.
        ArrayList<ActionButton> actionButtons = new ArrayList<>();

        if (confMan.isSharingFeatureEnabled()) {
            actionButtons.add(actionShare);
        }

        actionButtons.add(actionFavorite);
        actionButtons.add(actionLike);

        if (confMan.isCommentFeatureEnabled()) {
            actionButtons.add(actionComment);
        }

        actionPanel.setUpActionButtons(actionButtons.toArray(new ActionButton[0]));
    }

    protected void initGeneralButtons() {

        // All four buttons are created whatever the feature flags say. Only setUpActionPanel
        // decides which ones appear.
        actionShare = actionPanel.createDefaultActionButton(ActionButton.Type.SHARE, shareClickListener);
        actionFavorite = actionPanel.createDefaultActionButton(ActionButton.Type.FAVORITE, favoriteClickListener);
        actionLike = actionPanel.createDefaultActionButton(ActionButton.Type.LIKE, likeClickListener);
        actionComment = actionPanel.createDefaultActionButton(
            ActionButton.Type.COMMENT,
            new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The comment button is tracked first, then switches to the comments tab and
                    // opens the keyboard there. A position of -1 means no comments tab exists, so
                    // only the tracking happens.
                    GATrackingHelper.trackComment(GATrackingHelper.getDetailScreenByController(getController()));
                    ViewPager viewPager = getViewPager();
                    if (viewPager != null && viewPager.getAdapter() != null) {

                        if (viewPager.getAdapter() instanceof TabPagerAdapter) {

                            int position = ((TabPagerAdapter) (viewPager.getAdapter())).getPositionByTitle(getString(R.string.comments).toUpperCase());
                            if (position == -1) {
                                return;
                            }

                            // The selected state of each tab's custom view is set by hand so only
                            // the comments tab looks selected. Every tab therefore needs a custom
                            // view here.
                            for (int i = 0; i < tabLayout.getTabCount(); i++) {
                                tabLayout.getTabAt(i).getCustomView().setSelected(i == position);
                            }
                            tabLayout.getTabAt(position).select();
                            viewPager.setCurrentItem(position);

                            Fragment fragment = ((TabPagerAdapter) (viewPager.getAdapter())).getFragmentByTitle(getString(R.string.comments).toUpperCase());
                            if (fragment != null && fragment instanceof CommentsListFragment) {
                                ((CommentsListFragment) fragment).showKeyboard();
                            }
                        }

                    }
                }
            }
        );
    }

    private void initCollapsingEffects(final boolean permanentTitle) {

        // Both scrims are cleared so the collapsing layout draws no color of its own. The fading
        // backdrop and toolbar background below take over that job.
        collapsingToolBar.setContentScrim(null);
        collapsingToolBar.setStatusBarScrim(null);

        final View fadingBackdrop = collapsingToolBar.findViewById(R.id.fading_backdrop);
        fadingBackdrop.setBackgroundColor(ThemeManager.get().getColor(R.string.K_NAVIGATION_BAR_BG_COLOR));

        final TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);

        if (permanentTitle) {
            toolbarTitle.setTextColor(ThemeManager.get().getColor(R.string.K_ACTION_PANEL_ICON_COLOR));
        } else {
            toolbarTitle.setAlpha(0.0f);
        }
        // The toolbar starts transparent because the app bar starts expanded.
        toolbar.setBg(new ColorDrawable(Color.TRANSPARENT));

        // The up button is registered so it changes color together with the other toolbar icons.
        toolbarButtons.add(toolbar.findViewById(R.id.up_button_layout));
        setIconsColor(ThemeManager.get().getColor(R.string.K_ACTION_PANEL_ICON_COLOR));

        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {

            int scrollRange = -1;
            // isShow records whether the collapsed styling is applied, so the expanded styling
            // runs only once, on the first callback after leaving the collapsed state.
            boolean isShow = false;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {

                int toolBarHeight = toolbar.getMeasuredHeight();
                int appBarHeight = appBarLayout.getMeasuredHeight();

                // verticalOffset runs from 0 (expanded) down to minus the scroll range. Example
                // with app bar 600 and toolbar 100: offset 0 gives 255 and backdrop alpha 0;
                // offset -250 gives 127.5, rounded to 128, alpha 127; offset -500 gives 0, a fully
                // opaque backdrop.
                float value = ((float) appBarHeight - toolBarHeight + verticalOffset) / ((float) appBarHeight - toolBarHeight) * 255;
                fadingBackdrop.getBackground().setAlpha(255 - Math.round(value));

                scrollRange = appBarLayout.getTotalScrollRange();
                // The bar is fully collapsed when the offset equals minus the total scroll range.
                if (scrollRange + verticalOffset  == 0) {

                    if (permanentTitle) {

                        isToolbarTextAppearing = false;
                        toolbarTitle.setTextColor(ThemeManager.get().getColor(R.string.K_NAVIGATION_BAR_TITLE_COLOR));

                    } else {

                        // Without this guard each callback while collapsed would restart the 500
                        // ms fade-in.
                        if (!isToolbarTextAppearing) {
                            toolbarTitle.animate().alpha(1.0f).setDuration(500);
                        }
                        isToolbarTextAppearing = true;
                    }

                    setIconsColor(ThemeManager.get().getColor(R.string.K_NAVIGATION_BAR_ICON_COLOR));

                    toolbar.setBg(ThemeManager.FACTORY.newActionBarBackground(false));

                    isShow = true;

                } else if(isShow) {

                    // Reached only on the first callback after leaving the collapsed state. The
                    // title then fades out over 250 ms, or goes back to the expanded color if
                    // permanent.
                    isToolbarTextAppearing = false;

                    if (permanentTitle) {
                        toolbarTitle.setTextColor(ThemeManager.get().getColor(R.string.K_ACTION_PANEL_ICON_COLOR));
                    } else {
                        toolbarTitle.animate().alpha(0.0f).setDuration(250);
                    }

                    setIconsColor(ThemeManager.get().getColor(R.string.K_ACTION_PANEL_ICON_COLOR));

                    toolbar.setBg(new ColorDrawable(Color.TRANSPARENT));

                    isShow = false;
                }
            }
        });
    }

    /**
     * Only LinearLayout entries whose first child is a TextView are recolored; any other
     * registered view is left as it is.
     */
    private void setIconsColor(final int color) {

        for (View view : toolbarButtons) {

            if (view instanceof LinearLayout) {

                View child = ((LinearLayout) view).getChildAt(0);
                if (child != null && child instanceof TextView) {
                    ((TextView) child).setTextColor(color);
                }
            }
        }
    }

    private void initListeners() {

        // Each listener is created only if the field is still null, so a subclass can assign its
        // own before init runs. The like listener reports back through onLikedSuccess because this
        // activity is passed as its callback.
        if (shareClickListener == null) {

            GAScreen screen = GATrackingHelper.getDetailScreenByController(getController());
            shareClickListener = new OnShareClickListener(this, getGuid(), getShareType(), screen);
        }

        if (favoriteClickListener == null) {
            favoriteClickListener = new OnFavoriteClickListener(this, getGuid(), getController(), new OnUserActionFavorite() {
                @Override
                public void onFavoriteSuccess(boolean isFavorite) {
                    actionFavorite.setSelected(isFavorite);
                }
            });
        }

        if (likeClickListener == null) {
            likeClickListener = new OnLikeClickListener(this, getGuid(), getController(), this);
        }
    }

    @Override
    protected void onStart() {

        super.onStart();

        // The favorite state is read back from preferences on every start, under the key
        // favortie_<controller>_<guid>. Changing this string changes which preference is read.
        String key = Strings.build("favortie", "_", getController() , "_", getGuid());
        if (actionFavorite != null) {
            actionFavorite.setSelected(prefMan.getBoolean(key));
        }

        // Fetches the current like count on every start. likeClickListener must already exist, so
        // init has to have run.
        likeClickListener.getLikesCount();
    }

    @Override
    @SuppressLint("NewApi")
    public void onActivityResult(int requestCode, int resultCode, Intent data){

        // Request code 140 goes to TwitterHelper. Code 216 repeats the share only when the
        // age_gate preference is "passed" and the result code is 7. Every other code is queued on
        // the ActivityResultBus for its subscribers.
        if (requestCode == 140) {

            TwitterHelper.proceedTwitterOperation(requestCode, resultCode, data);

        } else {
            switch (requestCode) {

                case 216:
                    if ("passed".equals(prefMan.getString("age_gate"))) {
                        if (resultCode == 7) {
                            shareClickListener.execute();
                        }
                    }
                    break;

                default:
                    ActivityResultBus.getInstance().postQueue(new ActivityResultEvent(requestCode, resultCode, data));
                    break;
            }

        }
    }

    @Override
    public void onLikedSuccess(int likesCountFromApi, boolean mustShowLike) {

        // The counter text is always set, but it is shown only above zero. For example, 0 likes
        // leaves the counter hidden while mustShowLike still sets the selected state.
        if (actionLike != null) {

            actionLike.setCounterValue(likesCountFromApi + "");
            actionLike.setSelected(mustShowLike);
            actionLike.setCounterVisible(likesCountFromApi > 0);

        }
    }

    public void updateCommentsCount(int totalCount) {

        // Same rule as the like counter: the value is always written, and the counter is visible
        // only when the total is positive.
        if (actionComment != null) {

            actionComment.setCounterValue(totalCount + "");
            actionComment.setCounterVisible(totalCount > 0);
        }
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    public View setupBuyButton(final String buyLink, final int labelResId, View.OnClickListener listener) {

        View buyButton = null;
        // Returns null when the link is empty, so callers have to handle a missing button.
        if (!Utils.isEmpty(buyLink)) {

            buyButton = addTextButtonToToolBar(labelResId, true);
            buyButton.setOnClickListener(listener);
        }

        return buyButton;
    }

    public View setupBuyButton(final String buyLink, final int labelResId, final GAAction gaAction) {

        return setupBuyButton(buyLink, labelResId, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The event is tracked before the connectivity check, so offline taps are counted
                // too. NO_HISTORY keeps the opened link out of the back stack once the user leaves
                // it.
                GATrackingHelper.trackBuyEvent(gaAction);
                if (!Utils.isNetworkUp()) {
                    MoroToast.makeText(R.string.not_available_offline, Toast.LENGTH_SHORT, 215132);
                } else {
                    Intent buyIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(buyLink));
                    buyIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    startActivity(buyIntent);
                }
            }
        });
    }

    protected void hideTabLayout() {

        // Uses the fixed heights from the layout params. For example, an app bar of 300 with tabs
        // of 48 becomes 252. Both views need explicit pixel heights, because MATCH_PARENT or
        // WRAP_CONTENT constants would give wrong sums.
        int tabHeight = tabLayout.getLayoutParams().height;
        int appBarHeight = appBarLayout.getLayoutParams().height;
        CoordinatorLayout.LayoutParams paramsAppBar = new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, appBarHeight - tabHeight);
        appBarLayout.setLayoutParams(paramsAppBar);

        tabLayout.setVisibility(View.GONE);
    }

    protected void showGradient() {
        findViewById(R.id.gradient_layout).setVisibility(View.VISIBLE);
    }

    protected void setHeaderImage(final String url) {
        setStyledHeaderImage(url, false);
    }

    protected void setBlurredHeaderImage(final  String url) {
        setStyledHeaderImage(url, true);
    }

    private void setStyledHeaderImage(final String url, final boolean isBlurred) {

        // Waits for the next global layout so the layout param heights and tab count are settled.
        // The listener removes itself, so the image loads once per call.
        ViewTreeObserver viewTreeObserver = appBarLayout.getViewTreeObserver();
        if (viewTreeObserver.isAlive()) {
            viewTreeObserver.addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {

                        appBarLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                        int appBarHeight = appBarLayout.getLayoutParams().height;
                        // A single tab or none counts as no tab row, so the image covers the full
                        // app bar height. For example, 300 minus 48 gives 252 when there are two
                        // or more tabs.
                        final int tabsHeight = tabLayout.getTabCount() <= 1 ? 0 : tabLayout.getLayoutParams().height;
                        final int drawableHeight = appBarHeight - tabsHeight;
                        // The memory cache is skipped and only the transformed result is kept on
                        // disk, so the blurred and plain copies are cached separately through
                        // getId.
                        Glide.with(context)
                            .load(url)
                            .centerCrop()
                            .skipMemoryCache(true)
                            .diskCacheStrategy(DiskCacheStrategy.RESULT)
                            .bitmapTransform(new BitmapTransformation(context) {
                                @Override
                                protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
                                    if (isBlurred) {
                                        return GraphicsHelper.blur(context, toTransform, BLUR_RADIUS, Utils.getDeviceWidth(), drawableHeight, 0, tabsHeight);
                                    } else {
                                        return toTransform;
                                    }
                                }

                                @Override
                                public String getId() {
                                    // The transformed copy is cached under this id, so the blurred
                                    // and plain copies of a url need their own.
                                    return isBlurred ? Strings.build(url, "#blurred") : url;
                                }
                            }).into(new SimpleTarget<GlideDrawable>() {
                                @Override
                                public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                                    // The image is dimmed to ALPHA so the header text stays
                                    // readable over it.
                                    resource.setAlpha(ALPHA);
                                    appBarLayout.setBackground(resource);
                                }
                            });
                    }
                }
            );
        }
    }

    private View.OnClickListener showPhotoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // imageUrl and title are the inherited item fields; the id extra is sent as an empty
            // string.
            Intent imageIntent = new Intent(context, PhotoViewActivity.class);
            imageIntent.putExtra("thumbnail", imageUrl);
            imageIntent.putExtra("id", "");
            imageIntent.putExtra("title", title);
            startActivity(imageIntent);
        }
    };

    public void expandAppbarLayout(boolean expanded) {
        // The change is animated.
        appBarLayout.setExpanded(expanded, true);
    }

    /**
     * Default share type passed to the share listener; subclasses can override it.
     */
    protected String getShareType() {
        return "app";
    }

    /**
     * The item id doubles as the guid used for favorites, likes and sharing.
     */
    public String getGuid() {
        return itemId;
    }

    /**
     * The value keys the favorite preference, selects the analytics screen and is handed to the
     * favorite and like listeners.
     */
    public abstract String getController();

    public String getCommentType() {
        return commentType;
    }

    /**
     * Default item type is 0 unless a subclass overrides it.
     */
    public int getItemType() {
        return 0;
    }

}
