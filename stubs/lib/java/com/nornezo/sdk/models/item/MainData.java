/*
 * Stands in for the maker's SDK bean com.nornezo.sdk.models.item.MainData (not served by any
 * registry): one section of the home list, its type ("banner", "guonei", "dsj", ...) and contents.
 */
package com.nornezo.sdk.models.item;

import java.io.Serializable;
import java.util.List;

public class MainData implements Serializable {

	private String type;
	private List<Content> contentList;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public List<Content> getContentList() {
		return contentList;
	}

	public void setContentList(List<Content> contentList) {
		this.contentList = contentList;
	}
}
