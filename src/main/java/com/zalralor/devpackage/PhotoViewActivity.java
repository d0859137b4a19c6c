package com.zalralor.devpackage;

import android.os.Bundle;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zalralor.framework.BaseActivity;

/**
 * An item's image, whole, under a toolbar with the item's title.
 */
public class PhotoViewActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_view);
		configToolBar(title);
		Glide.with(this).load(extras.getString("thumbnail")).into((ImageView) findViewById(R.id.photo_iv));
	}
}
