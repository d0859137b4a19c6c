/*
 * Makes GET and form POST calls through HttpURLConnection, with 15-second connect and read
 * timeouts. Both calls go through request, which returns the body bytes for a 2xx answer and null
 * for anything else, logging instead of throwing. The single shared instance keeps no per-call
 * state.
 */
package com.zalralor.helpers;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.List;

/**
 * Plain HTTP calls to the backend. Failed calls return null.
 */
public class HttpClient {

	public static final String TAG = HttpClient.class.getName();
	/**
	 * Milliseconds, used for both the connect and read timeouts.
	 */
	private static final int TIMEOUT = 15000;
	private static HttpClient instance;

	/**
	 * Synchronized so that concurrent first calls still create only one instance.
	 */
	public static synchronized HttpClient get() {
		if (instance == null) {
			instance = new HttpClient();
		}
		return instance;
	}

	public URLConnection makeUrlConnection(String url) {
		try {
			URLConnection connection = new URL(url).openConnection();
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			return connection;
		} catch (Exception e) {
			L.e(TAG, url, e);
			// When this is null, request fails on its first use of the connection; the catch there
			// turns that into null.
			return null;
		}
	}

	public byte[] getRequestGetBytes(String url) {
		return request(url, null);
	}

	public byte[] postRequestGetBytes(String url, List<NameValuePair> params) {
		StringBuilder body = new StringBuilder();
		try {
			// Example: ("device_id", "a b") encodes to "device_id=a+b"; pairs are joined with '&'.
			for (NameValuePair pair : params) {
				if (body.length() > 0) {
					body.append('&');
				}
				body.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
						.append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
			}
		} catch (Exception e) {
			L.e(TAG, url, e);
			// Failing to encode a pair aborts the call before any request is made.
			return null;
		}
		return request(url, body.toString());
	}

	/**
	 * GET when body is null, else a form POST. Answers other than 2xx give null.
	 */
	private byte[] request(String url, String body) {
		HttpURLConnection connection = null;
		try {
			// A non-HTTP URL fails this cast, and the failure is caught and returned as null.
			connection = (HttpURLConnection) makeUrlConnection(url);
			if (body != null) {
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				// The body is written and the stream closed before the response code is read.
				OutputStream out = connection.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			// Sends the request if it has not been sent yet and reads the status line.
			int code = connection.getResponseCode();
			// For example, 204 passes and yields an empty array, while 304 or 404 yield null.
			if (code < 200 || code > 299) {
				L.e(TAG, Strings.build(url, " answered ", String.valueOf(code)));
				return null;
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int count;
			// Reads 4 KB at a time until end of stream.
			while ((count = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, count);
			}
			in.close();
			return bytes.toByteArray();
		} catch (Exception e) {
			L.e(TAG, url, e);
			return null;
		} finally {
			if (connection != null) {
				// Runs on every path, including early returns and exceptions.
				connection.disconnect();
			}
		}
	}
}
