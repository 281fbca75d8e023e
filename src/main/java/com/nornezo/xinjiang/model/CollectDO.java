/*
 * Entity for the tb_collects table through the xUtils @Table mapping, one saved collection entry.
 * It holds folder name and code, picture, name, ids, URL, type, episode and a long time value.
 */
package com.nornezo.xinjiang.model;

import com.lidroid.xutils.db.annotation.Table;

@Table(name = "tb_collects")
public class CollectDO {
	public String folder_name = "";
	public String folder_code = "";
	public String pic = "";
	public String name = "";
	public int id = 0;
	public String cid = "";
	public String pid = "";
	public String url = "";
	public String type = "";
	public String episode = "";
	public long time = 0l;
}
