/*
 * Plain stand-in for the maker's platform class com.nornezo.platform.bean.SysInfo (no registry
 * serves it): the device's software release version, which this host does not have, so a fixed name.
 */
package com.nornezo.platform.bean;

public class SysInfo {

	public static String sw_rel_ver = "1.0";
}
