/*
 * Entity for the tb_download_store table via xUtils @Table, one stored download with picture,
 * name, ids, URL, type and episode. Every field starts non-null, so rows built without setting a
 * value still carry empty strings or 0.
 */
package com.nornezo.xinjiang.model;

import com.lidroid.xutils.db.annotation.Table;

@Table(name = "tb_download_store")
public class DownloadStoreDO {
	public String pic = "";
	public String name = "";
	public int id = 0;
	public String cid = "";
	public String url = "";
	public String type = "";
	public String episode = "";

	/**
	 * Lists every field in declaration order, for logging.
	 */
	@Override
	public String toString() {
		return "DownloadStoreDO{" +
				"pic='" + pic + '\'' +
				", name='" + name + '\'' +
				", id=" + id +
				", cid='" + cid + '\'' +
				", url='" + url + '\'' +
				", type='" + type + '\'' +
				", episode='" + episode + '\'' +
				'}';
	}
}
