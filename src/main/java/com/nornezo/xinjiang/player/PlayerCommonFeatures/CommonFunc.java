/*
 * Static holders for the CPlayer and CDownloader in use and for the app preferences. It also has
 * helpers for the app's private files directory, copying an asset into it, and formatting seconds
 * as a clock string. The holders start null and return whatever was last set.
 */
package com.nornezo.xinjiang.player.PlayerCommonFeatures;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 播放器公共方法：全局的播放器与下载器、配置文件目录、时间格式。
 */
public class CommonFunc {

	private static CPlayer m_cPlayer = null;
	private static CDownloader m_cDownloader = null;
	private static SharedPreferences m_appPreference = null;

	public static CPlayer getCPlayer() {
		return m_cPlayer;
	}

	public static void setCPlayer(CPlayer player) {
		m_cPlayer = player;
	}

	public static CDownloader getCDownloader() {
		return m_cDownloader;
	}

	public static void setCDownloader(CDownloader downloader) {
		m_cDownloader = downloader;
	}

	public static void setApplicationSharedPreference(SharedPreferences preference) {
		m_appPreference = preference;
	}

	/**
	 * 配置文件(appcfg.xml, cap.xml)所在的目录
	 */
	public static String getUserPath(Context context) {
		return context.getFilesDir().getAbsolutePath();
	}

	/**
	 * 把assets中的文件复制到getUserPath目录
	 */
	public static void copyfile(Context context, String assetName, String destName) {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = context.getAssets().open(assetName);
			// An existing destination file is overwritten. A missing asset is logged and creates
			// no destination file, because the asset is opened first.
			out = new FileOutputStream(new File(getUserPath(context), destName));
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
		} catch (IOException e) {
			voLog.d("CommonFunc", "copyfile " + assetName + " failed: " + e.getMessage());
		} finally {
			try {
				if (in != null)
					in.close();
				if (out != null)
					out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 秒数转成 时:分:秒
	 */
	public static String formatTime(long time) {
		long hour = time / 3600;
		long minute = (time % 3600) / 60;
		// 3725 seconds gives hour 1, minute 2 and second 5, printed as 01:02:05. Hours do not wrap
		// at 24, so 90000 gives 25:00:00.
		long second = time % 60;
		return String.format("%02d:%02d:%02d", hour, minute, second);
	}
}
