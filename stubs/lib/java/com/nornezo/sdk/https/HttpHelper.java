/*
 * Working replacement for the maker's SDK helper com.nornezo.sdk.https.HttpHelper (no registry
 * serves it): request beans go out as JSON bodies and replies come back through Gson.
 */
package com.nornezo.sdk.https;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

public class HttpHelper {

	private static final String TAG = "HttpHelper";

	/** The request bean as a UTF-8 JSON body. */
	public static HttpEntity createRequest(Object reqBean) {
		StringEntity entity = new StringEntity(new Gson().toJson(reqBean), "UTF-8");
		entity.setContentType("application/json");
		return entity;
	}

	/**
	 * The reply body read by Gson as type, or null when it is not such JSON. With log the body is
	 * written to the log.
	 */
	public static Object parseContent(Context context, byte[] body, Type type, boolean log) {
		try {
			String json = new String(body, "UTF-8");
			if (log) {
				Log.i(TAG, json);
			}
			return new Gson().fromJson(json, type);
		} catch (UnsupportedEncodingException e) {
			return null;
		} catch (JsonParseException e) {
			Log.e(TAG, "parseContent: " + e);
			return null;
		}
	}
}
