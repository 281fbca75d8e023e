package com.nornezo.xinjiang.request;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.nornezo.xinjiang.MyApplication;
import com.nornezo.xinjiang.request.builder.BaseBuild;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's one Volley queue, and the JSON requests of the request builders. method is Volley's
 * (0 GET, 1 POST with params as the form body); a null url means the builder's own.
 */
public class Request {

	private static Request instance;
	private RequestQueue mQueue;

	public static synchronized Request getInstance() {
		if (instance == null) {
			instance = new Request();
		}
		return instance;
	}

	public synchronized RequestQueue getQueue() {
		if (mQueue == null) {
			mQueue = Volley.newRequestQueue(MyApplication.context);
		}
		return mQueue;
	}

	public void reuqstData(Map<String, Object> params, int method, String url, BaseBuild build) {
		send(params, method, url != null ? url : build.getUrl(params), build);
	}

	/** The ad request: the builder's URL with the query and its signature. */
	public void reuqstAdData(Map<String, Object> params, int method, String query, BaseBuild build, String sign) {
		send(params, method, build.getUrl(params) + "?" + query + "&sign=" + sign, build);
	}

	private void send(final Map<String, Object> params, int method, String url, final BaseBuild build) {
		StringRequest request = new StringRequest(method, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				build.onResponse(response);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				build.onError(error);
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> form = new HashMap<String, String>();
				if (params != null) {
					for (Map.Entry<String, Object> e : params.entrySet()) {
						form.put(e.getKey(), String.valueOf(e.getValue()));
					}
				}
				return form;
			}
		};
		request.setShouldCache(false);
		getQueue().add(request);
	}
}
