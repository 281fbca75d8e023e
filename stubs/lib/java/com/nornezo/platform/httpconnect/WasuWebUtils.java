/*
 * Working replacement for the maker's platform class com.nornezo.platform.httpconnect.WasuWebUtils
 * (no registry serves it): POSTs over HttpURLConnection (which goes through the http.proxyHost/Port
 * setting by itself), does not follow redirects, and keeps the last reply's code, length and
 * Location for the caller, which handles a 302 itself.
 */
package com.nornezo.platform.httpconnect;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class WasuWebUtils {

	private static HttpURLConnection connection;
	private static Integer responseCode;
	private static long contentLength = -1;
	private static String location;

	/**
	 * POSTs params (form-encoded, may be null) to url and returns the reply body, also for a
	 * redirect; null when the request fails or the server answers with an error.
	 */
	public static synchronized InputStream doPostReturnAsStream(String url, Map<String, String> params,
			int connectTimeout, int readTimeout) throws IOException {
		release();
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		connection = conn;
		conn.setInstanceFollowRedirects(false);
		conn.setConnectTimeout(connectTimeout);
		conn.setReadTimeout(readTimeout);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		StringBuilder body = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (body.length() > 0) {
					body.append('&');
				}
				body.append(java.net.URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(java.net.URLEncoder.encode(e.getValue(), "UTF-8"));
			}
		}
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		conn.getOutputStream().write(body.toString().getBytes("UTF-8"));
		responseCode = Integer.valueOf(conn.getResponseCode());
		contentLength = conn.getContentLength();
		location = conn.getHeaderField("Location");
		if (responseCode.intValue() >= 400) {
			return null;
		}
		return conn.getInputStream();
	}

	/** Content-Length of the last reply, -1 when it named none. */
	public static long getContentLength() {
		return contentLength;
	}

	public static Integer getResponseCode() {
		return responseCode;
	}

	/** Location header of the last reply (the target of a redirect), or null. */
	public static String getLocation() {
		return location;
	}

	/** Closes the last connection. */
	public static synchronized void release() {
		if (connection != null) {
			connection.disconnect();
			connection = null;
		}
	}
}
