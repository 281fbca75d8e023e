/*
 * Working replacement for Cling's org.teleal.cling.support.model.Res (no registry serves Cling 1.x):
 * a DIDL resource, its URI (value) and protocolInfo.
 */
package org.teleal.cling.support.model;

public class Res {

	private ProtocolInfo protocolInfo;
	private String value;

	public ProtocolInfo getProtocolInfo() {
		return protocolInfo;
	}

	public void setProtocolInfo(ProtocolInfo protocolInfo) {
		this.protocolInfo = protocolInfo;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
