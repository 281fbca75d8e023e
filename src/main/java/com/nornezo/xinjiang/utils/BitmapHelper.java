package com.nornezo.xinjiang.utils;

import android.graphics.Bitmap;

import com.nornezo.xinjiang.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BitmapHelper {

	/** Opens an image url; null when the server does not answer 200. */
	public static InputStream getImageStream(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
			return conn.getInputStream();
		}
		conn.disconnect();
		return null;
	}

	/** Saves the splash ad as a PNG in the app's files and returns its path. */
	public static String convertBitmapToPic(Bitmap bitmap) throws IOException {
		File file = new File(MyApplication.context.getFilesDir(), "welcome_ad.png");
		FileOutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
		} finally {
			out.close();
		}
		return file.getAbsolutePath();
	}
}
