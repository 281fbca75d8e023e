/*
 * Downloads an APK from the URL passed in the intent to external storage, shows progress, and
 * hands the file to the system package installer. onCreate reads the URL and a which_update mode.
 * update() prepares the target folder and, if storage is writable, downloadFile() streams the file
 * on a background thread. That worker reports only through myhandler: progress percentages,
 * failure codes, or a posted step that launches the installer and finishes. isCancel, set in
 * onDestroy, stops the worker and makes the handler drop messages. Several fields are static, so
 * they hold the values of whichever instance last ran onCreate.
 */
package com.nornezo.xinjiang;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.text.TextUtils;
import android.view.Window;
import android.widget.ProgressBar;

import com.unicom.idiandian.R;
import com.nornezo.platform.bean.SysInfo;
import com.nornezo.platform.file.WasuFileManagerImpl;
import com.nornezo.platform.httpconnect.WasuWebUtils;
import com.nornezo.platform.util.WasuLog;
import com.nornezo.xinjiang.utils.MyLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * 升级界面
 */
public class UpdateActivity extends Activity {
	/**
	 * Message codes handled by myhandler. PROGRESS_UPDATE carries the percentage in arg1.
	 */
	private static final int PROGRESS_UPDATE = 0;
	
	private static final String TAG = "UpdateActivity";

	private static final int UPDATE_FAILURE = 1;

	private static final int SDCARD_EXCEPTION = 2;

	private static final int UPDATE_EXCEPTION = 3;

	private static ProgressBar pb;

	private static File apkFile;

	private static String update_path = "documents/wasu/Upgrade";
	/**
	 * Built once at class load from SysInfo.sw_rel_ver, so the version subfolder uses whatever
	 * that value held then.
	 */
	private static String apk_path = update_path + "/" + SysInfo.sw_rel_ver;
	/**
	 * Last path segment of the URL: dir/app.apk gives app.apk. With no slash, lastIndexOf returns
	 * -1 and the whole string is used.
	 */
	private static String apk_name;
	
	private String softwareUrl;
	
	
	/**
	 * Static reference to the current instance, used by the handler's dialogs as their context.
	 */
	private static UpdateActivity this_;
	/**
	 * With 0, the failure and storage dialogs finish and call System.exit. Any other value
	 * finishes with RESULT_OK. The missing-URL dialog in mode 0 opens TabActivity instead of
	 * exiting.
	 */
	private static int which_update = 0;
	
