package com.nornezo.xinjiang.model;

import com.lidroid.xutils.db.annotation.Table;

/**
 * Stored through xUtils in table tb_downloading: one row per download. localUrl is the folder of
 * the segments; the playlist that plays them is localUrl + ".m3u8". curr of size segments are done,
 * and process reads "下载已完成" once all are.
 */
@Table(name = "tb_downloading")
public class DownloadingDO {
	public int id = 0;
	public String cid = "";
	public String name = "";
	public String pic = "";
	public String process = "";
	public String localUrl = "";
	/** The playlist the segments come from, so a download can go on after a restart. */
	public String url = "";
	public int pause = 0;
	public int curr = 0;
	public int size = 0;
	public String episode = "";

	public String getEpisode() {
		return episode;
	}
}
