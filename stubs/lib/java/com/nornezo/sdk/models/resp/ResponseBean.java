/*
 * Stands in for the maker's SDK reply wrapper com.nornezo.sdk.models.resp.ResponseBean (no registry
 * serves it): a plain bean read by Gson from {"response":{"body":{...}}}.
 */
package com.nornezo.sdk.models.resp;

import java.io.Serializable;

public class ResponseBean<T> implements Serializable {

	private static final long serialVersionUID = 1L;

	private Response<T> response;

	public Response<T> getResponse() {
		return response;
	}

	public static class Response<T> implements Serializable {

		private static final long serialVersionUID = 1L;

		private T body;

		public T getBody() {
			return body;
		}
	}
}
