package com.beaconsinspace.android.beacon.detector;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the beacon SDK (a device service that can't be had here): records the key it was
 * configured with and detects nothing.
 */
public class BISDetector {

	private static String apiKey;

	public static void configure(String key, Context context, Object delegate) {
		apiKey = key;
		Log.i("BISDetector", "configured with key " + key);
	}
}
