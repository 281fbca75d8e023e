/*
 * Serializable detail for one live channel: the same fields as LiveChannelDO, plus a schedule and
 * a timestamp.
 */
package com.nornezo.xinjiang.model;

import java.io.Serializable;
import java.util.List;

public class LiveDetailDO implements Serializable {
	public String id = "";
	public String name = "";
	public String desc = "";
	public String url = "";
	public String p2p = "";
	public String logo = "";
	/**
	 * Schedule as a list of lists of LiveForeshowDO entries, each inner list one group of
	 * programs; null until set.
	 */
	public List<List<LiveForeshowDO>> list = null;
	public String timestamp = "";
}
