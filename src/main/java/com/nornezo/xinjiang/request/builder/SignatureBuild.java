/*
 * Fetches the ad signature from a fixed address, ignoring params, and yields the aid field.
 */
package com.nornezo.xinjiang.request.builder;

import android.os.Handler;

import org.json.JSONObject;

import java.util.Map;

/** The ad id for this app (what 70/71, obj the aid String). */
public class SignatureBuild extends BaseBuild {

	public SignatureBuild(Handler handler) {
		super(handler, 70, 71);
	}

	@Override
	public String getUrl(Map<String, Object> params) {
		return "http://ad.example/api/signature";
	}

	@Override
	protected Object parse(String response) throws Exception {
		JSONObject json = new JSONObject(response);
		// Only code 0 succeeds, and a missing code reads as -1 and fails. With code 0 but no aid,
		// the result is the empty string, which still counts as success.
		return json.optInt("code", -1) == 0 ? json.optString("aid") : null;
	}
}
