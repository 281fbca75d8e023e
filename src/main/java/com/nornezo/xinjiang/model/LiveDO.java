/*
 * One live category with its id, name and URL, holding the channels that belong to it.
 */
package com.nornezo.xinjiang.model;

import java.util.List;

public class LiveDO {

	public String livetype_id = "";
	public String livetype_name = "";
	public String url = "";
	/**
	 * Null until filled in, so code reading it must check for null before iterating.
	 */
	public List<LiveChannelDO> channelList = null;

	/**
	 * Nests each channel's own toString through the list's; prints null when channelList was never
	 * set.
	 */
	@Override
	public String toString() {
		return "LiveDO{" +
				"livetype_id='" + livetype_id + '\'' +
				", livetype_name='" + livetype_name + '\'' +
				", url='" + url + '\'' +
				", channelList=" + channelList +
				'}';
	}
}
