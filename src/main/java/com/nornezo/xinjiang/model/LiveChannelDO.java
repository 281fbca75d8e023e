/*
 * Serializable record for one live channel: id, name, description, a stream URL, a p2p value and a
 * logo, all strings starting empty.
 */
package com.nornezo.xinjiang.model;

import java.io.Serializable;

public class LiveChannelDO implements Serializable {
	public String id = "";
	public String name = "";
	public String desc = "";
	public String url = "";
	public String p2p = "";
	public String logo = "";

	/**
	 * Prints all six fields in declaration order.
	 */
	@Override
	public String toString() {
		return "LiveChannelDO{" +
				"id='" + id + '\'' +
				", name='" + name + '\'' +
				", desc='" + desc + '\'' +
				", url='" + url + '\'' +
				", p2p='" + p2p + '\'' +
				", logo='" + logo + '\'' +
				'}';
	}
}
