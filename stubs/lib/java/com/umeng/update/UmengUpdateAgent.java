/*
 * Stands in for com.umeng.update.UmengUpdateAgent (the registry's umeng packages lack it): the
 * vendor's update service is not rebuilt; calls are only recorded in memory, nothing goes out.
 */
package com.umeng.update;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class UmengUpdateAgent {
	private static final List<String> CALLS = new ArrayList<String>();

	public static synchronized void update(Context context) {
		CALLS.add("update");
	}

	public static synchronized void forceUpdate(Context context) {
		CALLS.add("forceUpdate");
	}

	public static synchronized void setUpdateOnlyWifi(boolean onlyWifi) {
		CALLS.add("setUpdateOnlyWifi " + onlyWifi);
	}

	/** The calls made so far, in order. */
	public static synchronized List<String> getCalls() {
		return new ArrayList<String>(CALLS);
	}
}
