/*
 * Serializable list item with the same fields as ListAmuseDO, again with abstract mapped to desc
 * and class mapped to clas. Here updatetime is a String that starts as null rather than a long,
 * and the episodes arrive as a list of SDK AssetDramaItem objects instead of strings.
 */
package com.nornezo.xinjiang.model;

import com.google.gson.annotations.SerializedName;
import com.nornezo.sdk.models.item.AssetDramaItem;

import java.io.Serializable;
import java.util.List;

public class ListAmuseDO2 implements Serializable {

	public String uptime = "";
	public String column_url = "";
	public String logo = "";
	public String live_url = "";
	public String live_name = "";
	@SerializedName(value = "abstract")
	public String desc = "";
	/**
	 * The -1 default keeps a missing key apart from an explicit 0 after Gson parsing.
	 */
	public int is_drama = -1;
	public String type = "";
	public String title = "";
	public String url = "";
	public int id = 0;
	public String name = "";
	public String pic = "";
	public String intropic = "";
	public String updatetime;
	public String serialize = "";

	public String info = "";
	public int playtime = 0;

	@SerializedName(value = "class")
	public String clas = "";
	public int drama = 0;
	public List<AssetDramaItem> dramadatas;

	/**
	 * Builds the same text as ListAmuseDO, header included, so log lines from the two classes look
	 * alike; clas, drama and dramadatas are left out.
	 */
	@Override
	public String toString() {
		return "ListAmuseDO{" + "uptime='" + uptime + '\'' + ", column_url='"
				+ column_url + '\'' + ", logo='" + logo + '\'' + ", live_url='"
				+ live_url + '\'' + ", live_name='" + live_name + '\''
				+ ", desc='" + desc + '\'' + ", is_drama=" + is_drama
				+ ", type='" + type + '\'' + ", title='" + title + '\''
				+ ", url='" + url + '\'' + ", id=" + id + ", name='" + name
				+ '\'' + ", pic='" + pic + '\'' + ", intropic='" + intropic
				+ '\'' + ", updatetime=" + updatetime + ", serialize='"
				+ serialize + '\'' + ", info='" + info + '\'' + ", playtime="
				+ playtime + '}';
	}

}
