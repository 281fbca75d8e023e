package com.nornezo.xinjiang.utils;

import android.util.Log;

/**
 * Log helpers: e/i write under one fixed tag, the Log* methods take their own tag.
 */
public class MyLog {
	private static final String TAG = "xinjiang";

	public static void e(String msg) {
		Log.e(TAG, "" + msg);
	}

	public static void i(String msg) {
		Log.i(TAG, "" + msg);
	}

	public static void Loge(String tag, String msg) {
		Log.e(tag, "" + msg);
	}

	public static void Logi(String tag, String msg) {
		Log.i(tag, "" + msg);
	}

	public static void Logv(String tag, String msg) {
		Log.v(tag, "" + msg);
	}

	public static void Logd(String tag, String msg) {
		Log.d(tag, "" + msg);
	}
}
