/*
 * Posts the request map as UTF-8 JSON on a background thread. The parsed reply map goes to the
 * callback on the main thread, together with the servlet name. post turns every outcome, including
 * network errors and unreadable replies, into a non-null map, so the callback should check
 * returnCode.
 */
package com.ralvomex.meifei.internet;

import android.content.Context;
import android.os.AsyncTask;

import com.ralvomex.meifei.common.GJsonUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * 把请求的键值对以 JSON 发给服务器 &lt;server&gt;/Animated/&lt;servletName&gt;, 返回的 JSON 交给 WhenAsyncTaskFinished
 */
public class CommonAsyncTask extends AsyncTask<Void, Void, Map> {
	private Map requestMap;
	private WhenAsyncTaskFinished whenAsyncTaskFinished;
	private String servletName;

	public CommonAsyncTask(Map requestMap, Context context, WhenAsyncTaskFinished whenAsyncTaskFinished,
			String servletName) {
		this.requestMap = requestMap;
		this.whenAsyncTaskFinished = whenAsyncTaskFinished;
		this.servletName = servletName;
	}

	/** 服务器地址: 系统属性 meifei.server */
	public static String getServer() {
		// A built-in default is used unless the meifei.server system property is set. Image
		// addresses in CommonUtils use the same base.
		return System.getProperty("meifei.server", "http://www.app-server.example");
	}

	@Override
	protected Map doInBackground(Void... params) {
		return post(getServer() + "/Animated/" + servletName, "application/json; charset=UTF-8",
				GJsonUtils.objectToJson(requestMap).getBytes(java.nio.charset.StandardCharsets.UTF_8));
	}

	@Override
	protected void onPostExecute(Map resMap) {
		whenAsyncTaskFinished.whenAsyncTaskFinished(resMap, servletName);
	}

	static Map post(String url, String contentType, byte[] body) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", contentType);
			OutputStream out = connection.getOutputStream();
			out.write(body);
			out.close();
			// Statuses of 400 and above are read from the error stream so that a JSON error body
			// still reaches the caller. That stream may be null, which the loop checks.
			InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream()
					: connection.getErrorStream();
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; in != null && (n = in.read(buffer)) > 0;) {
				answer.write(buffer, 0, n);
			}
			Map resMap = GJsonUtils.jsonToMap(answer.toString("UTF-8"));
			// An empty body parses to null, which is reported as a failure carrying the status,
			// for example HTTP 500.
			if (resMap != null) {
				return resMap;
			}
			return failure("HTTP " + connection.getResponseCode());
		} catch (IOException | RuntimeException e) {
			return failure(e.toString());
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	static Map failure(String message) {
		Map resMap = new HashMap();
		// 9999 marks failures produced on the device, and returnMsg holds the status or exception
		// text.
		resMap.put("returnCode", "9999");
		resMap.put("returnMsg", message);
		return resMap;
	}
}
