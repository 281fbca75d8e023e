/*
 * Fetches the address given in params "url" and maps the Gson-decoded RDJJDO to a ContentDetail.
 * The detail carries the asset id as its code, the name, and a single image built from pic.
 */
package com.nornezo.xinjiang.request.builder;

import android.os.Handler;

import com.google.gson.Gson;
import com.nornezo.sdk.models.item.ContentDetail;
import com.nornezo.sdk.models.item.ImageFile;
import com.nornezo.xinjiang.model.RDJJDO;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The detail behind param "url" (a vodinfo RDJJDO) as a ContentDetail (what 56/57). */
public class RDJJBuild extends BaseBuild {

	public RDJJBuild(Handler handler) {
		super(handler, 56, 57);
	}

	@Override
	public String getUrl(Map<String, Object> params) {
		// String.valueOf turns a missing "url" into the text "null", not into a null URL.
		return String.valueOf(params.get("url"));
	}

	@Override
	protected Object parse(String response) throws Exception {
		RDJJDO rdjj = new Gson().fromJson(response, RDJJDO.class);
		// A reply without vod_assetid counts as a failure, so BaseBuild posts what 57.
		if (rdjj == null || rdjj.vod_assetid == null) {
			return null;
		}
		ContentDetail detail = new ContentDetail();
		detail.setCode(rdjj.vod_assetid);
		detail.setName(rdjj.name);
		ImageFile image = new ImageFile();
		image.setUrl(rdjj.pic);
		List<ImageFile> images = new ArrayList<ImageFile>();
		images.add(image);
		detail.setImageFiles(images);
		return detail;
	}
}
