/*
 * Pairs a cid with a downloaded flag, which is false by default.
 */
package com.nornezo.xinjiang.model;

public class DownloadedDO {
	public String cid = "";
	public boolean isDownloaded = false;
}
