/*
 * Stands in for the maker's SDK bean com.nornezo.sdk.models.item.PlayUrl (no registry serves it):
 * a plain Serializable bean with the members the app uses.
 */
package com.nornezo.sdk.models.item;

import java.io.Serializable;

public class PlayUrl implements Serializable {

	private static final long serialVersionUID = 1L;

	private String url;
	private String downurl;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getDownurl() {
		return downurl;
	}

	public void setDownurl(String downurl) {
		this.downurl = downurl;
	}
}
