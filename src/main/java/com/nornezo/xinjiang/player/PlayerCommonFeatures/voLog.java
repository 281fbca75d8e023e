/*
 * Sends debug messages to Android's Log under the caller's tag.
 */
package com.nornezo.xinjiang.player.PlayerCommonFeatures;

import android.util.Log;

/**
 * 播放器日志
 */
public class voLog {

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}
}
