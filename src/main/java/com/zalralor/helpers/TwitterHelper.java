package com.zalralor.helpers;

import android.content.Intent;

/**
 * Stand-in: Twitter sign-in is a service that can't be had here. The result of its sign-in request
 * (140) is only logged; nothing is ever signed in or granted.
 */
public class TwitterHelper {

	public static final String TAG = TwitterHelper.class.getName();

	public static void proceedTwitterOperation(int requestCode, int resultCode, Intent data) {
		L.i(TAG, Strings.build("Twitter sign-in is not available: request ", String.valueOf(requestCode),
				" result ", String.valueOf(resultCode)));
	}
}
