/*
 * Resolves colour keys to ARGB ints: the loaded configuration's theme entry wins, then the
 * built-in DEFAULTS table, then black. Callers pass either a string resource id, which is first
 * turned into the key name, or the key itself. Factory builds drawables from the same lookup.
 */
package com.zalralor.config;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.zalralor.devpackage.R;
import com.zalralor.helpers.App;
import com.zalralor.helpers.Utils;

import java.util.HashMap;

/**
 * The app's colours: the configuration's theme, with defaults until one is loaded.
 */
public class ThemeManager {

	public static final Factory FACTORY = new Factory();
	/**
	 * Filled once in the static block, keyed by the same theme names that the configuration's
	 * "theme" object uses.
	 */
	private static final HashMap<String, String> DEFAULTS = new HashMap<>();
	private static ThemeManager instance;

	static {
		DEFAULTS.put("navigation_bar_bg_color", "#1565C0");
		DEFAULTS.put("navigation_bar_title_color", "#FFFFFF");
		DEFAULTS.put("navigation_bar_icon_color", "#FFFFFF");
		DEFAULTS.put("action_panel_icon_color", "#FFFFFF");
		DEFAULTS.put("content_bg_color", "#FFFFFF");
		DEFAULTS.put("content_title_color", "#212121");
		DEFAULTS.put("content_text_main_color", "#212121");
		DEFAULTS.put("content_text_additional_color", "#757575");
		DEFAULTS.put("content_icon_color", "#1565C0");
		DEFAULTS.put("header_title_color", "#FFFFFF");
		DEFAULTS.put("header_subtitle_color", "#E0E0E0");
		DEFAULTS.put("accent_text_color", "#FF6F00");
		DEFAULTS.put("comment_bar_divider_color", "#BDBDBD");
	}

	public static synchronized ThemeManager get() {
		if (instance == null) {
			instance = new ThemeManager();
		}
		return instance;
	}

	public int getColor(int keyRes) {
		return getColor(App.get().getString(keyRes));
	}

	/**
	 * Black for a key that neither the theme nor the defaults know.
	 */
	public int getColor(String key) {
		ConfigManager confMan = ConfigManager.get();
		String value = (confMan == null) ? null : confMan.getThemeColor(key);
		// An empty value falls through to the default just as null does, so a blank theme entry
		// cannot blank out a colour.
		if (Utils.isEmpty(value)) {
			value = DEFAULTS.get(key);
		}
		// Color.parseColor throws IllegalArgumentException on a string it cannot parse, and
		// nothing here catches it.
		return (value == null) ? Color.BLACK : Color.parseColor(value);
	}

	public static class Factory {

		/**
		 * The navigation bar colour, at 60% opacity when translucent.
		 */
		public Drawable newActionBarBackground(boolean translucent) {
			ColorDrawable drawable = new ColorDrawable(get().getColor(R.string.K_NAVIGATION_BAR_BG_COLOR));
			// Alpha runs from 0 to 255: 153 is 60% of 255, and 255 is fully opaque.
			drawable.setAlpha(translucent ? 153 : 255);
			return drawable;
		}
	}
}
