package com.zalralor.devpackage.moroconnect;

import com.zalralor.models.DataRow;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The apps of a Moro Connect account, from the backend's {"apps":[...]} answer.
 */
public class MoroConnectModel {

	private List<DataRow> data = new ArrayList<>();

	/**
	 * Throws when the answer is missing or is not such a list.
	 */
	public MoroConnectModel(byte[] bytes) throws Exception {
		JSONArray apps = new JSONObject(new String(bytes, "UTF-8")).getJSONArray("apps");
		for (int i = 0; i < apps.length(); i++) {
			data.add(new DataRow(apps.getJSONObject(i)));
		}
	}

	public List<DataRow> getData() {
		return data;
	}
}
