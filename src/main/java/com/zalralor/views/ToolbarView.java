/*
 * Themed toolbar inflated from XML. It builds its bar from the view_toolbar layout, colors the
 * bar, title and up icon from theme keys, and wires the up button to hide the keyboard and press
 * back. Callers then add icon or text buttons to the button row, change the title and up icon,
 * recolor icons, and show a short error banner. The banner rests above its normal position:
 * onLayout keeps it offset by its own height, and showMessageError slides it down and back up.
 */
package com.zalralor.views;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalralor.app_66696.R;
import com.zalralor.config.ThemeManager;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;

public class ToolbarView extends LinearLayout {
    @BindView(R.id.layout_toolbar)
    LinearLayout mLayoutToolbar;
    @BindView(R.id.toolbar_title)
    TextView mTextTitle;
    @BindView(R.id.up_button_layout)
    LinearLayout mLayoutUpButton;
    @BindView(R.id.up_button)
    FontIcon mIconUp;
    @BindView(R.id.buttons_layout)
    LinearLayout mLayoutButtons;
    @BindView(R.id.layout_message_error)
    FrameLayout mLayoutMessage;
    @BindView(R.id.text_message_error)
    TextView mTextMessage;

    /**
     * Both values are in milliseconds: the banner slides for 250 ms each way and stays down for
     * 2000 ms in between.
     */
    private final int ERROR_MESSAGE_DURATION = 250;
    private final int ERROR_MESSAGE_DELAY = 2000;
    /**
     * Resting offset of the banner, equal to its negated height. It is 0 until the first layout.
     */
    private int mMessageLayoutTranslationY;

    public ToolbarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    public ToolbarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs);
    }

    private void initViews(Context context, AttributeSet attrs) {
        // The try block recycles the typed array even if inflation or binding throws.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, com.zalralor.devpackage.R.styleable.ToolbarView, 0, 0);
        try {
            // With attachToRoot set to true, inflate returns this view itself, so binding searches
            // the newly added children.
            View rootView = LayoutInflater.from(context).inflate(R.layout.view_toolbar, this, true);
            ButterKnife.bind(this, rootView);

            mLayoutToolbar.setBackground(new ColorDrawable(ThemeManager.get().getColor(R.string.K_NAVIGATION_BAR_BG_COLOR)));
            String title = typedArray.getString(com.zalralor.devpackage.R.styleable.ToolbarView_tlTitle);
            // A missing tlTitle attribute gives an empty title instead of null.
            mTextTitle.setText(title != null ? title : "");
            mTextTitle.setTextColor(ThemeManager.get().getColor(R.string.K_NAVIGATION_BAR_TITLE_COLOR));
            mIconUp.setTextColor(ThemeManager.get().getColor(R.string.K_NAVIGATION_BAR_ICON_COLOR));
            // The cast requires the toolbar to have an Activity as its context.
            mLayoutUpButton.setOnClickListener(v -> {
                ViewBuilder.hideSoftKeyboard(v);
                ((Activity) v.getContext()).onBackPressed();
            });

            ViewCompat.setElevation(mLayoutToolbar, Utils.pix(6));
        } finally {
            typedArray.recycle();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The banner rests just above the view, out of sight, until a message slides it in.
        if (mMessageLayoutTranslationY != -mLayoutMessage.getHeight()) {
            // The offset is reapplied only when the height changes; a 48 px banner, for example,
            // rests at -48. A later layout at the same height leaves a banner that is showing
            // where it is.
            mMessageLayoutTranslationY = -mLayoutMessage.getHeight();
            mLayoutMessage.setTranslationY(mMessageLayoutTranslationY);
        }
    }

    /**
     * Add a button with icon
     *
     * @param fontIconResource FontIcon resource id (String)
     */
    public ToolbarButtonView addIconButton(int fontIconResource) {
        // The true flag selects icon mode; the id must name a string resource.
        ToolbarButtonView toolbarButtonView = new ToolbarButtonView(getContext(), fontIconResource, true);
        return addButton(toolbarButtonView);
    }

    /**
     * Add a button with a String value
     *
     * @param stringResource String resource id
     */
    public ToolbarButtonView addTextButton(int stringResource) {
        // The false flag selects text mode, which uses the Roboto Light text layout.
        ToolbarButtonView toolbarButtonView = new ToolbarButtonView(getContext(), stringResource, false);
        return addButton(toolbarButtonView);
    }

    /**
     * Add a button to toolbar main layout
     *
     * @param button Button to add
     */
    private ToolbarButtonView addButton(ToolbarButtonView button) {
        // Buttons are appended in call order. clearIcons removes them along with any other views
        // in the row.
        mLayoutButtons.addView(button);
        return button;
    }

    /**
     * Remove all buttons
     */
    public void clearIcons() {
        mLayoutButtons.removeAllViews();
    }

    /**
     * Set toolbar title
     *
     * @param stringResource Title string resource id
     */
    public void setTitle(int stringResource) {
        mTextTitle.setText(getContext().getString(stringResource));
    }

    /**
     * Set toolbar title
     *
     * @param title Title string
     */
    public void setTitle(String title) {
        mTextTitle.setText(title);
    }

    public View setUpButtonResource(int resource) {
        // -1 hides the whole up button container. Any other value is a string resource shown in
        // the up icon, and it makes the container visible again.
        if (resource == -1) {
            mLayoutUpButton.setVisibility(GONE);
        } else {
            mLayoutUpButton.setVisibility(VISIBLE);
            mIconUp.setText(getContext().getString(resource));
        }
        // The container is returned because it is the view that holds the back-press click
        // listener.
        return mLayoutUpButton;
    }

    public FontIcon getIconUp() {
        return mIconUp;
    }

    public void setIconsColor(int color) {
        // Only ToolbarButtonView children are recolored; any other views in the row are skipped.
        for (int i = 0; i < mLayoutButtons.getChildCount(); i++)
            if (mLayoutButtons.getChildAt(i) instanceof ToolbarButtonView)
                ((ToolbarButtonView) mLayoutButtons.getChildAt(i)).setTextColor(color);
        mIconUp.setTextColor(color);
    }

    public void setBg(Drawable bg) {
        // Replaces the theme color background set in initViews.
        mLayoutToolbar.setBackground(bg);
    }

    /**
     * Show message in toolbar messageError layout
     *
     * @param message Message text to show
     */
    public void showMessageError(String message) {
        mTextMessage.setText(message);
        // The start delay is reset to 0 because animate() returns the view's one animator, which
        // keeps the 2000 ms delay from the last slide-out.
        mLayoutMessage.animate()
                .setStartDelay(0)
                .translationY(0f)
                .setDuration(ERROR_MESSAGE_DURATION)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Clearing the listener first stops the end of this slide-out from running
                        // onAnimationEnd again and looping. On screen in all: 250 ms in, 2000 ms
                        // hold, 250 ms out.
                        mLayoutMessage.animate()
                                .setListener(null)
                                .translationY(mMessageLayoutTranslationY)
                                .setDuration(ERROR_MESSAGE_DURATION)
                                .setStartDelay(ERROR_MESSAGE_DELAY)
                                .start();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                }).start();

    }
}
