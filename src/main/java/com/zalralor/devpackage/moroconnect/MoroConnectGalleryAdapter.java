/*
 * Each gallery cell is an ImageView that fills the cell, scaled by the base adapter's scaleType.
 * Glide loads the app's loader image into it from the matching entry in items.
 */
package com.zalralor.devpackage.moroconnect;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zalralor.devpackage.R;
import com.zalralor.framework.AbstractGalleryAdapter;

/**
 * Shows each Moro Connect app as its loader image.
 */
public class MoroConnectGalleryAdapter extends AbstractGalleryAdapter {

	private Activity activity;

	public MoroConnectGalleryAdapter(Activity activity) {
		this.activity = activity;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// The recycled view is reused only when it is an ImageView; otherwise a new one is
		// created.
		ImageView image = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(activity);
		image.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		image.setScaleType(scaleType);
		// Glide replaces whatever image a reused view still shows.
		Glide.with(activity).load(items.get(position).getValue(R.string.K_LOADER_IMG)).into(image);
		return image;
	}
}
