package com.zalralor.helpers;

import android.widget.Toast;

/**
 * Toasts on the application context.
 */
public class MoroToast {

	public static void makeText(int res, int duration) {
		Toast.makeText(App.get(), res, duration).show();
	}

	/**
	 * The id tells toasts of the same text apart for the caller; the text and duration are shown as
	 * with makeText(res, duration).
	 */
	public static void makeText(int res, int duration, int id) {
		makeText(res, duration);
	}
}
