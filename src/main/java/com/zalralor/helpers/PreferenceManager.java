/*
 * A lazily made singleton over one private SharedPreferences file, looked up on each call. Missing
 * strings read as null and missing booleans as false, and writes go through apply(), so they are
 * saved to disk in the background.
 */
package com.zalralor.helpers;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored settings.
 */
public class PreferenceManager {

	private static PreferenceManager instance;

	/**
	 * Synchronized so that concurrent first calls share one instance.
	 */
	public static synchronized PreferenceManager get() {
		if (instance == null) {
			instance = new PreferenceManager();
		}
		return instance;
	}

	private SharedPreferences prefs() {
		return App.get().getSharedPreferences("moro_prefs", Context.MODE_PRIVATE);
	}

	public String getString(String key) {
		return prefs().getString(key, null);
	}

	public void setString(String key, String value) {
		prefs().edit().putString(key, value).apply();
	}

	public boolean getBoolean(String key) {
		return prefs().getBoolean(key, false);
	}

	public void setBoolean(String key, boolean value) {
		prefs().edit().putBoolean(key, value).apply();
	}
}
