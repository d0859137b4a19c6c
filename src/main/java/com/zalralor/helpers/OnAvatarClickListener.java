/*
 * Click listener that opens ProfileActivity for one user, passing the device id and nickname given
 * at construction as the "device_id" and "nickname" extras.
 */
package com.zalralor.helpers;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.zalralor.devpackage.ProfileActivity;

/**
 * Opens the profile of the user whose avatar was tapped.
 */
public class OnAvatarClickListener implements View.OnClickListener {

	private final Activity activity;
	private final String deviceId;
	private final String nickname;

	public OnAvatarClickListener(Activity a, String deviceId, String nickname) {
		this.activity = a;
		this.deviceId = deviceId;
		this.nickname = nickname;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(activity, ProfileActivity.class);
		intent.putExtra("device_id", deviceId);
		intent.putExtra("nickname", nickname);
		// Started from the stored activity rather than from the clicked view's context.
		activity.startActivity(intent);
	}
}
