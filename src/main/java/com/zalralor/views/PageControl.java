/*
 * A horizontal row of round dots, one per page. setPageCount rebuilds the dots, and setCurrentPage
 * gives one dot the text colour and the rest the hint colour.
 */
package com.zalralor.views;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.zalralor.devpackage.R;
import com.zalralor.helpers.ApiUtils;
import com.zalralor.helpers.Utils;

/**
 * A row of page dots; the current page's dot is highlighted.
 */
public class PageControl extends LinearLayout {

	public PageControl(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	public void setPageCount(int count) {
		removeAllViews();
		// Each dot is 8 dp square with a 4 dp margin on each side, so neighbouring dots sit 8 dp
		// apart.
		int size = Utils.pix(8);
		for (int i = 0; i < count; i++) {
			View dot = new View(getContext());
			LayoutParams lp = new LayoutParams(size, size);
			lp.setMargins(size / 2, 0, size / 2, 0);
			dot.setLayoutParams(lp);
			GradientDrawable circle = new GradientDrawable();
			circle.setShape(GradientDrawable.OVAL);
			dot.setBackground(circle);
			addView(dot);
		}
	}

	/**
	 * Call after setPageCount; a page outside 0 to count-1 leaves every dot in the hint colour.
	 */
	public void setCurrentPage(int page) {
		for (int i = 0; i < getChildCount(); i++) {
			View dot = getChildAt(i);
			((GradientDrawable) dot.getBackground()).setColor(ApiUtils.getColor(
					i == page ? R.color.mc_text_color : R.color.mc_hint_color));
		}
	}
}
