/*
 * Static helpers for text checks, connectivity, screen metrics and the device id, all reading
 * through the application context from App.get().
 */
package com.zalralor.helpers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.UUID;

public class Utils {

	public static boolean isEmpty(String s) {
		// Whitespace-only text counts as empty, as null does.
		return s == null || s.trim().length() == 0;
	}

	public static boolean isNumeric(String s) {
		// The whole string must be ASCII digits, so "" and "-5" both give false.
		return s != null && s.matches("\\d+");
	}

	public static boolean isNetworkUp() {
		ConnectivityManager cm = (ConnectivityManager) App.get().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// With no active network the info is null, which reads as down.
		return info != null && info.isConnected();
	}

	/**
	 * Converts dp to pixels for this device.
	 */
	public static int pix(int dp) {
		// E.g. at density 1.5, 3 dp gives 4.5, which rounds to 5 pixels.
		return Math.round(dp * App.get().getResources().getDisplayMetrics().density);
	}

	public static int getDeviceWidth() {
		return App.get().getResources().getDisplayMetrics().widthPixels;
	}

	public static int getDeviceHeight() {
		return App.get().getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * This device's id at the backend: made once and kept in the settings.
	 */
	public static String getDeviceId() {
		PreferenceManager prefMan = PreferenceManager.get();
		String deviceId = prefMan.getString("device_id");
		// A blank stored id counts as missing, so a new random UUID replaces it and is saved.
		if (isEmpty(deviceId)) {
			deviceId = UUID.randomUUID().toString();
			prefMan.setString("device_id", deviceId);
		}
		return deviceId;
	}
}
