/*
 * Stands in for the maker's SDK bean com.nornezo.sdk.models.item.Folder (no registry serves it):
 * a plain Serializable bean with the members the app uses (Constants writes the public fields).
 */
package com.nornezo.sdk.models.item;

import java.io.Serializable;

public class Folder implements Serializable {

	private static final long serialVersionUID = 1L;

	public String name;
	public String code;
	public String parent_folder_code;
	private String visible;
	private String icon_url;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getParent_folder_code() {
		return parent_folder_code;
	}

	public void setParent_folder_code(String parent_folder_code) {
		this.parent_folder_code = parent_folder_code;
	}

	public String getVisible() {
		return visible;
	}

	public void setVisible(String visible) {
		this.visible = visible;
	}

	public String getIcon_url() {
		return icon_url;
	}

	public void setIcon_url(String icon_url) {
		this.icon_url = icon_url;
	}
}
