/*
 * Runs once when the process starts and fills the static Constants that the screens read: version
 * code and name, screen size and densities, the device's ANDROID_ID as imei, and the download
 * folder path as baseUrl. It then applies the saved download thread count to the shared HTTP
 * client. Fresco is initialised last, and it must be ready before any SimpleDraweeView is
 * inflated.
 */
package com.nornezo.xinjiang;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.nornezo.xinjiang.utils.Constants;
import com.nornezo.xinjiang.utils.StoragePreference;

import java.io.File;

/**
 * Application: keeps the application context and fills the Constants that the screens read
 * (version, display metrics, device id, download folder), applies the saved download thread count,
 * then initialises Fresco.
 */
public class MyApplication extends Application {

	public static Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		// The application context lives as long as the process, so holding it in a static field
		// does not keep any Activity alive.
		context = getApplicationContext();
		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			Constants.versionCode = info.versionCode;
			Constants.versionName = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		DisplayMetrics dm = getResources().getDisplayMetrics();
		Constants.screen_width = dm.widthPixels;
		Constants.screen_height = dm.heightPixels;
		Constants.density = dm.density;
		Constants.scaledDensity = dm.scaledDensity;
		Constants.imei = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		// 下载目录，下载任务的id为 baseUrl + 内容编号
		File dir = getExternalFilesDir("download");
		// getExternalFilesDir returns null when shared storage is unavailable, so the internal
		// files directory is used instead.
		if (dir == null) {
			dir = new File(getFilesDir(), "download");
		}
		dir.mkdirs();
		// The trailing slash lets callers append a name directly; for example, a folder
		// /x/download gives "/x/download/" + code.
		Constants.baseUrl = dir.getAbsolutePath() + "/";
		// 下载线程数：“我的”里上次选的
		String threadCount = StoragePreference.ShareInstance().get("thread_count");
		// An empty value means no count was saved, so the pool size stays unchanged. A non-numeric
		// value would make parseInt throw and end onCreate here.
		if (threadCount.length() > 0) {
			Constants.httpUtils.configRequestThreadPoolSize(Integer.parseInt(threadCount));
		}
		Fresco.initialize(this);
	}
}
