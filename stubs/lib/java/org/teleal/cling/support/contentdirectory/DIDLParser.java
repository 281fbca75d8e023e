/*
 * Working replacement for Cling's org.teleal.cling.support.contentdirectory.DIDLParser (no registry
 * serves Cling 1.x): generate writes DIDL-Lite XML, as sent to a renderer in SetAVTransportURI's
 * CurrentURIMetaData.
 */
package org.teleal.cling.support.contentdirectory;

import org.teleal.cling.support.model.DIDLContent;
import org.teleal.cling.support.model.Res;
import org.teleal.cling.support.model.item.Item;

public class DIDLParser {

	public String generate(DIDLContent content) throws Exception {
		StringBuilder sb = new StringBuilder();
		sb.append("<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\"")
				.append(" xmlns:dc=\"http://purl.org/dc/elements/1.1/\"")
				.append(" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\">");
		for (Item item : content.getItems()) {
			if (item.getId() == null || item.getParentID() == null || item.getTitle() == null) {
				throw new Exception("DIDL item needs an id, a parent id and a title");
			}
			sb.append("<item id=\"").append(escape(item.getId())).append("\" parentID=\"")
					.append(escape(item.getParentID())).append("\" restricted=\"1\">");
			sb.append("<dc:title>").append(escape(item.getTitle())).append("</dc:title>");
			sb.append("<upnp:class>").append(item.getUpnpClass()).append("</upnp:class>");
			for (Res res : item.getResources()) {
				sb.append("<res");
				if (res.getProtocolInfo() != null) {
					sb.append(" protocolInfo=\"").append(escape(res.getProtocolInfo().toString())).append("\"");
				}
				sb.append(">").append(res.getValue() == null ? "" : escape(res.getValue())).append("</res>");
			}
			sb.append("</item>");
		}
		sb.append("</DIDL-Lite>");
		return sb.toString();
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
