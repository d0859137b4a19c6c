package com.zalralor.useractions;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.L;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.ThreadFactory;
import com.zalralor.helpers.UrlUtils;
import com.zalralor.helpers.Utils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The item's likes at the backend: getLikesCount() reads the count and whether this device likes
 * it, a click likes or unlikes. Both run off the main thread and report on it.
 */
public class OnLikeClickListener implements View.OnClickListener {

	public static final String TAG = OnLikeClickListener.class.getName();

	private final String url;
	private final OnUserActionLiked callback;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private volatile boolean liked;

	public OnLikeClickListener(Activity activity, String guid, String controller, OnUserActionLiked callback) {
		this.url = Strings.build(UrlUtils.getServerUrl(), "/likes/", controller, "/", guid);
		this.callback = callback;
	}

	public void getLikesCount() {
		request(null);
	}

	@Override
	public void onClick(View v) {
		List<NameValuePair> params = new ArrayList<>();
		params.add(new BasicNameValuePair("device_id", Utils.getDeviceId()));
		params.add(new BasicNameValuePair("like", String.valueOf(!liked)));
		request(params);
	}

	/**
	 * A GET of the likes when params is null, else a POST of them.
	 */
	private void request(final List<NameValuePair> params) {
		ThreadFactory.newThread(new Runnable() {
			@Override
			public void run() {
				byte[] bytes = (params == null)
						? HttpClient.get().getRequestGetBytes(Strings.build(url, "?device_id=", Utils.getDeviceId()))
						: HttpClient.get().postRequestGetBytes(url, params);
				// HttpClient has logged a failed call; the shown likes stay as they are.
				if (bytes == null) {
					return;
				}
				try {
					JSONObject json = new JSONObject(new String(bytes, "UTF-8"));
					final int count = json.getInt("count");
					final boolean isLiked = json.getBoolean("liked");
					liked = isLiked;
					handler.post(new Runnable() {
						@Override
						public void run() {
							callback.onLikedSuccess(count, isLiked);
						}
					});
				} catch (Exception e) {
					L.e(TAG, url, e);
				}
			}
		}, "likes").start();
	}
}
