/*
 * Sends an XML string as a UTF-8 body with a fixed application/xml content type and hands the
 * reply to the listener as text. Volley reads getBody and getBodyContentType to build the request,
 * parseNetworkResponse to decode the reply bytes, and deliverResponse to pass on the result. The
 * decoded String is cast to T unchecked, so the listener receives a String whatever T is declared
 * as.
 */
package com.nornezo.xinjiang.request;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

/**
 * Volley request that sends an XML body (UTF-8, application/xml) and delivers the reply as a
 * String (in the charset the reply names, else UTF-8).
 */
public class SimpleXmlRequest<T> extends com.android.volley.Request<T> {

	private final String mXml;
	private final Response.Listener<T> mListener;

	public SimpleXmlRequest(int method, String url, String xml, Response.Listener<T> listener,
			Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		mXml = xml;
		mListener = listener;
		// Replies are not kept in Volley's cache, although parseNetworkResponse still derives
		// cache headers for them.
		setShouldCache(false);
	}

	@Override
	public String getBodyContentType() {
		return "application/xml; charset=utf-8";
	}

	@Override
	public byte[] getBody() {
		try {
			return mXml == null ? null : mXml.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		String parsed;
		try {
			// Decodes with the charset named in the Content-Type header, for example "text/xml;
			// charset=GBK" decodes as GBK; with no charset named, UTF-8 is used.
			parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			// A charset name the platform does not know falls back to the platform's default
			// charset.
			parsed = new String(response.data);
		}
		return Response.success((T) parsed, HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(T response) {
		mListener.onResponse(response);
	}
}
