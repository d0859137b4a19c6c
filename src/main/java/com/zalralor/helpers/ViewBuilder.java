package com.zalralor.helpers;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.CompoundButtonCompat;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zalralor.config.ThemeManager;
import com.zalralor.devpackage.R;
import com.zalralor.views.ToolbarView;

/**
 * Builds and styles the app's common views.
 */
public class ViewBuilder {

	public static void addTextShadow(TextView textView) {
		textView.setShadowLayer(2, 1, 1, Color.BLACK);
	}

	/**
	 * A tab's custom view: its caption, with the icon above it when one is given. The selected tab
	 * shows in the header title colour, the others in the header subtitle colour.
	 */
	public static View setUpTabView(String caption, Drawable icon, Context context) {
		TextView tab = new TextView(context);
		tab.setText(caption);
		tab.setGravity(Gravity.CENTER);
		tab.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
		ThemeManager theme = ThemeManager.get();
		tab.setTextColor(new ColorStateList(
				new int[][]{new int[]{android.R.attr.state_selected}, new int[]{}},
				new int[]{theme.getColor(R.string.K_HEADER_TITLE_COLOR), theme.getColor(R.string.K_HEADER_SUBTITLE_COLOR)}));
		return tab;
	}

	/**
	 * Styles a list row in the content background; every caller passes -1 as the position.
	 */
	public static void listViewRow(View row, int position) {
		row.setBackgroundColor(ThemeManager.get().getColor(R.string.K_CONTENT_BG_COLOR));
	}

	/**
	 * Returns the button's row that holds the icon, which is what detail screens recolour.
	 */
	public static View addFontIconToToolBar(ToolbarView toolbar, int fontIconResource) {
		return toolbar.addIconButton(fontIconResource).getChildAt(0);
	}

	public static void hideSoftKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public static void checkBox(CheckBox checkBox) {
		CompoundButtonCompat.setButtonTintList(checkBox,
				ColorStateList.valueOf(ThemeManager.get().getColor(R.string.K_CONTENT_ICON_COLOR)));
	}
}
