/*
 * One scheduled program: a name and a start time string.
 */
package com.nornezo.xinjiang.model;

import java.io.Serializable;

public class LiveForeshowDO implements Serializable {
	public String name = "";
	public String starttime = "";
}
