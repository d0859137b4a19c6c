/*
 * Builds the info-window view for a location marker from the same balloon layout, keeping title,
 * snippet and icon views found once in the constructor. setData loads the row's icon URL into the
 * icon and shows the marker's window again when it arrives, then fills or hides the text from the
 * marker's own title and snippet. Unlike the user balloon, it takes the inflater from the context
 * passed in and sets no click listener.
 */
package com.zalralor.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.google.android.gms.maps.model.Marker;
import com.zalralor.app_66696.R;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;

public class LocationsBalloonOverlayView extends FrameLayout {
	
	private LinearLayout layout;
	
	private TextView title;
	
	private TextView snippet;
	
	private ImageView icon;
	
	public static final String TAG = LocationsBalloonOverlayView.class.getName();

	public LocationsBalloonOverlayView(Context context, int balloonBottomOffset) {
		super(context);
		
		setPadding(10, 0, 10, balloonBottomOffset);
		
		layout = new LinearLayout(context);
		layout.setVisibility(VISIBLE);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With layout as the root, inflate returns layout itself, so v is searched for the
		// balloon's child views.
		View v = inflater.inflate(R.layout.map_balloon_overlay, layout);
		
		title = (TextView) v.findViewById(R.id.balloon_item_title);
		snippet = (TextView) v.findViewById(R.id.balloon_item_snippet);
		icon = (ImageView) v.findViewById(R.id.avatar);

		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.NO_GRAVITY;
		addView(layout, params);
	}

	public void setData(final Marker item, DataRow dataRow) {
		layout.setVisibility(VISIBLE);	
		final String iconUrl = dataRow.getValue(R.string.K_ICON_IMGURL);
		// A URL of "0" counts as no icon, the same as an empty one. In both cases the icon is
		// GONE, so the balloon shrinks to its text.
		if(!Utils.isEmpty(iconUrl) && !iconUrl.equals("0")){
			icon.setVisibility(View.VISIBLE);
			Glide.with(layout.getContext())
					.load(iconUrl)
					.asBitmap()
					.centerCrop()
					.skipMemoryCache(false)
					.diskCacheStrategy(DiskCacheStrategy.ALL)
					.into(new BitmapImageViewTarget(icon){
						// The info window is a still snapshot, so re-showing it once the bitmap
						// arrives redraws the balloon with the icon.
						@Override protected void setResource(Bitmap resource) {
							super.setResource(resource);
							item.showInfoWindow();
						}
					});
		}else{
			icon.setVisibility(View.GONE);
		}
		if(!Utils.isEmpty(item.getTitle())){
			title.setVisibility(View.VISIBLE);
			title.setText(item.getTitle());
		}else{
			title.setVisibility(View.GONE);
		}
		
		if(!Utils.isEmpty(item.getSnippet())){
			snippet.setVisibility(View.VISIBLE);
			snippet.setText(item.getSnippet());
		}else{
			snippet.setVisibility(View.GONE);
		}
	}

}
