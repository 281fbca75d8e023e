package com.nornezo.xinjiang.utils;

/**
 * Told by TANetworkStateReceiver when a network comes up or goes away. Subclasses override what
 * they need.
 */
public class TANetChangeObserver {

	public void onConnect(TANetWorkUtil.netType type) {
	}

	public void onDisConnect() {
	}
}
