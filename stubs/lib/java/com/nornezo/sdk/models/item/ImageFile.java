/*
 * Stands in for the maker's SDK bean com.nornezo.sdk.models.item.ImageFile (no registry serves it):
 * a plain Serializable bean with the members the app uses.
 */
package com.nornezo.sdk.models.item;

import java.io.Serializable;

public class ImageFile implements Serializable {

	private static final long serialVersionUID = 1L;

	private String url;
	private String type;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
