/*
 * Stands in for the maker's SDK bean com.nornezo.sdk.models.item.MediaFile (no registry serves it):
 * a plain Serializable bean with the members the app uses.
 */
package com.nornezo.sdk.models.item;

import java.io.Serializable;

public class MediaFile implements Serializable {

	private static final long serialVersionUID = 1L;

	private String play_length;

	public String getPlay_length() {
		return play_length;
	}

	public void setPlay_length(String play_length) {
		this.play_length = play_length;
	}
}
