/*
 * Fetches the episode list at the address in params "url" and returns its episode groups as
 * decoded.
 */
package com.nornezo.xinjiang.request.builder;

import android.os.Handler;

import com.google.gson.Gson;
import com.nornezo.xinjiang.model.SonObjectListDO;

import java.util.Map;

/** The episodes behind param "url" (a sonlist), in groups (what 54/55, obj List<List<SonListDO>>). */
public class SonListBuild extends BaseBuild {

	public SonListBuild(Handler handler) {
		super(handler, 54, 55);
	}

	@Override
	public String getUrl(Map<String, Object> params) {
		return String.valueOf(params.get("url"));
	}

	@Override
	protected Object parse(String response) throws Exception {
		SonObjectListDO sons = new Gson().fromJson(response, SonObjectListDO.class);
		// An empty first group also counts as a failure: datas [[]] posts what 55, while [[a],[]]
		// succeeds.
		return sons == null || sons.datas == null || sons.datas.isEmpty() || sons.datas.get(0).isEmpty()
				? null : sons.datas;
	}
}
