/*
 * Holder for a launch screen image, with an int stay, a long expire value, a header date and a
 * timestamp.
 */
package com.nornezo.xinjiang.model;

public class LauncherDO{

	public String img ="";
	public int stay = 0;
	public long expire = 0l;
	public String headDate = "";
	public String timestamp = "";
}
