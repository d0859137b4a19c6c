/*
 * A LinearLayout that shows a title, a description and a checkbox. It inflates its layout, has the
 * generated binder fill the three fields, and styles them with ThemeManager colors and fixed text
 * sizes. It also applies the title, description and initial checked state from XML attributes.
 * Checkbox changes reach onCheckedChanged through the binder and are passed to an optional
 * listener.
 */
package com.zalralor.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;

import com.zalralor.config.ThemeManager;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.yalantis.ucrop.R;

public class TwoLinesCheckBoxView extends LinearLayout
{

	/**
	 * Null until setCheckChangeListener is called; while null, checkbox changes are ignored.
	 */
	private OnCheckChangedListener mListener;

	@BindView (com.zalralor.app_66696.R.id.text_title)
	TextView mTextViewTitle;

	@BindView (com.zalralor.app_66696.R.id.text_description)
	TextView mTextViewDescription;

	@BindView (R.id.checkbox)
	CheckBox mCheckBoxView;

	public TwoLinesCheckBoxView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Both constructors take attrs because initViews reads the view's text and checked state
		// from them.
		initViews(context, attrs);
	}

	public TwoLinesCheckBoxView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context, attrs);
	}

	/**
	 * Get view widgets from {@link com.zalralor.app_66696.R.layout#view_two_lines_checkbox} and set default properties
	 *
	 * @param context current context
	 * @param attrs   extra attributes to finish configuring the view. {@link com.zalralor.devpackage.R.styleable#TwoLinesCheckBoxView}
	 */
	private void initViews(Context context, AttributeSet attrs) {
		// Obtained before the try so the finally block can always recycle it.
		TypedArray attributes = context.getTheme().obtainStyledAttributes(attrs, com.zalralor.devpackage.R.styleable.TwoLinesCheckBoxView, 0, 0);

		try {
			LayoutInflater inflater = LayoutInflater.from(context);

			// With attachToRoot true, the inflated children are added to this layout and the
			// returned view is this layout itself.
			View view = inflater.inflate(com.zalralor.app_66696.R.layout.view_two_lines_checkbox, this, true);

			// Must run before the field accesses below, which would otherwise hit null fields.
			ButterKnife.bind(this, view);

			view.setBackgroundColor(ThemeManager.get().getColor(com.zalralor.app_66696.R.string.K_CONTENT_BG_COLOR));

			mTextViewTitle.setTextSize(16);
			mTextViewTitle.setTextColor(ThemeManager.get().getColor(com.zalralor.app_66696.R.string.K_CONTENT_TITLE_COLOR));
			String title = attributes.getString(com.zalralor.devpackage.R.styleable.TwoLinesCheckBoxView_tlcTitle);
			// An empty result from Utils.isEmpty, including a missing attribute, shows an empty
			// string rather than null text.
			mTextViewTitle.setText(Utils.isEmpty(title) ? "" : title);

			mTextViewDescription.setTextSize(12);
			mTextViewDescription.setTextColor(ThemeManager.get().getColor(com.zalralor.app_66696.R.string.K_CONTENT_TEXT_ADDITIONAL_COLOR));
			String description = attributes.getString(com.zalralor.devpackage.R.styleable.TwoLinesCheckBoxView_tlcDescription);
			mTextViewDescription.setText(Utils.isEmpty(description) ? "" : description);

			ViewBuilder.checkBox(mCheckBoxView);
			// Defaults to false when the attribute is not set in XML.
			boolean defaultValueSelected = attributes.getBoolean(com.zalralor.devpackage.R.styleable.TwoLinesCheckBoxView_tlcChecked, false);
			// The binder's listener is already attached, so true fires onCheckedChanged. mListener
			// is still null during construction, so nothing is forwarded.
			mCheckBoxView.setChecked(defaultValueSelected);
		} finally {
			// Runs even if inflating or binding throws, so the TypedArray is always returned.
			attributes.recycle();
		}
	}

	/**
	 * Provide a callback to notify an activity or fragment when checkbox value has changed
	 *
	 * @param listener the listener that will be running
	 */
	public void setCheckChangeListener(OnCheckChangedListener listener) {
		// Replaces any earlier listener; passing null stops forwarding.
		mListener = listener;
	}

	/**
	 * Called by the binder's listener on the checkbox for every state change, including
	 * programmatic setChecked calls.
	 */
	@OnCheckedChanged(R.id.checkbox)
	void onCheckedChanged(boolean isChecked) {
		if(null != mListener) {
			mListener.onCheckChanged(isChecked);
		}
	}

	public interface OnCheckChangedListener
	{
		void onCheckChanged(boolean isChecked);
	}
}
