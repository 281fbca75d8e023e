/*
 * Serializable list item as read by Gson, covering shows, columns and live entries. Two JSON keys
 * that are Java keywords are renamed onto desc and clas. changeToAssetItem turns the item into the
 * SDK Content type and uses name when title gives no name.
 */
package com.nornezo.xinjiang.model;

import com.google.gson.annotations.SerializedName;
import com.nornezo.sdk.models.item.Content;

import java.io.Serializable;
import java.util.List;

public class ListAmuseDO implements Serializable {

	public String uptime = "";
	public String column_url = "";
	public String logo = "";
	public String live_url = "";
	public String live_name = "";
	/**
	 * JSON key abstract lands here because abstract is a reserved word in Java.
	 */
	@SerializedName(value = "abstract")
	public String desc = "";
	/**
	 * Starts at -1, not 0, so when Gson leaves the key out it stays apart from an explicit 0.
	 */
	public int is_drama = -1;
	public String type = "";
	public String title = "";
	public String url = "";
	public int id = 0;
	public String name = "";
	public String pic = "";
	public String intropic = "";
	public long updatetime = 0l;
	public List<String> dramadata = null;
	public String serialize = "";

	public String info = "";
	public int playtime = 0;

	/**
	 * JSON key class is read into clas, since class cannot be a field name.
	 */
	@SerializedName(value = "class")
	public String clas = "";
	public int drama = 0;

	/**
	 * Leaves dramadata, clas and drama out of the output.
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

	/**
	 * Copies title, desc and url into a new Content, then falls back to name if getName reports
	 * null or empty. For example, title "" and name "News" give a Content named News.
	 */
	public Content changeToAssetItem() {
		Content newItem = new Content();
		newItem.setName(this.title);
		newItem.setDescription(desc);
		newItem.setName(title);
		newItem.setUrl(url);
		if (null != intropic && intropic.length() > 0) {
		}
		// fall back to name when there is no title
		if (null == newItem.getName() || newItem.getName().length() <= 0)
			newItem.setName(name);
		return newItem;
	}

}
