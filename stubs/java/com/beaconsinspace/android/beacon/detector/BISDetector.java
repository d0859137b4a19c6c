package com.beaconsinspace.android.beacon.detector;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the beacon SDK (a device service that can't be had here): logs the key it was
 * configured with and detects nothing.
 */
public class BISDetector {

	public static void configure(String key, Context context, Object delegate) {
		Log.i("BISDetector", "configured with key " + key);
	}
}
