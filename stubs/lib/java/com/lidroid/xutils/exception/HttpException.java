/*
 * Stands in for xUtils 2.x com.lidroid.xutils.exception.HttpException (not served by any registry):
 * the error handed to RequestCallBack.onFailure.
 */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
	private static final long serialVersionUID = 1L;

	public HttpException(Throwable cause) {
		super(cause);
	}

	public HttpException(String detailMessage) {
		super(detailMessage);
	}
}
