/*
 * On each connectivity broadcast, recomputes the network kind, stores it in the static netType and
 * tells each registered observer. Observers get onDisConnect for noneNet and onConnect with the
 * kind otherwise. They register and unregister through the static methods, and the list is shared
 * by all receiver instances.
 */
package com.nornezo.xinjiang.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

/**
 * Receives android.net.conn.CONNECTIVITY_CHANGE (registered in the manifest), keeps the current
 * network kind in netType and tells every registered observer.
 */
public class TANetworkStateReceiver extends BroadcastReceiver {

	/**
	 * Null until the first broadcast arrives.
	 */
	public static TANetWorkUtil.netType netType;
	private static ArrayList<TANetChangeObserver> observers = new ArrayList<TANetChangeObserver>();

	@Override
	public void onReceive(Context context, Intent intent) {
		netType = TANetWorkUtil.getAPNType(context);
		// Iterates over a copy, so an observer may register or remove itself during its callback
		// without a ConcurrentModificationException.
		for (TANetChangeObserver observer : new ArrayList<TANetChangeObserver>(observers)) {
			if (netType == TANetWorkUtil.netType.noneNet) {
				observer.onDisConnect();
			} else {
				observer.onConnect(netType);
			}
		}
	}

	public static void registerObserver(TANetChangeObserver observer) {
		// An observer already in the list is not added twice, so it is told only once per
		// broadcast.
		if (!observers.contains(observer)) {
			observers.add(observer);
		}
	}

	public static void removeObserver(TANetChangeObserver observer) {
		observers.remove(observer);
	}
}
