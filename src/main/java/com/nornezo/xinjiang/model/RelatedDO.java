/*
 * Serializable related title: int id, two pictures, a name and info text.
 */
package com.nornezo.xinjiang.model;

import java.io.Serializable;

public class RelatedDO implements Serializable {

	public int id = 0;
	public String pic = "";
	public String intropic = "";
	public String name = "";
	public String info = "";

	/**
	 * Prints all five fields in declaration order.
	 */
	@Override
	public String toString() {
		return "RelatedDO{" +
				"id=" + id +
				", pic='" + pic + '\'' +
				", intropic='" + intropic + '\'' +
				", name='" + name + '\'' +
				", info='" + info + '\'' +
				'}';
	}
}
