/*
 * Builds the info-window view for a user's map marker by inflating the shared balloon layout into
 * a LinearLayout held inside this FrameLayout. The constructor inflates once and keeps the title,
 * snippet and avatar views. setData refills those views for each marker and hides empty text
 * fields. When the row has a profile image, the loaded bitmap goes into the avatar, the marker's
 * window is shown again, and tapping the avatar gets a listener built from the row's device id and
 * nickname.
 */
package com.zalralor.map;

import android.app.Activity;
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
import com.zalralor.helpers.App;
import com.zalralor.helpers.OnAvatarClickListener;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;

public class BalloonOverlayView extends FrameLayout {
	
	private LinearLayout layout;
	
	private TextView title;
	
	private TextView snippet;
	
	private Activity activity;
	
	private ImageView avatar;
	
	public static final String TAG = BalloonOverlayView.class.getName();

	public BalloonOverlayView(Activity activity, int balloonBottomOffset) {
		super(activity);
		
		this.activity = activity;
		
		setPadding(10, 0, 10, balloonBottomOffset);
		
		layout = new LinearLayout(activity);
		layout.setVisibility(VISIBLE);

		// The inflater comes from the application object rather than the activity passed in.
		// Because layout is given as the root, inflate attaches the balloon to it and returns
		// layout itself, so v is searched for the child views.
		LayoutInflater inflater = (LayoutInflater) App.get().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.map_balloon_overlay, layout);
		
		title = (TextView) v.findViewById(R.id.balloon_item_title);
		snippet = (TextView) v.findViewById(R.id.balloon_item_snippet);
		avatar = (ImageView) v.findViewById(R.id.avatar);

		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.NO_GRAVITY;
		addView(layout, params);
	}

	/**
	 * Title and snippet come from the marker itself, not the row. The row only supplies the image
	 * URL and the listener's values, so both arguments must be non-null.
	 */
	public void setData(final Marker item, final DataRow data){
		layout.setVisibility(VISIBLE);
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
		
		String img = data.getValue(R.string.K_PROFILE_IMAGE);
		if(!Utils.isEmpty(img)){
			Glide.with(activity)
					.load(img)
					.asBitmap()
					.centerCrop()
					.skipMemoryCache(false)
					.diskCacheStrategy(DiskCacheStrategy.ALL)
					.into(new BitmapImageViewTarget(avatar){
						// A map info window is drawn once as a still image, so the window is shown
						// again after the bitmap arrives to redraw it with the avatar.
						@Override protected void setResource(Bitmap resource) {
							super.setResource(resource);
							item.showInfoWindow();
						}
					});
			
			avatar.setOnClickListener(new OnAvatarClickListener(
					activity, 
					data.getValue(R.string.K_DEVICE_ID), 
					data.getValue(R.string.K_NICKNAME) 
				));
		} else {
			// A reused balloon drops the previous row's avatar and profile link.
			Glide.clear(avatar);
			avatar.setOnClickListener(null);
		}

	}

}
