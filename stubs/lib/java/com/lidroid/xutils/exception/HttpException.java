/*
 * Stands in for xUtils 2.x com.lidroid.xutils.exception.HttpException (not served by any registry):
 * the error handed to RequestCallBack.onFailure, with the HTTP status code when there is one.
 */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
	private static final long serialVersionUID = 1L;

	private int exceptionCode;

	public HttpException(Throwable cause) {
		super(cause);
	}

	public HttpException(int exceptionCode, String detailMessage) {
		super(detailMessage);
		this.exceptionCode = exceptionCode;
	}

	/** The HTTP status code, or 0 when the request failed before an answer came. */
	public int getExceptionCode() {
		return exceptionCode;
	}
}
