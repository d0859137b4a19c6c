/*
 * Fills a photo grid with square cells and loads each cell's image with Glide, with the cell side
 * derived from the device width and the portrait column count. When a list is set, the first
 * photo's list image is fetched once and measured against one cell through sizeCheckTarget and
 * sizeCheckListener. That result sets useThumbnail, which decides for every later getView whether
 * a cell loads the thumbnail URL or the full-size URL with the thumbnail as preview. The listener,
 * or setItems itself for an empty list, then refreshes the grid and runs the optional ready
 * callback.
 */
package com.zalralor.devpackage.photos;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BaseTarget;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.target.Target;
import com.zalralor.config.ConfigManager;
import com.zalralor.devpackage.R;
import com.zalralor.helpers.PhotosHelper;
import com.zalralor.helpers.UrlUtils;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;
import com.zalralor.views.FontIcon;

import java.util.ArrayList;
import java.util.List;

public class PhotosGridAdapter extends BaseAdapter {

	public static final String TAG = PhotosGridAdapter.class.getName();
	/**
	 * Static and rewritten by the constructor, so the counts are shared by every instance and by
	 * any code reading them; the values here are only fallbacks.
	 */
	public static int NUM_COLUMNS_HORIZONTAL = 5;
	public static int NUM_COLUMNS_VERTICAL = 3;
	public static int HORIZONTAL_SPACING = Utils.pix(6);
	public static int VERTICAL_SPACING = Utils.pix(6);
	
	private Activity activity;
	private Runnable photosReadyCallback;
	private List<DataRow> photos = new ArrayList<DataRow>();
	private PhotosHelper helper;
	/**
	 * Captured once at construction; a later rotation does not change the cell width computed from
	 * it.
	 */
	private int displayWidth = Utils.getDeviceWidth();
	private boolean useThumbnail = true;
	
	public PhotosGridAdapter(Activity activity, PhotosHelper helper) {
		this.activity = activity;
		this.helper = helper;
		DataRow gridSize = ConfigManager.get().getData(R.string.K_PHOTO_GRID_SIZE);
		
		if(gridSize != null) {
			// The device height serves as the landscape width, so horizontalCount is how many
			// configured-width columns fit sideways; a count of 0 keeps the existing value.
			int horizontalCount = pixelColumnCount(
					Utils.getDeviceHeight(), 
					Utils.pix(gridSize.getInt(R.string.K_WIDTH)));
			
			int verticalCount = pixelColumnCount(
					Utils.getDeviceWidth(), 
					Utils.pix(gridSize.getInt(R.string.K_WIDTH)));
			
			NUM_COLUMNS_HORIZONTAL = (horizontalCount > 0) ? horizontalCount : NUM_COLUMNS_HORIZONTAL;
			NUM_COLUMNS_VERTICAL = (verticalCount > 0) ? verticalCount : NUM_COLUMNS_VERTICAL;
		}
	}
	
	
	/**
	 * Integer division drops partial columns, for example 1080 / 400 = 2; columnSize must not be
	 * 0.
	 */
	private int pixelColumnCount(int displayWidth, int columnSize) {
		return displayWidth / columnSize;
	}

	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Views are recycled: a holder is built only for a freshly inflated cell and is read back
		// from the view tag afterwards.
		if(convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.grid_photos, parent, false);
			ImageView image = (ImageView)convertView.findViewById(R.id.category_image);
			FontIcon icon = (FontIcon)convertView.findViewById(R.id.lock_icon);
			
