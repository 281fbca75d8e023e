package com.nornezo.xinjiang.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeTools {

	/** Player time: milliseconds as "mm:ss", or "h:mm:ss" from one hour on. */
	public static String stringForTime(long timeMs) {
		long totalSeconds = timeMs / 1000;
		long seconds = totalSeconds % 60;
		long minutes = (totalSeconds / 60) % 60;
		long hours = totalSeconds / 3600;
		if (hours > 0) {
			return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
		}
		return String.format(Locale.US, "%02d:%02d", minutes, seconds);
	}

	/** The day of a time in milliseconds as yyyyMMdd, e.g. "20161231". */
	public static String getDateLong(long timeMs) {
		return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(timeMs));
	}
}
