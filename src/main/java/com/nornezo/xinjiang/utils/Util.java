package com.nornezo.xinjiang.utils;

import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.widget.TextView;

import java.util.Locale;

/**
 * Text and storage helpers for the lists and the player title.
 */
public class Util {

	/** Text to show for a server value: null shows as "", surrounding blanks are dropped. */
	public static String getContent(String content) {
		if (content == null) {
			return "";
		}
		return content.trim();
	}

	/** A title bar shows at most 12 characters; a longer title ends in "…". */
	public static String getTitle(String title) {
		String text = getContent(title);
		if (text.length() > 12) {
			return text.substring(0, 12) + "…";
		}
		return text;
	}

	/** Sets the text, shortened with "…" to fit maxWidth pixels. */
	public static void resetText(TextView view, String text, int maxWidth) {
		view.setText(TextUtils.ellipsize(getContent(text), view.getPaint(), maxWidth, TextUtils.TruncateAt.END));
	}

	/** Free space of the external storage in GB, e.g. "12.34". */
	public static String getAvailableStore() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		return toGB(stat.getAvailableBlocksLong() * stat.getBlockSizeLong());
	}

	/** Total space of the external storage in GB, e.g. "31.50". */
	public static String getAllStore() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		return toGB(stat.getBlockCountLong() * stat.getBlockSizeLong());
	}

	private static String toGB(long bytes) {
		return String.format(Locale.US, "%.2f", bytes / (1024.0 * 1024.0 * 1024.0));
	}
}
