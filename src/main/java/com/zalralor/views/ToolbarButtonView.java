/*
 * Toolbar button built in code that shows a string resource either as a font icon or as plain
 * text, depending on the constructor flag. Each mode inflates its own layout, binds it, and colors
 * the label with the navigation bar icon color. Only the view of the chosen mode is expected to be
 * bound. getButtonText picks whichever one exists, so enabling and recoloring work the same way in
 * both modes.
 */
package com.zalralor.views;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalralor.app_66696.R;
import com.zalralor.config.ThemeManager;

public class ToolbarButtonView extends FrameLayout {
    /**
     * These are view alpha values, so a disabled button draws its label at half opacity.
     */
    private static final float DISABLED_ALPHA = 0.5f;
    private static final float ENABLED_ALPHA = 1f;
    @Nullable
    @BindView(R.id.icon_toolbar_button)
    FontIcon mIconToolbarButton;
    @Nullable
    @BindView(R.id.text_toolbar_button)
    TextView mTextToolbarButton;

    @BindDimen(R.dimen.toolbarIconTextSize)
    int mToolbarIconTextSize;
    @BindDimen(R.dimen.toolbarIconTextSizeLarge)
    int mToolbarIconTextSizeLarge;

    public ToolbarButtonView(Context context, int iconResource, boolean icon) {
        super(context);
        if (icon)
            initFontIconButton(context, iconResource);
        else
            initStringButton(context, iconResource);
    }

    private void initFontIconButton(Context context, int fontIconResource) {
        // With attachToRoot set to true, inflate returns this view itself, so binding searches the
        // children just added.
        View rootView = LayoutInflater.from(context).inflate(R.layout.icon_toolbar_button, this, true);
        ButterKnife.bind(this, rootView);
        setButtonValues(context, mIconToolbarButton, fontIconResource);
        // The info icon gets the larger pixel size; every other icon uses the normal one.
        if (fontIconResource == R.string.ic_info) {
            mIconToolbarButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, mToolbarIconTextSizeLarge);
        } else {
            mIconToolbarButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, mToolbarIconTextSize);
        }
    }

    private void initStringButton(Context context, int stringResource) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.text_toolbar_button, this, true);
        ButterKnife.bind(this, rootView);
        // Text buttons get the Roboto Light font from the app's assets.
        mTextToolbarButton.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf"));
        setButtonValues(context, mTextToolbarButton, stringResource);
    }

    /**
     * In both modes the id is a string resource, and its text becomes the label.
     */
    private void setButtonValues(Context context, TextView tv, int resource) {
        tv.setText(context.getString(resource));
        tv.setTextColor(ThemeManager.get().getColor(R.string.K_NAVIGATION_BAR_ICON_COLOR));
    }

    /**
     * Fades only the label, not the frame, and also toggles the frame's enabled state.
     */
    public void setEnable(boolean enable) {
        TextView textButton = getButtonText();
        if (enable) {
            // Make button not transparent
            textButton.setAlpha(ENABLED_ALPHA);
            setEnabled(true);
        } else {
            // Make button transparent
            textButton.setAlpha(DISABLED_ALPHA);
            setEnabled(false);
        }
    }

    /**
     * Overrides the theme color given in setButtonValues, on whichever label view exists.
     */
    public void setTextColor(int color) {
        getButtonText().setTextColor(color);
    }

    /**
     * Prefers the text view and falls back to the icon view, which is a TextView subtype.
     */
    private TextView getButtonText() {
        TextView textButton = mTextToolbarButton;
        if (mTextToolbarButton == null)
            textButton = mIconToolbarButton;
        return textButton;
    }
}
