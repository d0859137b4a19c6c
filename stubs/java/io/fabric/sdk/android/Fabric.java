package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the crash-reporting SDK (a service that can't be had here): logs the kits that the
 * app starts and reports nothing.
 */
public class Fabric {

	public static void with(Context context, Kit... started) {
		Log.i("Fabric", "started " + started.length + " kit(s)");
	}
}
