/*
 * Asks the content service for items related to params "id", which is URL-encoded into the path,
 * and returns the datas list of the Gson-decoded RelatedListDO.
 */
package com.nornezo.xinjiang.request.builder;

import android.os.Handler;

import com.google.gson.Gson;
import com.nornezo.xinjiang.model.RelatedListDO;

import java.util.Map;

/** Contents related to param "id" (what 50/51, obj List<Content>). */
public class RelatedBuild extends BaseBuild {

	public RelatedBuild(Handler handler) {
		super(handler, 50, 51);
	}

	@Override
	public String getUrl(Map<String, Object> params) {
		return CONTENT_URL + "related/id/" + encode(params.get("id"));
	}

	@Override
	protected Object parse(String response) throws Exception {
		RelatedListDO related = new Gson().fromJson(response, RelatedListDO.class);
		// An empty reply decodes to null, and a null datas also ends as a failure with what 51.
		return related == null ? null : related.datas;
	}
}
