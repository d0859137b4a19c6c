package com.zalralor.models;

import com.zalralor.helpers.App;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;

/**
 * One item of backend data: its fields by key name. Two rows are the same item when their guids
 * match, or, without a guid, when they hold the same fields.
 */
public class DataRow implements Serializable {

	private final HashMap<String, String> values = new HashMap<>();

	public DataRow() {
	}

	/**
	 * Takes the object's plain fields; nested objects and arrays are kept as their JSON text.
	 */
	public DataRow(JSONObject json) {
		Iterator<String> keys = json.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			values.put(key, json.isNull(key) ? null : json.opt(key).toString());
		}
	}

	public String getValue(int keyRes) {
		return getValue(App.get().getString(keyRes));
	}

	public String getValue(String key) {
		return values.get(key);
	}

	public void setValue(String key, String value) {
		values.put(key, value);
	}

	/**
	 * 0 when the value is missing or not a number.
	 */
	public int getInt(int keyRes) {
		try {
			return Integer.parseInt(getValue(keyRes).trim());
		} catch (Exception e) {
			return 0;
		}
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof DataRow)) {
			return false;
		}
		String guid = values.get("guid");
		return guid != null ? guid.equals(((DataRow) o).getValue("guid")) : values.equals(((DataRow) o).values);
	}

	@Override
	public int hashCode() {
		String guid = values.get("guid");
		return guid != null ? guid.hashCode() : values.hashCode();
	}
}
