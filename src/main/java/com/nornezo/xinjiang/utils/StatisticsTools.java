package com.nornezo.xinjiang.utils;

import android.app.Activity;

/**
 * Page statistics. No statistics service is wired in, so a page view is only logged.
 */
public class StatisticsTools {
	public static void sendPgy(Activity activity) {
		MyLog.Logv("StatisticsTools", "page " + activity.getClass().getSimpleName());
	}
}
