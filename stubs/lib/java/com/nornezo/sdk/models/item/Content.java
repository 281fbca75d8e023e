/*
 * Stands in for the maker's SDK bean com.nornezo.sdk.models.item.Content (no registry serves it):
 * a plain Serializable bean with the members the app uses.
 */
package com.nornezo.sdk.models.item;

import java.io.Serializable;
import java.util.List;

public class Content implements Serializable {

	private static final long serialVersionUID = 1L;

	private String code;
	private String name;
	private String type;
	private String folder_code;
	private String description;
	private String url;
	private String thumbnail;
	private String remark;
	private boolean isAct;
	private List<ImageFile> image_files;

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

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getFolder_code() {
		return folder_code;
	}

	public void setFolder_code(String folder_code) {
		this.folder_code = folder_code;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public boolean getIsAct() {
		return isAct;
	}

	public void setIsAct(boolean isAct) {
		this.isAct = isAct;
	}

	public List<ImageFile> getImage_files() {
		return image_files;
	}

	public void setImage_files(List<ImageFile> image_files) {
		this.image_files = image_files;
	}
}
