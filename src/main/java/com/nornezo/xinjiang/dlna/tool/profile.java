/*
 * Holds one shared DeviceManage and a wifiMgr behind a single process-wide instance, and shows
 * short toast messages on a given activity.
 */
package com.nornezo.xinjiang.dlna.tool;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

/**
 * 投屏相关的全局对象：设备管理和wifi状态
 */
public class profile {

	public static final String TAG = "DLNA";

	private static profile instance = null;

	private DeviceManage mDeviceManage = new DeviceManage();
	private wifiMgr mWifiMgr = null;

	public static synchronized profile getInstance() {
		if (instance == null) {
			instance = new profile();
		}
		return instance;
	}

	public DeviceManage getDeviceManage() {
		return mDeviceManage;
	}

	/**
	 * The wifiMgr is created on the first call from the application context, so later calls with
	 * any other context return that same object.
	 */
	public wifiMgr getWifiMgr(Context context) {
		if (mWifiMgr == null) {
			mWifiMgr = new wifiMgr(context.getApplicationContext());
		}
		return mWifiMgr;
	}

	public void showStatusInfo(String msg, Activity activity) {
		Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
	}
}
