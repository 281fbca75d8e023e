/*
 * Working replacement for the maker's SDK client com.nornezo.sdk.https.HttpDataClient (no registry
 * serves it): posts through loopj's AsyncHttpClient, going through the proxy named by the
 * http.proxyHost/http.proxyPort system properties when they are set, and cancels a context's
 * requests.
 */
package com.nornezo.sdk.https;

import org.apache.http.HttpEntity;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

public class HttpDataClient {

	private static final AsyncHttpClient client = new AsyncHttpClient();

	/**
	 * Posts entity to url; the reply goes to handler on the thread that created it. With isJson the
	 * request says Content-Type application/json, otherwise the entity's own type is sent.
	 */
	public static void post(String url, Context context, HttpEntity entity, AsyncHttpResponseHandler handler,
			boolean isJson) {
		String proxyHost = System.getProperty("http.proxyHost");
		if (proxyHost != null && proxyHost.length() > 0) {
			client.setProxy(proxyHost, Integer.getInteger("http.proxyPort", 80).intValue());
		}
		client.post(context, url, entity, isJson ? "application/json" : null, handler);
	}

	/** Cancels every request that was posted with this context, running or waiting. */
	public static void cancel(Context context) {
		client.cancelRequests(context, true);
	}
}
