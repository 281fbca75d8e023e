/*
 * Stands in for xUtils 2.x com.lidroid.xutils.http.HttpHandler (not served by any registry): the
 * handle HttpUtils.download returns; cancel() closes the request's connection and no callback follows.
 */
package com.lidroid.xutils.http;

import java.net.HttpURLConnection;

public class HttpHandler<T> {
	private boolean cancelled = false;
	private HttpURLConnection conn = null;

	public synchronized void cancel() {
		cancelled = true;
		if (conn != null) {
			conn.disconnect();
		}
	}

	public synchronized boolean isCancelled() {
		return cancelled;
	}

	/** HttpUtils: the connection cancel() closes; false when the request was cancelled already. */
	public synchronized boolean attach(HttpURLConnection connection) {
		conn = connection;
		return !cancelled;
	}
}
