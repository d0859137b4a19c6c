package com.inthecheesefactory.thecheeselibrary.fragment.support.v4.app;

import android.support.v4.app.Fragment;

import com.inthecheesefactory.thecheeselibrary.fragment.support.v4.app.bus.ActivityResultBus;
import com.inthecheesefactory.thecheeselibrary.fragment.support.v4.app.bus.ActivityResultEvent;
import com.squareup.otto.Subscribe;

/**
 * Stand-in for the StatedFragment library (not served by a registry): a support Fragment that gets
 * the activity results that its activity hands on through ActivityResultBus, while started.
 */
public class StatedFragment extends Fragment {

	private final Object resultSubscriber = new Object() {
		@Subscribe
		public void onActivityResultReceived(ActivityResultEvent event) {
			onActivityResult(event.getRequestCode(), event.getResultCode(), event.getData());
		}
	};

	@Override
	public void onStart() {
		super.onStart();
		ActivityResultBus.getInstance().register(resultSubscriber);
	}

	@Override
	public void onStop() {
		ActivityResultBus.getInstance().unregister(resultSubscriber);
		super.onStop();
	}
}
