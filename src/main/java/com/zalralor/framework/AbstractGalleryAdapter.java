/*
 * Holds the rows that a gallery shows, the scale type for the image views that subclasses create,
 * and a current view that callers set and read. Rows are replaced as a whole through setItems, and
 * each position doubles as its id.
 */
package com.zalralor.framework;

import android.widget.BaseAdapter;
import android.widget.ImageView;

import android.view.View;

import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the adapters that show rows as gallery images; subclasses make the views.
 */
public abstract class AbstractGalleryAdapter extends BaseAdapter {

	protected List<DataRow> items = new ArrayList<>();
	/**
	 * Defaults to CENTER_CROP. setScaleType does not notify the adapter, so a change applies only
	 * to views made afterwards.
	 */
	protected ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER_CROP;
	/**
	 * Only the set and get methods touch this; the adapter itself never updates it.
	 */
	private View currentView;

	public void setScaleType(ImageView.ScaleType scaleType) {
		this.scaleType = scaleType;
	}

	public void setItems(List<DataRow> items) {
		// Copies the list, so later edits to the caller's list do not reach the adapter; notifying
		// redraws the gallery.
		this.items = new ArrayList<>(items);
		notifyDataSetChanged();
	}

	public View getCurrentView() {
		return currentView;
	}

	public void setCurrentView(View currentView) {
		this.currentView = currentView;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they do not stay with a row across setItems.
		return position;
	}
}
