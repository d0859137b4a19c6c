/*
 * Button that, when inflated from XML, styles itself from the theme: it binds its pixel text size,
 * uses the icon color as fill and the background color as text, and keeps to one ellipsized
 * all-caps line in Roboto Medium. Its background opacity drops to about half while disabled.
 */
package com.zalralor.views;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.Button;

import butterknife.BindDimen;
import butterknife.ButterKnife;

import com.zalralor.app_66696.R;
import com.zalralor.config.ThemeManager;
import com.zalralor.helpers.App;

public class StyledButton extends Button {

    /**
     * Drawable alpha runs from 0 to 255, so enabled is fully opaque and 128 is about half.
     */
    public final static int ENABLED_ALPHA = 255;
    public final static int DISABLED_ALPHA = 128;

    @BindDimen(R.dimen.buttonTextSize)
    int mTextSize;

    public StyledButton(Context context) {
        super(context);
    }

    public StyledButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyStyle();
    }

    public StyledButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyStyle();
    }

    private void applyStyle() {
        // Binding must come first because it fills mTextSize, which setTextSize reads below;
        // before binding the field is 0.
        ButterKnife.bind(this);
        setBackgroundColor(ThemeManager.get().getColor(R.string.K_CONTENT_ICON_COLOR));
        setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_BG_COLOR));
        // The unit is pixels because mTextSize already holds a pixel size; the default
        // scaled-pixel unit would scale it a second time.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.END);
        setTypeface(Typeface.createFromAsset(App.get().getAssets(), "fonts/Roboto-Medium.ttf"));
        setAllCaps(true);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        getBackground().setAlpha(enabled ? ENABLED_ALPHA : DISABLED_ALPHA);
    }

}
