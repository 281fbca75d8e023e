/*
 * Working replacement for Cling's org.teleal.cling.support.model.ProtocolInfo (no registry serves
 * Cling 1.x): the UPnP protocolInfo of a resource, "http-get:*:<mime type>:*".
 */
package org.teleal.cling.support.model;

import org.teleal.common.util.MimeType;

public class ProtocolInfo {

	private final String protocol = "http-get";
	private final String network = "*";
	private final String contentFormat;
	private final String additionalInfo = "*";

	public ProtocolInfo(MimeType contentFormatMimeType) {
		this.contentFormat = contentFormatMimeType.toString();
	}

	@Override
	public String toString() {
		return protocol + ":" + network + ":" + contentFormat + ":" + additionalInfo;
	}
}
