package com.zalralor.helpers;

import android.app.Application;

/**
 * The application object; gives static access to the application context.
 */
public class App extends Application {

	private static App instance;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static App get() {
		return instance;
	}
}
