/*
 * Stands in for xUtils 2.x com.lidroid.xutils.http.ResponseInfo (not served by any registry):
 * the answer handed to RequestCallBack.onSuccess; result is the body as a String.
 */
package com.lidroid.xutils.http;

public final class ResponseInfo<T> {
	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
