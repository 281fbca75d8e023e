/*
 * Stands in for the maker's SDK bean com.nornezo.sdk.models.item.ContentDetail (no registry serves it):
 * a plain Serializable bean with the members the app uses.
 */
package com.nornezo.sdk.models.item;

import java.io.Serializable;
import java.util.List;

public class ContentDetail implements Serializable {

	private static final long serialVersionUID = 1L;

	private String code;
	private String name;
	private String tags;
	private List<SeriesItem> seriesItems;
	private List<ImageFile> imageFiles;
	private List<MediaFile> mediaFiles;
	private List<Channel> channels;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTags() {
		return tags;
	}

	public void setTags(String tags) {
		this.tags = tags;
	}

	public List<SeriesItem> getSeriesItems() {
		return seriesItems;
	}

	public void setSeriesItems(List<SeriesItem> seriesItems) {
		this.seriesItems = seriesItems;
	}

	public List<ImageFile> getImageFiles() {
		return imageFiles;
	}

	public void setImageFiles(List<ImageFile> imageFiles) {
		this.imageFiles = imageFiles;
	}

	public List<MediaFile> getMediaFiles() {
		return mediaFiles;
	}

	public void setMediaFiles(List<MediaFile> mediaFiles) {
		this.mediaFiles = mediaFiles;
	}

	public List<Channel> getChannels() {
		return channels;
	}

	public void setChannels(List<Channel> channels) {
		this.channels = channels;
	}
}
