/*
 * Fetches one playlist over HTTP into localDir/manifest.m3u8 on a background thread and reports
 * back on the main thread. On success the listener gets OPEN_COMPLETE and then MANIFEST_OK
 * carrying the source URL. On failure the behaviour manager gets an error code. Only the thread
 * from the latest open may report success, because stop, close, destroy and any newer open all
 * replace m_thread.
 */
package com.nornezo.xinjiang.player.PlayerCommonFeatures;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.nornezo.xinjiang.player.PlayerBehavior.AppBehaviorManager;
import com.nornezo.xinjiang.player.PlayerCommonFeatures.CPlayer.APP_UI_EVENT_ID;
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_DRM_KEY_EXPIRED_STATUS;
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_RETURN_CODE;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 流下载器：把播放清单(m3u8)下载到本地目录，完成后发
 * STREAMING_DOWNLOADER_OPEN_COMPLETE 和 STREAMING_DOWNLOADER_MANIFEST_OK(obj 为播放地址)。
 */
public class CDownloader implements APPCommonPlayerAssetSelection {

	private static final String TAG = "CDownloader";

	private AppBehaviorManager m_behavior = null;
	private CPlayer.APPUIEventListener m_listener = null;
	private Handler m_handler = new Handler(Looper.getMainLooper());
	/**
	 * volatile so the worker sees a replacement or clearing made on the calling thread.
	 */
	private volatile Thread m_thread = null;

	public CDownloader(Context context) {
	}

	public void setBehavior(AppBehaviorManager behavior) {
		m_behavior = behavior;
	}

	public void setUIListener(CPlayer.APPUIEventListener listener) {
		m_listener = listener;
	}

	public VO_OSMP_RETURN_CODE open(final String url, int flag, final String localDir) {
		// A null url fails at once, with no thread started. Otherwise the call returns success
		// before anything is fetched.
		if (url == null)
			return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_STATUS;
		m_thread = new Thread() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					InputStream in = conn.getInputStream();
					new File(localDir).mkdirs();
					OutputStream out = new FileOutputStream(new File(localDir, "manifest.m3u8"));
					byte[] buf = new byte[4096];
					int len;
					while ((len = in.read(buf)) > 0) {
						out.write(buf, 0, len);
					}
					out.close();
					in.close();
					// This check comes after the copy, so a replaced download still writes its
					// file but reports nothing.
					if (m_thread != this)
						return;
					fire(APP_UI_EVENT_ID.APP_UI_EVENT_STREAMING_DOWNLOADER_OPEN_COMPLETE, null);
					fire(APP_UI_EVENT_ID.APP_UI_EVENT_STREAMING_DOWNLOADER_MANIFEST_OK, url);
				} catch (Exception e) {
					voLog.d(TAG, "open " + url + " failed: " + e);
					m_handler.post(new Runnable() {
						@Override
						public void run() {
							if (m_behavior != null)
								m_behavior.processReturnCode("Download open", VO_OSMP_RETURN_CODE.VO_OSMP_ERR_UNKNOWN.getValue());
						}
					});
				}
			}
		};
		m_thread.start();
		return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
	}

	public void stop() {
		m_thread = null;
	}

	public void close() {
		m_thread = null;
	}

	public void destroy() {
		m_thread = null;
		// Once the listener is cleared, events that a finished download has already posted are
		// dropped when they run.
		m_listener = null;
	}

	public VO_OSMP_DRM_KEY_EXPIRED_STATUS getDRMKeyExpiredStatus() {
		return VO_OSMP_DRM_KEY_EXPIRED_STATUS.VO_OSMP_DRM_KEY_EXPIRED_NO;
	}

	private void fire(final APP_UI_EVENT_ID id, final Object obj) {
		m_handler.post(new Runnable() {
			@Override
			public void run() {
				if (m_listener != null)
					m_listener.onDownloadEvent(id, 0, 0, obj);
			}
		});
	}
}
