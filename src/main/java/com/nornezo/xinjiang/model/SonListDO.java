/*
 * Serializable per-episode record of strings, with a downloaded flag that starts false.
 */
package com.nornezo.xinjiang.model;

import java.io.Serializable;

public class SonListDO implements Serializable {

	/** 视频名称 */
	public String name = "";
	/** 视频海报 */
	public String pic = "";
	/** 视频id */
	public String id = "";
	/** 视频时长 */
	public String ym = "";
	/** 在线地址 */
	public String info = "";
	/** 下载状态 */
	public boolean isDownloaded = false;
}
