/*
 * Working replacement for Cling's org.teleal.common.util.MimeType (no registry serves Cling 1.x):
 * only the wildcard type (the no-argument one), the one the app uses.
 */
package org.teleal.common.util;

public class MimeType {

	@Override
	public String toString() {
		return "*/*";
	}
}
