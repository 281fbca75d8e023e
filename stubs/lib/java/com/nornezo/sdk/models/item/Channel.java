/*
 * Stands in for the maker's SDK bean com.nornezo.sdk.models.item.Channel (no registry serves it):
 * a plain Serializable bean with the members the app uses.
 */
package com.nornezo.sdk.models.item;

import java.io.Serializable;

public class Channel implements Serializable {

	private static final long serialVersionUID = 1L;

	private String play_url;

	public String getPlay_url() {
		return play_url;
	}

	public void setPlay_url(String play_url) {
		this.play_url = play_url;
	}
}
