/*
 * Keeps the renderer list and the one device chosen for projection. scan reads space-separated
 * description URLs from the stored setting and fetches and parses each on a new thread. It then
 * posts the result to the Handler given to init, where the whole list is replaced and every
 * registered observer gets status 1. A description that fails to load is logged and skipped, and
 * one without an AVTransport control URL is dropped. init must come before any direct scan call,
 * because the thread posts to that handler.
 */
package com.nornezo.xinjiang.dlna.tool;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.util.Xml;

import com.nornezo.xinjiang.utils.StoragePreference;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 电视设备管理。设备来自设置项 DLNA_RENDERERS：以空格分隔的设备描述(device description)地址，
 * 默认为空；读取每个描述，取 friendlyName 和 AVTransport 服务的 controlURL。
 */
public class DeviceManage {

	public static final String KEY_RENDERERS = "DLNA_RENDERERS";
	private static final String AVTRANSPORT = "urn:schemas-upnp-org:service:AVTransport:1";

	/**
	 * status: 0 没有wifi，1 设备列表已更新
	 */
	public interface ScanTVStatusChangeObserver {
		void notify(int status, Object data);
	}

	private Handler mHandler;
	private List<DeviceItem> mDevices = new ArrayList<DeviceItem>();
	private Set<ScanTVStatusChangeObserver> mObservers = new HashSet<ScanTVStatusChangeObserver>();
	private DeviceItem mCurDevice = null;

	public void init(Handler handler, Context context) {
		mHandler = handler;
		scan();
	}

	public void registerObserver(ScanTVStatusChangeObserver observer) {
		mObservers.add(observer);
	}

	public int getCount() {
		return mDevices.size();
	}

	public DeviceItem getItem(int index) {
		return mDevices.get(index);
	}

	/**
	 * Returns the same field as getProjectionDevice, so choosing a projection device also sets
	 * this one.
	 */
	public DeviceItem getRemoteControlDevice() {
		return mCurDevice;
	}

	public DeviceItem getProjectionDevice() {
		return mCurDevice;
	}

	public void setProjectionDevice(DeviceItem item) {
		mCurDevice = item;
	}

	/**
	 * 在后台读取设置中的设备描述，完成后在 init 的 Handler 上更新列表并通知
	 */
	public void scan() {
		// Trimming before the split avoids an empty first token from leading spaces; an empty
		// setting still yields one empty string, which the loop skips.
		final String[] urls = StoragePreference.ShareInstance().get(KEY_RENDERERS).trim().split("\\s+");
		new Thread() {
			@Override
			public void run() {
				final List<DeviceItem> found = new ArrayList<DeviceItem>();
				for (String url : urls) {
					if (url.length() == 0)
						continue;
					try {
						DeviceItem item = readDescription(url);
						if (item != null)
							found.add(item);
					} catch (Exception e) {
						Log.e(profile.TAG, "read device description " + url + " failed: " + e);
					}
				}
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// The list is swapped whole on the handler's thread rather than filled in
						// place.
						mDevices = found;
						for (ScanTVStatusChangeObserver observer : mObservers) {
							observer.notify(1, null);
						}
					}
				});
			}
		}.start();
	}

	private DeviceItem readDescription(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "UTF-8");
			String name = null, serviceType = null, controlURL = null;
			String tag = null;
			for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
				if (type == XmlPullParser.START_TAG) {
					tag = parser.getName();
				} else if (type == XmlPullParser.END_TAG) {
					tag = null;
				} else if (type == XmlPullParser.TEXT && tag != null) {
					String text = parser.getText().trim();
					// Only the first friendlyName in the document is kept; later ones are ignored.
					if ("friendlyName".equals(tag) && name == null)
						name = text;
					else if ("serviceType".equals(tag))
						serviceType = text;
					else if ("controlURL".equals(tag) && AVTRANSPORT.equals(serviceType))
						controlURL = text;
				}
			}
			if (controlURL == null)
				return null;
			return new DeviceItem(name, new URL(new URL(url), controlURL).toString());
		} finally {
			in.close();
		}
	}
}
