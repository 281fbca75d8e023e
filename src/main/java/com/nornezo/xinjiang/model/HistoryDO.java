/*
 * Three-string holder for one history entry: picture, name and time.
 */
package com.nornezo.xinjiang.model;

public class HistoryDO {
	public String pic = "";
	public String name = "";
	public String time = "";
}
