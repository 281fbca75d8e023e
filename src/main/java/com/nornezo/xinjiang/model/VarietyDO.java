/*
 * Serializable variety-show record; the episode data is one sonlist string, and the other fields
 * are a name, type text, director, host name, hits, weekly play time and a description. Here desc
 * has no Gson key rename, unlike DSJDO and RDJJDO.
 */
package com.nornezo.xinjiang.model;

import java.io.Serializable;

public class VarietyDO implements Serializable {

	public String sonlist = "";
	public String name = "";
	public String typestr = "";
	public String director = "";
	public String livename = "";
	public String hit = "";
	public String playweek = "";
	public String desc = "";

	/**
	 * Prints all eight fields in declaration order.
	 */
	@Override
	public String toString() {
		return "VarietyDO{" +
				"sonlist='" + sonlist + '\'' +
				", name='" + name + '\'' +
				", typestr='" + typestr + '\'' +
				", director='" + director + '\'' +
				", livename='" + livename + '\'' +
				", hit='" + hit + '\'' +
				", playweek='" + playweek + '\'' +
				", desc='" + desc + '\'' +
				'}';
	}
}
