/*
 * Gson-mapped detail record for one title: credits, area, type, hit count, description, episode
 * data and a play URL, all kept as strings.
 */
package com.nornezo.xinjiang.model;

import com.google.gson.annotations.SerializedName;

public class DSJDO {

	public String name = "";
	public String director = "";
	public String actor = "";
	public String area = "";
	public String type = "";
	public String hits = "";
	/**
	 * Gson reads the JSON key abstract into desc, since abstract is a Java keyword and cannot be a
	 * field name.
	 */
	@SerializedName(value = "abstract")
	public String desc = "";
	public String dramadata = "";
	public String playurl = "";
}
