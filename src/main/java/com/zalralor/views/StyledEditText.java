/*
 * EditText that, when inflated from XML, takes its pixel text size from a dimension and its text
 * and hint colors from the theme. The optional textColorKey and hintColorKey attributes can name
 * other theme keys to use instead. Its background is tinted with the comment bar divider color.
 */
package com.zalralor.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.EditText;

import butterknife.BindDimen;
import butterknife.ButterKnife;

import com.zalralor.app_66696.R;
import com.zalralor.config.ThemeManager;

public class StyledEditText extends EditText {

    @BindDimen(R.dimen.editTextTextSize)
    int mTextSize;

    public StyledEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyCustomAttrs(context, attrs);
    }

    public StyledEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyCustomAttrs(context, attrs);
    }

    public StyledEditText(Context context) {
        super(context);
    }

    private void applyCustomAttrs(Context context, AttributeSet attrs) {
        // Binding has to precede setTextSize, since binding is what fills mTextSize.
        ButterKnife.bind(this);
        setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
        setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_MAIN_COLOR));
        setHintTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_ADDITIONAL_COLOR));
        // Theme defaults are set first, so a tag without textColorKey or hintColorKey keeps them.
        // An empty key counts the same as a missing one.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, com.zalralor.devpackage.R.styleable.StyledEditText, 0, 0);
        String textColorKey = typedArray.getString(com.zalralor.devpackage.R.styleable.StyledEditText_textColorKey);
        if (!TextUtils.isEmpty(textColorKey))
            setTextColor(ThemeManager.get().getColor(textColorKey));

        String hintColorKey = typedArray.getString(com.zalralor.devpackage.R.styleable.StyledEditText_hintColorKey);
        if (!TextUtils.isEmpty(hintColorKey))
            setHintTextColor(ThemeManager.get().getColor(hintColorKey));
        // The array is recycled once both keys are read and must not be touched after this.
        typedArray.recycle();

        // SRC_ATOP keeps the background drawable's shape and alpha but paints its visible pixels
        // in the divider color.
        getBackground().setColorFilter(ThemeManager.get().getColor(R.string.K_COMMENT_BAR_DIVIDER_COLOR), PorterDuff.Mode.SRC_ATOP);
    }

}
