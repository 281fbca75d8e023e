/*
 * Serializable holder for one category entry: a position index, a display name, two int icon ids
 * plus an icon URL, an id string and display-mode codes. copy() lets callers get an independent
 * instance they can change without touching the original.
 */
package com.nornezo.xinjiang.model;

import java.io.Serializable;

public class CategoryDO implements Serializable {

	public int index = 0;
	public String name = "";
	public int iconId = 0;
	public int iconId_y = 0;
	public String icon_url;
	public String cid;
	public String type_name;
	public int show_type;
	public int show_list_type;

	/**
	 * Assigns all nine fields to a fresh instance; string references are shared, which is harmless
	 * because String is immutable, and later assignments on either object do not affect the other.
	 */
	public CategoryDO copy() {
		CategoryDO categoryDO = new CategoryDO();
		categoryDO.index = index;
		categoryDO.name = name;
		categoryDO.iconId = iconId;
		categoryDO.iconId_y = iconId_y;
		categoryDO.cid = cid;
		categoryDO.type_name = type_name;
		categoryDO.show_type = show_type;
		categoryDO.show_list_type = show_list_type;
		categoryDO.icon_url = icon_url;
		return categoryDO;
	}

	/**
	 * Reports only name, the two icon ids and cid; index, icon_url, type_name and the show codes
	 * are left out of log output.
	 */
	@Override
	public String toString() {
		return "CategoryDO{" +
				"name='" + name + '\'' +
				", iconId=" + iconId +
				", iconId_y=" + iconId_y +
				", cid='" + cid + '\'' +
				'}';
	}
}
