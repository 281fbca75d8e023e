/*
 * Stands in for xUtils 2.x com.lidroid.xutils.http.RequestParams (not served by any registry):
 * request headers and a body entity, as HttpUtils.send sends them.
 */
package com.lidroid.xutils.http;

import org.apache.http.HttpEntity;

import java.util.ArrayList;
import java.util.List;

public class RequestParams {
	private final List<String[]> headers = new ArrayList<String[]>();
	private HttpEntity bodyEntity;

	public void addHeader(String name, String value) {
		headers.add(new String[] { name, value });
	}

	public void setBodyEntity(HttpEntity bodyEntity) {
		this.bodyEntity = bodyEntity;
	}

	public List<String[]> getHeaders() {
		return headers;
	}

	public HttpEntity getEntity() {
		return bodyEntity;
	}
}
