package com.nornezo.xinjiang.request.builder;

import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

/** The latest episode of each series in param "ids" ("a,b"), in that order (what 64/65, obj List<String>). */
public class SynchronizeBuild extends BaseBuild {

	public SynchronizeBuild(Handler handler) {
		super(handler, 64, 65);
	}

	@Override
	public String getUrl(Map<String, Object> params) {
		return CONTENT_URL + "synchronize?ids=" + encode(params.get("ids"));
	}

	@Override
	protected Object parse(String response) throws Exception {
		return new Gson().fromJson(response, new TypeToken<java.util.List<String>>() {}.getType());
	}
}
