/*
 * Stands in for the maker's SDK bean com.nornezo.sdk.models.item.Schedule (no registry serves it):
 * a plain Serializable bean with the members the app uses.
 */
package com.nornezo.sdk.models.item;

import java.io.Serializable;

public class Schedule implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String start_time;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getStart_time() {
		return start_time;
	}

	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}
}
