/*
 * Posts this device's id to the app's starts endpoint. The URL and form fields are built on the
 * calling thread, and the POST runs on a new thread, so execute returns at once. The answer is
 * discarded; HttpClient only logs failures.
 */
package com.zalralor.devpackage.startup;

import android.os.Handler;

import com.zalralor.config.ConfigHelper;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.ThreadFactory;
import com.zalralor.helpers.UrlUtils;
import com.zalralor.helpers.Utils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * Records this start of the app at the backend, off the main thread.
 */
public class RecordLoginTask {

	public static final String TAG = RecordLoginTask.class.getName();
	private Handler handler;

	public RecordLoginTask(Handler handler) {
		this.handler = handler;
	}

	public void execute() {
		// For example: server URL + "/apps/" + appId + "/starts".
		final String url = Strings.build(UrlUtils.getServerUrl(), "/apps/", ConfigHelper.getAppId(), "/starts");
		final List<NameValuePair> params = new ArrayList<>();
		// HttpClient sends a null value as an empty field.
		params.add(new BasicNameValuePair("device_id", Utils.getDeviceId()));
		ThreadFactory.newThread(new Runnable() {
			public void run() {
				// The returned bytes are ignored.
				HttpClient.get().postRequestGetBytes(url, params);
			}
		}, Strings.build(TAG, "->", "execute()")).start();
	}
}
