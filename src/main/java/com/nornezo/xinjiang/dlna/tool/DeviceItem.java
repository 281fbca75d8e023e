/*
 * Holds a renderer's display name and absolute control URL, both fixed at construction; toString
 * returns only the name, which may be null.
 */
package com.nornezo.xinjiang.dlna.tool;

/**
 * 一个电视(媒体渲染器)：名称和 AVTransport 控制地址
 */
public class DeviceItem {

	private String mName;
	private String mControlURL;

	public DeviceItem(String name, String controlURL) {
		mName = name;
		mControlURL = controlURL;
	}

	public String getControlURL() {
		return mControlURL;
	}

	@Override
	public String toString() {
		return mName;
	}
}
