package com.nornezo.xinjiang.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Kinds of network: Wi-Fi, mobile net and mobile wap (by APN name), or none.
 */
public class TANetWorkUtil {

	public enum netType {
		wifi, CMNET, CMWAP, noneNet
	}

	/** The kind of the active network, noneNet when nothing is connected. */
	public static netType getAPNType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return netType.noneNet;
		}
		if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
			String apn = info.getExtraInfo();
			if (apn != null && apn.toLowerCase().endsWith("wap")) {
				return netType.CMWAP;
			}
			return netType.CMNET;
		}
		return netType.wifi;
	}
}
