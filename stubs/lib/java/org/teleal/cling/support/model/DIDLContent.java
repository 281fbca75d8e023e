/*
 * Working replacement for Cling's org.teleal.cling.support.model.DIDLContent (no registry serves
 * Cling 1.x): the items of a DIDL-Lite document.
 */
package org.teleal.cling.support.model;

import java.util.ArrayList;
import java.util.List;

import org.teleal.cling.support.model.item.Item;

public class DIDLContent {

	private final List<Item> items = new ArrayList<Item>();

	public DIDLContent addItem(Item item) {
		items.add(item);
		return this;
	}

	public List<Item> getItems() {
		return items;
	}
}
