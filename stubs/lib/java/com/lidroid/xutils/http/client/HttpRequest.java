/*
 * Stands in for xUtils 2.x com.lidroid.xutils.http.client.HttpRequest (not served by any registry):
 * only its HttpMethod enum is used; the name is the HTTP method sent.
 */
package com.lidroid.xutils.http.client;

public class HttpRequest {

	public enum HttpMethod {
		GET, POST
	}
}
