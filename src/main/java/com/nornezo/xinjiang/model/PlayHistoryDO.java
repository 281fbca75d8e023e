/*
 * Entity for the tb_play_history table via xUtils @Table. It records what was played, with folder
 * name and code, episode, a date string, and long values for current position, duration and time.
 */
package com.nornezo.xinjiang.model;

import com.lidroid.xutils.db.annotation.Table;

@Table(name = "tb_play_history")
public class PlayHistoryDO {
	public String pic = "";
	public String name = "";
	public int id = 0;
	public String cid = "";
	public String folder_name = "";
	public String folder_code = "";
	public String type = "";
	public String episode = "";
	public String date_time = "";
	public long current_time = 0l;
	public long duration = 0l;
	public String pid = "";
	public long time = 0l;
}
