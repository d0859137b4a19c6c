package com.zalralor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * The Moro Connect app gallery: a horizontally scrolling row of app images.
 */
public class MoroGallery extends Gallery {

	public MoroGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
