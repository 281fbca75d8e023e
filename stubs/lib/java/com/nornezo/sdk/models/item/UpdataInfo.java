/*
 * Stands in for the maker's SDK bean com.nornezo.sdk.models.item.UpdataInfo (not served by any
 * registry): the version-check reply, filled by Gson from
 * {"code":0,"versionCode":"2","versionName":"1.1.0","update":"...","url":"...","force":false}.
 */
package com.nornezo.sdk.models.item;

import java.io.Serializable;

public class UpdataInfo implements Serializable {

	private String versionCode;
	private String versionName;
	private String update;
	private String url;
	private boolean force;

	public String getVersionCode() {
		return versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public String getUpdate() {
		return update;
	}

	public String getUrl() {
		return url;
	}

	public boolean getForce() {
		return force;
	}
}
