/*
 * Stands in for the maker's SDK bean com.nornezo.sdk.models.item.FilterItem (no registry serves it):
 * a plain Serializable bean with the members the app uses.
 */
package com.nornezo.sdk.models.item;

import java.io.Serializable;

public class FilterItem implements Serializable {

	private static final long serialVersionUID = 1L;

	public String key;
	public String url;
}
