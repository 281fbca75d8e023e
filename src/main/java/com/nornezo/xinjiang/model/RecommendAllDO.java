/*
 * A named recommendation group with an English name and an item list typed as Object, so it can
 * hold entries of any kind.
 */
package com.nornezo.xinjiang.model;

import java.util.List;

public class RecommendAllDO {

	public String name = "";
	public String eName = "";
	/**
	 * Stays null until set; callers must cast each element to its real type.
	 */
	public List<Object> itemList = null;
	@Override
	public String toString() {
		return "RecommendAllDO{" +
				"name='" + name + '\'' +
				", eName='" + eName + '\'' +
				", itemList=" + itemList +
				'}';
	}
}
