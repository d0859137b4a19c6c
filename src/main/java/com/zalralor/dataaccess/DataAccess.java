/*
 * A background thread checks the url-keyed cache, or else downloads the bytes and parses them for
 * the given section. It stores the model, then calls onDataReady or onDataError on the listener
 * from that same thread. Only the music section parses; any other section ends in onDataError.
 */
package com.zalralor.dataaccess;

import com.zalralor.constants.AppSections;
import com.zalralor.devpackage.music.MusicModel;
import com.zalralor.framework.BaseActivity;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.ThreadFactory;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads a section's data from the backend off the main thread and hands the parsed model to the
 * screen that asked. Parsed models are kept by url until clearCache().
 */
public class DataAccess {

	public static final String TAG = DataAccess.class.getName();
	private static final Map<String, Object> cache = new HashMap<>();

	public static DataAccess newInstance() {
		return new DataAccess();
	}

	public static void clearCache() {
		synchronized (cache) {
			cache.clear();
		}
	}

	public void getData(final String url, final String section, final BaseActivity listener) {
		ThreadFactory.newThread(new Runnable() {
			@Override
			public void run() {
				try {
					Object model;
					// The lock covers only the map access, so two requests for the same uncached
					// url can both download; the later put wins.
					synchronized (cache) {
						model = cache.get(url);
					}
					if (model == null) {
						model = parse(HttpClient.get().getRequestGetBytes(url), section);
						synchronized (cache) {
							cache.put(url, model);
						}
					}
					// Runs on the worker thread, not the main thread, so the listener has to post
					// any view work itself.
					listener.onDataReady(model);
				} catch (Exception e) {
					listener.onDataError(e);
				}
			}
		}, TAG).start();
	}

	private Object parse(byte[] bytes, String section) throws Exception {
		if (bytes == null) {
			throw new Exception("No data");
		}
		JSONObject json = new JSONObject(new String(bytes, "UTF-8"));
		if (AppSections.MUSIC.equals(section)) {
			MusicModel model = new MusicModel(json);
			// A music answer with zero rows counts as an error, and because it throws before the
			// put, it is not cached.
			if (model.getData().isEmpty()) {
				throw new Exception("Zero Records");
			}
			return model;
		}
		throw new Exception("Unknown section " + section);
	}
}
