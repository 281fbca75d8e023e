/*
 * Stands in for the maker's SDK bean com.nornezo.sdk.models.item.ClientUpdateMessage (no registry serves it):
 * a plain Serializable bean with the members the app uses.
 */
package com.nornezo.sdk.models.item;

import java.io.Serializable;

public class ClientUpdateMessage implements Serializable {

	private static final long serialVersionUID = 1L;

	private String version;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
