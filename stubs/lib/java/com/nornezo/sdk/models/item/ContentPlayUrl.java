/*
 * Stands in for the maker's SDK bean com.nornezo.sdk.models.item.ContentPlayUrl (no registry serves it):
 * a plain Serializable bean with the members the app uses.
 */
package com.nornezo.sdk.models.item;

import java.io.Serializable;
import java.util.List;

public class ContentPlayUrl implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<PlayUrl> playUrls;

	public List<PlayUrl> getPlayUrls() {
		return playUrls;
	}

	public void setPlayUrls(List<PlayUrl> playUrls) {
		this.playUrls = playUrls;
	}
}
