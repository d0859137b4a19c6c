package com.zalralor.useractions;

import android.app.Activity;
import android.view.View;

import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.Strings;

/**
 * Toggles the item's favourite, kept in the settings under favortie_<controller>_<guid> (the key the
 * detail screens read), and reports the new state.
 */
public class OnFavoriteClickListener implements View.OnClickListener {

	private final String key;
	private final OnUserActionFavorite callback;

	public OnFavoriteClickListener(Activity activity, String guid, String controller, OnUserActionFavorite callback) {
		this.key = Strings.build("favortie", "_", controller, "_", guid);
		this.callback = callback;
	}

	@Override
	public void onClick(View v) {
		PreferenceManager prefMan = PreferenceManager.get();
		boolean isFavorite = !prefMan.getBoolean(key);
		prefMan.setBoolean(key, isFavorite);
		callback.onFavoriteSuccess(isFavorite);
	}
}
