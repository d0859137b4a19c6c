package com.zalralor.helpers;

import com.zalralor.devpackage.R;
import com.zalralor.models.DataRow;

public class UrlUtils {

	/**
	 * The backend address: the "server_url" setting when set, else the bundled one. Every backend
	 * call starts from here.
	 */
	public static String getServerUrl() {
		String url = PreferenceManager.get().getString("server_url");
		return Utils.isEmpty(url) ? App.get().getString(R.string.server_url) : url;
	}

	/**
	 * The image a list shows for a row: its thumbnail, or the full-size image when it has none.
	 */
	public static String getListImageUrl(DataRow row) {
		String thumbnail = row.getValue(R.string.K_THUMBNAIL);
		return Utils.isEmpty(thumbnail) ? row.getValue(R.string.K_FULLSIZE) : thumbnail;
	}
}
