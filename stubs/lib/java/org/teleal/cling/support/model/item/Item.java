/*
 * Working replacement for Cling's org.teleal.cling.support.model.item.Item (no registry serves
 * Cling 1.x): a DIDL item with id, parent id, title, UPnP class and resources.
 */
package org.teleal.cling.support.model.item;

import java.util.ArrayList;
import java.util.List;

import org.teleal.cling.support.model.Res;

public class Item {

	private String id;
	private String parentID;
	private String title;
	private final String upnpClass;
	private final List<Res> resources = new ArrayList<Res>();

	protected Item(String upnpClass) {
		this.upnpClass = upnpClass;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getParentID() {
		return parentID;
	}

	public void setParentID(String parentID) {
		this.parentID = parentID;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUpnpClass() {
		return upnpClass;
	}

	public List<Res> getResources() {
		return resources;
	}

	public void addResource(Res res) {
		resources.add(res);
	}

	/** The first resource, or null when the item has none. */
	public Res getFirstResource() {
		return resources.isEmpty() ? null : resources.get(0);
	}
}
