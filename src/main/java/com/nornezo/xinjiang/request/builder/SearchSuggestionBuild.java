/*
 * Requests suggestions for the URL-encoded keyword and decodes the reply as a JSON object of named
 * lists.
 */
package com.nornezo.xinjiang.request.builder;

import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nornezo.xinjiang.model.ListAmuseDO;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Suggestions for param "keyword" (what 18/19, obj Map of topAllList, tvList, filmList,
 * cartoonList, varietyList, otherList to List<ListAmuseDO>).
 */
public class SearchSuggestionBuild extends BaseBuild {

	public SearchSuggestionBuild(Handler handler) {
		super(handler, 18, 19);
	}

	@Override
	public String getUrl(Map<String, Object> params) {
		return CONTENT_URL + "suggest?keyword=" + encode(params.get("keyword"));
	}

	@Override
	protected Object parse(String response) throws Exception {
		// The TypeToken keeps the generic element type, so Gson builds ListAmuseDO objects instead
		// of plain maps.
		Map<String, List<ListAmuseDO>> lists = new Gson().fromJson(response,
				new TypeToken<Map<String, List<ListAmuseDO>>>() {}.getType());
		// The lists are copied into a HashMap of String to Object. An empty JSON object still
		// succeeds, with an empty map.
		return lists == null ? null : new HashMap<String, Object>(lists);
	}
}