	/**
	 * Set in onDestroy. The worker checks it before each request and each buffer, and the handler
	 * checks it before any UI work.
	 */
	private boolean isCancel = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, so this comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.update_layout);
		this_ = this;
		pb = (ProgressBar) findViewById(R.id.pb);
		
		Intent intent = this.getIntent();
		which_update = intent.getIntExtra("which_update",0);
		softwareUrl = intent.getStringExtra("updateFile");
		// A missing or empty URL skips the download and shows the update_error dialog.
		if (TextUtils.isEmpty(softwareUrl)) {
			sendMessage(UPDATE_EXCEPTION);
		} else {
			apk_name = softwareUrl.substring(softwareUrl.lastIndexOf("/") + 1);
			update();
		}
		
	}

	@Override
	protected void onDestroy() {
		isCancel = true;
		super.onDestroy();
	}

	private void update() {
		// 在sdcard中创建文件夹
		WasuFileManagerImpl fileManager = new WasuFileManagerImpl();
		// Creates the version-named folder under update_path on external storage. apkFile then
		// points at apk_name inside that folder.
		fileManager.createDirectory(SysInfo.sw_rel_ver, Environment
				.getExternalStorageDirectory()
				+ File.separator + update_path);
		apkFile = new File(Environment.getExternalStorageDirectory()
				+ File.separator + apk_path + File.separator + apk_name);
		// Storage must be mounted and writable. Otherwise the SD card error dialog is shown and
		// nothing is downloaded.
		if (isExistSdcard()) {// 如果sd卡存在
			downloadFile();
		} else {
			sendMessage(SDCARD_EXCEPTION);
		}

	}

	private static boolean isExistSdcard() {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)
				&& Environment.getExternalStorageDirectory().canWrite()) {
			return true;
		}
		return false;
	}

	/** 获取当前可用内存,返回数据以字节为单位 */
	private static long getAvailableStore(String filePath) {

		// Free space is available blocks times block size. For example, 5,000 blocks of 4,096
		// bytes gives 20,480,000 bytes, computed in long.
		StatFs statFs = new StatFs(filePath);
		long blocSize = statFs.getBlockSize();

		long availaBlock = statFs.getAvailableBlocks();
		return availaBlock * blocSize;
	}

	/**
	 * 开启线程下载安装包
	 */
	private void downloadFile() {
		// Network and file I/O run off the main thread. Every UI effect goes through myhandler or
		// sendMessage.
		new Thread() {
			public void run() {
				FileOutputStream fileOutputStream = null;
				try {
					MyLog.Logi(TAG, "softwareUrl="+softwareUrl);
					if(isCancel){
						return;
					}
					// Both timeouts are 30,000 ms. A null stream is treated as a download failure.
					InputStream is = WasuWebUtils.doPostReturnAsStream(softwareUrl, null, 30000, 30000);

					if (is != null) {
						long length = WasuWebUtils.getContentLength();
						MyLog.Logi(TAG, "getContentLength="+length);
						MyLog.Logi(TAG, "getResponseCode="+WasuWebUtils.getResponseCode());
						// An unknown length together with HTTP 302 is taken as a redirect. The
						// Location is requested once, and the length is read again after that
						// second request.
						if (length == -1
								&& WasuWebUtils.getResponseCode().intValue() == HttpURLConnection.HTTP_MOVED_TEMP) {
							if (WasuWebUtils.getLocation() != null
									&& WasuWebUtils.getLocation().length() > 0) {
								if(isCancel){
									return;
								}
								is = WasuWebUtils.doPostReturnAsStream(
										WasuWebUtils.getLocation(), null, 30000, 30000);
							}
							if (is != null) {
								length = WasuWebUtils.getContentLength();
							}
						}
						MyLog.Logi(TAG, "software length="+length);
						// Without a known length, neither progress nor completeness can be
						// computed, so this path reports failure.
						if (length == -1) {
							WasuLog.i(TAG, "downException");
							downException();
						} else {
							MyLog.Logi(TAG, "software length="+length);
							// A file of exactly the expected size is installed directly without
							// downloading. A file of any other size is deleted and fetched again.
							if (apkFile.exists()) {
								MyLog.Logi(TAG, "已经存在的版本大小="+apkFile.length());
								MyLog.Logi(TAG, "网关的版本大小="+length);
								MyLog.Logi(TAG, "是否相同="+(length == apkFile.length()));
								if (length == apkFile.length()) {
									MyLog.Logi(TAG, "install");
									install();
									return;
								} else {
									MyLog.Logi(TAG, "delete");
									apkFile.delete();
								}
							}

							MyLog.Logi(TAG, "available");
							long availableSpare = getAvailableStore(Environment
									.getExternalStorageDirectory().getPath());

							// At least 10 MiB must be free. For example, 15,728,640 bytes gives 15
							// and passes, while 9.9 MiB rounds down to 9 and shows the SD card
							// error.
							if (availableSpare / 1024 / 1024 >= 10) {
								WasuLog.i(TAG, "down");
								long total = 0;
								File dir = new File(apk_path);
								if (!dir.exists()) {
									dir.mkdir();
								}
								apkFile.createNewFile();
								fileOutputStream = new FileOutputStream(
										apkFile);
								byte[] buf = new byte[1024];
								int ch = -1;
								int progress = 0;
								// Reads 1,024-byte chunks until read returns 0 or -1, or until
								// isCancel is set.
								while ((ch = is.read(buf)) > 0) {
									if(isCancel){
										break;
									}
									fileOutputStream.write(buf, 0, ch);
									total += ch;
									// Percentage by integer division: 20,480 of 2,048,000 bytes
									// gives 1. A message is sent only when this value changes, not
									// once per chunk.
									int result = (int) (total * 100 / length);
									if(progress != result){
										Message msg = new Message();
										msg.arg1 = progress;
										msg.what = PROGRESS_UPDATE;
										myhandler.sendMessage(msg);
										progress = result;
									}
									MyLog.Logi(TAG, "down progress="+progress+" total="+total+" length="+length);
								}
								fileOutputStream.flush();
								if (fileOutputStream != null)
									fileOutputStream.close();
								// A short file, including one cut off by isCancel, counts as a
								// failure. A complete file sends a final progress message and then
								// installs.
								if (total < length) {
									downException();
								} else {
									Message msg = new Message();
									msg.arg1 = (int) (total * 100 / length);
									msg.what = PROGRESS_UPDATE;
									myhandler.sendMessage(msg);
									install();
								}
							} else {
								sendMessage(SDCARD_EXCEPTION);
							}
						}
					} else {
						MyLog.Logi(TAG, "downException1");
						downException();
					}
				} catch (Exception e) {
					MyLog.Logi(TAG, "eee="+e.toString());
					e.printStackTrace();
					downException();
				} finally {
					// Runs on every exit path, including the early returns and exceptions, so
					// WasuWebUtils.release is called and the stream is closed.
					WasuWebUtils.release();
					try {
						if (fileOutputStream != null)
							fileOutputStream.close();
					} catch (IOException e) {
					}
				}
			}

			// Shared failure path: posts UPDATE_FAILURE so the error dialog is built on the main
			// thread.
			private void downException() {
				sendMessage(UPDATE_FAILURE);
			}
		}.start();
	}

	private void install() {
		// Posted to the handler so the installer intent and finish run on the main thread.
		myhandler.post(new Runnable() {
			public void run() {
				installFile();
				finish();
			}
		});
	}
	
	
	private void installFile() {
		// Rebuilds the same path as apkFile and opens it with the package-archive MIME type, so
		// the system installer handles it. FLAG_ACTIVITY_NEW_TASK starts it as a separate task.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent
				.setDataAndType(Uri
						.fromFile(new File(Environment.getExternalStorageDirectory()
								+ File.separator + apk_path + File.separator
								+ apk_name)),
						"application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// When both the request code and the result code are 0, this screen closes and sets
		// RESULT_OK.
		if (requestCode == 0 && resultCode == 0) {
			UpdateActivity.this.finish();
			setResult(Activity.RESULT_OK);
		}
	}

	/**
	 * Created while the activity is constructed, so it is bound to the main thread's looper and
	 * all of its UI work runs there.
	 */
	private Handler myhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Messages that arrive after onDestroy are dropped, so no dialog is built on a
			// destroyed activity.
			if(isCancel){
				return;
			}
			switch (msg.what) {
			case PROGRESS_UPDATE:
				pb.setProgress(msg.arg1);
				break;
			case UPDATE_FAILURE:
				new AlertDialog.Builder(this_).setMessage(
						R.string.update_network_error).setCancelable(false)
						.setPositiveButton(R.string.ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										// A partial APK is deleted so a later run does not compare
										// its size against a broken file.
										if (apkFile.exists()) {
											apkFile.delete();
										}
										if (which_update == 0) {
											this_.finish();
											System.exit(0);
										} else {
											setResult(Activity.RESULT_OK);
											this_.finish();
										}
									}
								}).create().show();
				break;
			case SDCARD_EXCEPTION:
				new AlertDialog.Builder(this_).setMessage(
						R.string.update_sdcard_error).setCancelable(false)
						.setPositiveButton(R.string.ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {

										if (which_update == 0) {
											this_.finish();
											System.exit(0);
										} else {
											setResult(Activity.RESULT_OK);
											this_.finish();
										}
									}
								}).create().show();
				break;
			case UPDATE_EXCEPTION:
				new AlertDialog.Builder(this_).setMessage(
						R.string.update_error).setCancelable(false)
						.setPositiveButton(R.string.ok,
								new DialogInterface.OnClickListener() {
									
									public void onClick(DialogInterface dialog,
											int id) {
										if (which_update == 0) {
											MyLog.Logi(TAG, "which update");
											this_.finish();
											// In mode 0, a missing URL continues to TabActivity
											// instead of exiting the process.
											Intent intent = new Intent(UpdateActivity.this, TabActivity.class);
											startActivity(intent);
										} else {
											MyLog.Logi(TAG, "RESULT_OK");
											setResult(Activity.RESULT_OK);
											this_.finish();
										}
									}
								}).create().show();
				break;
			}
		}

	};

	/**
	 * Queues a message carrying only the code. Because it goes through myhandler, any thread can
	 * call it.
	 */
	public void sendMessage(int what) {
		Message waitMessage = new Message();
		waitMessage.what = what;
		myhandler.sendMessage(waitMessage);
	}
}
