package com.nornezo.xinjiang.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.WindowManager;

public class PlayerTools {

	/** Keeps the screen lit while playing (on) or lets it sleep again (off). */
	public static void controlBackLight(Activity activity, boolean on) {
		if (on) {
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else {
			activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}

	/** A play address must hold something besides blanks. */
	public static boolean isInputTextValid(String text) {
		return text != null && text.trim().length() > 0;
	}

	/** The file path behind a file: or content: uri; any other uri is returned as text. */
	public static String uriToFilePath(Context context, Uri uri) {
		if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
			return uri.getPath();
		}
		if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
			Cursor cursor = context.getContentResolver().query(uri,
					new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
			if (cursor != null) {
				try {
					if (cursor.moveToFirst()) {
						return cursor.getString(0);
					}
				} finally {
					cursor.close();
				}
			}
		}
		return uri.toString();
	}
}
