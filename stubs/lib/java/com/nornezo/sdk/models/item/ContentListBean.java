/*
 * Stands in for the maker's SDK bean com.nornezo.sdk.models.item.ContentListBean (no registry
 * serves it): one page of contents; the list is never null and is an ArrayList (callers put it
 * into Bundles as Serializable).
 */
package com.nornezo.sdk.models.item;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ContentListBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<Content> contentList = new ArrayList<Content>();

	public List<Content> getContentList() {
		return contentList;
	}

	public void setContentList(List<Content> contentList) {
		this.contentList = contentList == null ? new ArrayList<Content>() : contentList;
	}
}
