/*
 * Serializable detail record for one title, read by Gson. Credits, area, type, hits, description,
 * episodes, play URL, bitrate, pictures and related data are kept as strings, and the episode
 * names also come as a list. A second group of fields holds an asset id, a cid, a bitrate and a
 * list of SDK PlayUrlInfo play URLs.
 */
package com.nornezo.xinjiang.model;

import com.google.gson.annotations.SerializedName;
import com.nornezo.sdk.models.item.PlayUrlInfo;

import java.io.Serializable;
import java.util.List;

public class RDJJDO implements Serializable {
	public String name = "";
	public String director = "";
	public String actor = "";
	public String area = "";
	/**
	 * JSON key class becomes classtype, since class is a reserved word.
	 */
	@SerializedName(value = "class")
	public String classtype = "";
	public String type = "";
	public String hits = "";
	/**
	 * JSON key abstract maps onto desc for the same reason.
	 */
	@SerializedName(value = "abstract")
	public String desc = "";
	public String dramadata = "";
	/**
	 * Episode data comes both as the string above and as this list; the list is null until set.
	 */
	public List<String> dramslist = null;
	public String playurl = "";
	public String bitrate = "";
	public String intropic = "";
	public String pic = "";
	public String related = "";
	public int index = 0;
	public String timestamp = "";

	/**
	 * Unlike the fields above, these four start as null, so toString shows null for them until
	 * they are filled.
	 */
	public String vod_assetid;
	public String vod_cid;
	public String vod_bitrate;
	public List<PlayUrlInfo> vods;

	/**
	 * Prints all twenty-one fields in declaration order; the lists print through their own
	 * toString.
	 */
	@Override
	public String toString() {
		return "RDJJDO{" +
				"name='" + name + '\'' +
				", director='" + director + '\'' +
				", actor='" + actor + '\'' +
				", area='" + area + '\'' +
				", classtype='" + classtype + '\'' +
				", type='" + type + '\'' +
				", hits='" + hits + '\'' +
				", desc='" + desc + '\'' +
				", dramadata='" + dramadata + '\'' +
				", dramslist=" + dramslist +
				", playurl='" + playurl + '\'' +
				", bitrate='" + bitrate + '\'' +
				", intropic='" + intropic + '\'' +
				", pic='" + pic + '\'' +
				", related='" + related + '\'' +
				", index=" + index +
				", timestamp='" + timestamp + '\'' +
				", vod_assetid='" + vod_assetid + '\'' +
				", vod_cid='" + vod_cid + '\'' +
				", vod_bitrate='" + vod_bitrate + '\'' +
				", vods=" + vods +
				'}';
	}
}
