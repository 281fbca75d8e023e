/*
 * Working replacement for Cling's org.teleal.common.util.MimeType (no registry serves Cling 1.x):
 * a type/subtype pair; the no-argument one is the wildcard.
 */
package org.teleal.common.util;

public class MimeType {

	private final String type;
	private final String subtype;

	public MimeType() {
		this("*", "*");
	}

	public MimeType(String type, String subtype) {
		this.type = type;
		this.subtype = subtype;
	}

	@Override
	public String toString() {
		return type + "/" + subtype;
	}
}
