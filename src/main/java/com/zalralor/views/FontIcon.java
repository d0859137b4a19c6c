package com.zalralor.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zalralor.helpers.App;

/**
 * A TextView drawn in the icon font: its text is the glyph of an ic_* string.
 */
public class FontIcon extends TextView {

	public static Typeface iconTypeface = Typeface.createFromAsset(App.get().getAssets(), "fonts/fontawesome-webfont.ttf");

	public FontIcon(Context context) {
		super(context);
		setTypeface(iconTypeface);
	}

	public FontIcon(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTypeface(iconTypeface);
	}

	public FontIcon(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setTypeface(iconTypeface);
	}
}
