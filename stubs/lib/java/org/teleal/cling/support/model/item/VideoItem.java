/*
 * Working replacement for Cling's org.teleal.cling.support.model.item.VideoItem (no registry serves
 * Cling 1.x): an item of UPnP class object.item.videoItem.
 */
package org.teleal.cling.support.model.item;

public class VideoItem extends Item {

	public VideoItem() {
		super("object.item.videoItem");
	}
}
