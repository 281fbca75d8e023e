package com.nornezo.xinjiang.request.builder;

import android.os.Handler;
import android.os.Message;

import com.android.volley.VolleyError;
import com.nornezo.xinjiang.utils.MyLog;

import java.util.Map;

/**
 * One JSON request of the content service: the builder names the URL for its parameters and turns
 * the reply into the object its caller casts msg.obj to. The result goes to the handler as
 * what = success code, arg1 = 10001, obj = result; a failure (no reply, or nothing in it) as
 * what = failure code, arg1 = 10002, obj = null.
 */
public abstract class BaseBuild {

	public static final String CONTENT_URL = "http://content.example/Phone/";
	private static final int SUCCESS = 10001;
	private static final int FAILURE = 10002;

	private final Handler mHandler;
	private final int mSuccessWhat;
	private final int mFailureWhat;

	public BaseBuild(Handler handler, int successWhat, int failureWhat) {
		mHandler = handler;
		mSuccessWhat = successWhat;
		mFailureWhat = failureWhat;
	}

	public abstract String getUrl(Map<String, Object> params);

	/** The result, or null when the reply holds none. */
	protected abstract Object parse(String response) throws Exception;

	public void onResponse(String response) {
		Object obj = null;
		try {
			obj = parse(response);
		} catch (Exception e) {
			MyLog.e(getClass().getSimpleName() + ": " + e);
		}
		post(obj);
	}

	public void onError(VolleyError error) {
		MyLog.e(getClass().getSimpleName() + ": " + error);
		post(null);
	}

	private void post(Object obj) {
		Message msg = mHandler.obtainMessage(obj != null ? mSuccessWhat : mFailureWhat);
		msg.arg1 = obj != null ? SUCCESS : FAILURE;
		msg.obj = obj;
		mHandler.sendMessage(msg);
	}

	static String encode(Object value) {
		try {
			return java.net.URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			return String.valueOf(value);
		}
	}
}
