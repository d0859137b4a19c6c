/*
 * Wraps one parsed JSON configuration in a process-wide instance. ConfigHelper replaces it through
 * load(), and ThemeManager reads it through getThemeColor(). Each getter reads its key with
 * org.json's opt methods, so a missing key yields false or the empty string instead of throwing.
 */
package com.zalralor.config;

import com.zalralor.helpers.App;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.UrlUtils;
import com.zalralor.models.DataRow;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Answers questions about the loaded app configuration. get() is null until one is loaded.
 */
public class ConfigManager {

	private static ConfigManager instance;
	private final JSONObject config;

	private ConfigManager(JSONObject config) {
		this.config = config;
	}

	/**
	 * Package-private. A JSON syntax error throws before instance is assigned, so the
	 * configuration loaded earlier stays in place.
	 */
	static void load(String json) throws JSONException {
		instance = new ConfigManager(new JSONObject(json));
	}

	public static ConfigManager get() {
		return instance;
	}

	public static void nullify() {
		instance = null;
	}

	public boolean isCore() {
		return config.optBoolean("core");
	}

	public boolean isBeaconsInSpaceEnabled() {
		return config.optBoolean("beacons_enabled");
	}

	public String getBeaconsInSpaceApiKey() {
		return config.optString("beacons_key");
	}

	public boolean isSharingFeatureEnabled() {
		return config.optBoolean("sharing_enabled");
	}

	public boolean isCommentFeatureEnabled() {
		return config.optBoolean("comments_enabled");
	}

	/**
	 * Built from the server url and the category id alone; the configuration is not read.
	 */
	public String getMusicUrl(String categoryId) {
		return Strings.build(UrlUtils.getServerUrl(), "/music/", categoryId);
	}

	/**
	 * The configuration's object under the key that keyRes names, or null when it has none.
	 */
	public DataRow getData(int keyRes) {
		JSONObject data = config.optJSONObject(App.get().getString(keyRes));
		return data == null ? null : new DataRow(data);
	}

	public String getDisclaimer() {
		return config.optString("disclaimer");
	}

	public String getRequiredVersion() {
		return config.optString("min_version");
	}

	public String getStoreUrl() {
		return config.optString("store_url");
	}

	public List<DataRow> getSections() {
		List<DataRow> sections = new ArrayList<>();
		JSONArray array = config.optJSONArray("sections");
		// A missing or non-array "sections" value leaves the loop at once, so the caller gets an
		// empty list, never null.
		for (int i = 0; array != null && i < array.length(); i++) {
			sections.add(new DataRow(array.optJSONObject(i)));
		}
		return sections;
	}

	String getThemeColor(String key) {
		JSONObject theme = config.optJSONObject("theme");
		// The null fallback makes an absent key return null instead of "", which ThemeManager then
		// treats as unset.
		return theme == null ? null : theme.optString(key, null);
	}
}
