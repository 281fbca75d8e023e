/*
 * Two-string holder for one coverflow item, a poster and an ap value.
 */
package com.nornezo.xinjiang.model;

public class CoverflowDO {
	public String poster = "";
	public String ap = "";
}
