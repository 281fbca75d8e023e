/*
 * Stands in for the maker's SDK bean com.nornezo.sdk.models.item.FilterInfo (no registry serves it):
 * a plain Serializable bean with the members the app uses.
 */
package com.nornezo.sdk.models.item;

import java.io.Serializable;
import java.util.List;

public class FilterInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public List<FilterItem> year;
	public List<FilterItem> area;
	public List<FilterItem> type;
}
