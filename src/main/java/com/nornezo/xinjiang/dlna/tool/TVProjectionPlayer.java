/*
 * Process-wide singleton that turns AVTransport actions into SOAP POSTs sent to the control URL of
 * the device chosen in DeviceManage. Each send runs on a new thread, wraps the action and its
 * argument XML in an envelope, and treats only HTTP 200 as success. It always posts the outcome to
 * the main looper, where the current callback, if set, is called. setMultimediaURI also requires
 * TV mode and returns false without sending otherwise, while play checks only for a chosen device.
 */
package com.nornezo.xinjiang.dlna.tool;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 投屏播放：向选中电视的 AVTransport 服务发送 UPnP SOAP 请求。
 * 结果在主线程回调 actionResult：0 为 SetAVTransportURI，1 为 Play。
 */
public class TVProjectionPlayer {

	private static final String SERVICE = "urn:schemas-upnp-org:service:AVTransport:1";

	public interface TVProjectionPlayerCallBack {
		void actionResult(int actionType, boolean bSuccess, String errMsg, Object data);
	}

	private static TVProjectionPlayer instance = null;

	private TVProjectionPlayerCallBack mCallBack = null;
	private boolean mTVMode = false;
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public static synchronized TVProjectionPlayer getInstance() {
		if (instance == null) {
			instance = new TVProjectionPlayer();
		}
		return instance;
	}

	public void setCallBack(TVProjectionPlayerCallBack callBack) {
		mCallBack = callBack;
	}

	public void setTVMode(boolean tvMode) {
		mTVMode = tvMode;
	}

	/**
	 * @return false 表示没有选中的电视
	 */
	public boolean setMultimediaURI(String uri, String metaData, int instanceId) {
		DeviceItem device = profile.getInstance().getDeviceManage().getProjectionDevice();
		if (device == null || !mTVMode)
			return false;
		// The URI and metadata are XML-escaped because they are embedded as element text inside
		// the envelope.
		send(device, 0, "SetAVTransportURI", "<InstanceID>" + instanceId + "</InstanceID>"
				+ "<CurrentURI>" + escape(uri) + "</CurrentURI>"
				+ "<CurrentURIMetaData>" + escape(metaData) + "</CurrentURIMetaData>");
		return true;
	}

	public void play() {
		DeviceItem device = profile.getInstance().getDeviceManage().getProjectionDevice();
		if (device == null)
			return;
		// Plays instance 0 at speed 1, whatever instance was passed to setMultimediaURI.
		send(device, 1, "Play", "<InstanceID>0</InstanceID><Speed>1</Speed>");
	}

	private void send(final DeviceItem device, final int actionType, final String action, final String args) {
		new Thread() {
			@Override
			public void run() {
				boolean ok = false;
				String err = null;
				try {
					String body = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
							+ "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\""
							+ " s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body>"
							+ "<u:" + action + " xmlns:u=\"" + SERVICE + "\">" + args + "</u:" + action + ">"
							+ "</s:Body></s:Envelope>";
					HttpURLConnection conn = (HttpURLConnection) new URL(device.getControlURL()).openConnection();
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", "text/xml; charset=\"utf-8\"");
					// Names service and action in quotes, for example
					// "urn:schemas-upnp-org:service:AVTransport:1#Play".
					conn.setRequestProperty("SOAPACTION", "\"" + SERVICE + "#" + action + "\"");
					OutputStream out = conn.getOutputStream();
					out.write(body.getBytes("UTF-8"));
					out.close();
					int code = conn.getResponseCode();
					ok = code == 200;
					if (!ok)
						err = "HTTP " + code;
					// The response body is not read, only closed; the error stream is used for
					// non-200 codes.
					InputStream in = ok ? conn.getInputStream() : conn.getErrorStream();
					if (in != null)
						in.close();
				} catch (Exception e) {
					err = e.toString();
					Log.e(profile.TAG, action + " failed: " + err);
				}
				final boolean bSuccess = ok;
				final String errMsg = err;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (mCallBack != null)
							mCallBack.actionResult(actionType, bSuccess, errMsg, null);
					}
				});
			}
		}.start();
	}

	private static String escape(String s) {
		// The ampersand is replaced first so that entities added later are not escaped again:
		// "a<b&c" becomes "a&lt;b&amp;c".
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
