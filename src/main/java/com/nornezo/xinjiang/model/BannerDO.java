/*
 * Plain data holder for one banner entry: its size, an int type code, HTML or image content, a
 * target URL and a click URL. The two tracking fields stay as raw Gson JSON trees and are null
 * until something sets them.
 */
package com.nornezo.xinjiang.model;

import com.google.gson.JsonElement;

public class BannerDO {
	public int width = 0;
	public int height = 0;
	public int type = 0;
	public String html = "";
	public String img = "";
	public String url = "";
	public String clickUrl = "";
	public JsonElement track = null;
	public JsonElement imp = null;
}
