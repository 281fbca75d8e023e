/*
 * Entity for the tb_download_store_sub table via xUtils @Table. It has the same fields as
 * DownloadStoreDO plus pid, pname and an int ind, which tie one stored item to a parent entry.
 */
package com.nornezo.xinjiang.model;

import com.lidroid.xutils.db.annotation.Table;

@Table(name = "tb_download_store_sub")
public class DownloadStoreSubDO {
	public String pic = "";
	public String name = "";
	public int id = 0;
	public String cid = "";
	public String url = "";
	public String type = "";
	public String episode = "";
	public String pid = "";
	public String pname = "";
	public int ind = 0;
	/**
	 * Prints all ten fields in declaration order, including the parent fields pid and pname and
	 * ind.
	 */
	@Override
	public String toString() {
		return "DownloadStoreSubDO{" +
				"pic='" + pic + '\'' +
				", name='" + name + '\'' +
				", id=" + id +
				", cid='" + cid + '\'' +
				", url='" + url + '\'' +
				", type='" + type + '\'' +
				", episode='" + episode + '\'' +
				", pid='" + pid + '\'' +
				", pname='" + pname + '\'' +
				", ind=" + ind +
				'}';
	}
}
