package com.zalralor.config;

import com.zalralor.devpackage.R;
import com.zalralor.helpers.App;
import com.zalralor.helpers.FileSystemAccessor;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.L;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.UrlUtils;
import com.zalralor.helpers.Utils;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * Loads this app's configuration: from the backend when online (saving it for offline starts),
 * else from the saved copy.
 */
public class ConfigHelper {

	public static final String TAG = ConfigHelper.class.getName();
	public static final String CONFIG_FILE = "dynamic_config";
	private static ConfigHelper instance;

	public static synchronized ConfigHelper get() {
		if (instance == null) {
			instance = new ConfigHelper();
		}
		return instance;
	}

	public static void nullify() {
		instance = null;
	}

	/**
	 * The app this build shows: in Moro Connect, the one that was picked in the gallery.
	 */
	public static String getAppId() {
		PreferenceManager prefMan = PreferenceManager.get();
		return prefMan.getBoolean("is_moro_connect")
				? prefMan.getString("moro_connect_appId") : App.get().getString(R.string.app_id);
	}

	/**
	 * Runs off the main thread. Leaves ConfigManager.get() null when no configuration can be had.
	 */
	public void initConfigModel() {
		PreferenceManager prefMan = PreferenceManager.get();
		String appId = getAppId();
		try {
			String json;
			if (Utils.isNetworkUp()) {
				byte[] bytes = HttpClient.get().getRequestGetBytes(
						Strings.build(UrlUtils.getServerUrl(), "/apps/", appId, "/config"));
				if (bytes == null) {
					return;
				}
				json = new String(bytes, StandardCharsets.UTF_8);
				ConfigManager.load(json);
				FileSystemAccessor.get().writeObjectToFile(CONFIG_FILE, json);
				prefMan.setString("certType", new JSONObject(json).optString("cert_type"));
			} else {
				ConfigManager.load((String) FileSystemAccessor.get().getReadFileToObject(CONFIG_FILE));
			}
		} catch (Exception e) {
			L.e(TAG, Strings.build("No configuration for app ", appId), e);
		}
	}
}
