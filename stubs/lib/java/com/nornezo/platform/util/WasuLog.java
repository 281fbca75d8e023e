/*
 * Working replacement for the maker's platform logger com.nornezo.platform.util.WasuLog (no registry
 * serves it): writes to the Android log.
 */
package com.nornezo.platform.util;

import android.util.Log;

public class WasuLog {

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}
}
