package com.inthecheesefactory.thecheeselibrary.fragment.support.v4.app.bus;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;

/**
 * Stand-in for the StatedFragment library (not served by a registry): an Otto bus that hands
 * activity results on to the fragments registered with it.
 */
public class ActivityResultBus extends Bus {

	private static ActivityResultBus instance;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public static synchronized ActivityResultBus getInstance() {
		if (instance == null) {
			instance = new ActivityResultBus();
		}
		return instance;
	}

	/**
	 * Posts on the main thread once the current work is done, so a fragment that registers while
	 * its screen comes back still gets the event.
	 */
	public void postQueue(final Object event) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				post(event);
			}
		});
	}
}