			ViewHolder holder = new ViewHolder(image, icon);
			convertView.setTag(holder);
		} 
		
		DataRow photo = photos.get(position);
		ViewHolder holder = (ViewHolder)convertView.getTag();
		ViewGroup.LayoutParams layoutParams = holder.image.getLayoutParams();
		int imageWidth = getImageWidth();
		layoutParams.width = imageWidth;
		layoutParams.height = imageWidth;
		holder.image.setLayoutParams(layoutParams);
		
		String thumbnailUrl = photo.getValue(R.string.K_THUMBNAIL);
		String fullsizeUrl = photo.getValue(R.string.K_FULLSIZE);
		
		String loadWhichUrl;
		DrawableRequestBuilder<String> thumbnailReqBuilder = null;
		
		if(useThumbnail){ 			// Smooth and fast
			loadWhichUrl = thumbnailUrl;
		} else { 					// Slower
			loadWhichUrl = fullsizeUrl;
			thumbnailReqBuilder = Glide.with(activity)
		    		.load(thumbnailUrl)
				    .centerCrop()
				    .crossFade()
				    .skipMemoryCache(true)
				    .diskCacheStrategy( DiskCacheStrategy.SOURCE );
		}
		
		// Cancels any request still bound to a recycled ImageView, so an older photo cannot land
		// in the reused cell.
		Glide.clear(holder.image);
	    Glide.with(activity)
	    		.load(loadWhichUrl)
			    .centerCrop()
			    .skipMemoryCache(true)
			    .diskCacheStrategy( DiskCacheStrategy.SOURCE )
			    .dontAnimate()
			    .thumbnail(thumbnailReqBuilder)
			    .into(holder.image);
		
		// The lock icon is hidden explicitly because a recycled cell keeps the previous photo's
		// visibility.
		if(helper.isLocked(photo)) {
			holder.icon.setVisibility(View.VISIBLE);
		} else {
			holder.icon.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	
	private int getImageWidth() {
		// A fixed 20 pixels is subtracted for each gap between portrait columns and the rest is
		// split evenly; for example, width 1080 with 3 columns gives (1080 - 40) / 3 = 346.
		int horizontalSpacingTotal = (NUM_COLUMNS_VERTICAL - 1) * 20;
		int remainingWidth = displayWidth - horizontalSpacingTotal;
		int widthPerColumn = remainingWidth / NUM_COLUMNS_VERTICAL;
		
		return widthPerColumn;
	}


	@Override
	public int getCount() {
		return photos.size();
	}


	@Override
	public Object getItem(int position) {
		// Positions at or past the end give null instead of throwing.
		return (position < photos.size()) ? photos.get(position) : null;
	}


	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public void setPhotosFinishedCallback(Runnable callback) {
		photosReadyCallback = callback;
	}

	/**
	 * The items are copied into the adapter's own list, so later changes to the caller's list are
	 * not seen. With items, the grid is refreshed only when the size check reports back; with null
	 * or an empty list it is refreshed at once.
	 */
	public void setItems(List<DataRow> photos) {
		this.photos.clear();
		if(photos != null) {
			this.photos.addAll(photos);
		}
		
		if(photos != null && photos.size() > 0) {
			String thumbnail = UrlUtils.getListImageUrl(photos.get(0));
			checkThumbnailSize(thumbnail);
		} else {
			runPhotosReadyCallback();
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Both caches are skipped, so every check fetches the image again. Its size is requested
	 * through sizeCheckTarget.
	 */
	private void checkThumbnailSize(String thumbnailUrl) {
		Glide.with(activity)
	       .load(thumbnailUrl)
	       .dontTransform()
	       .crossFade()
	       .skipMemoryCache(true)
	       .diskCacheStrategy( DiskCacheStrategy.NONE )
	       .listener(sizeCheckListener)
	       .into(sizeCheckTarget);
	}

	// Only reports the grid cell size to Glide so the first thumbnail
	// can be measured; the loaded resource itself is not used.
	private final BaseTarget sizeCheckTarget = new BaseTarget() {
		@Override
		public void getSize(SizeReadyCallback cb) {
			int imageWidth = getImageWidth();
			cb.onSizeReady(imageWidth, imageWidth);
		}

		@Override
		public void onResourceReady(Object resource, GlideAnimation glideAnimation) {
			// This class is not loading the resource, so this is just here to
			// fulfill implementation requirements
		}
	};
	
	private final RequestListener sizeCheckListener = new RequestListener<String, GlideDrawable>() {
        @Override
        public boolean onException(Exception exception, String uri, Target<GlideDrawable> target, boolean isFirstResource) {
        	// A failed check switches to full-size loading; returning false leaves the failure to
        	// Glide's normal handling.
        	useThumbnail = false;
        	notifyDataSetChanged();
        	runPhotosReadyCallback();
        	return false;
        }

        @Override
        public boolean onResourceReady(GlideDrawable resource, String uri, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
           // Example: a 346 pixel cell and a 300 x 400 image fail on width, so cells load
           // full-size images from then on.
           int width = resource.getIntrinsicWidth();
           int height = resource.getIntrinsicHeight();
           int thumbSize = getImageWidth();
           
           if( width < thumbSize
        		|| height < thumbSize ) {
        	   useThumbnail = false;	// Use fullsize image if the thumbnail is smaller than a grid cell
           }
           
           notifyDataSetChanged();
           runPhotosReadyCallback();
           // Returning true tells Glide the listener has handled the resource, so sizeCheckTarget
           // does not receive it.
           return true;
        }
    };
	
	private void runPhotosReadyCallback() {
		if(photosReadyCallback != null) {
			photosReadyCallback.run();
		}
	}

	/**
	 * Caches the two child views that are looked up once per inflated cell.
	 */
	private class ViewHolder {
		ImageView image;
		FontIcon icon;
		
		public ViewHolder(ImageView image, FontIcon icon) {
			this.image = image;
			this.icon = icon;
		}
	}
}
