/*
 * Stand-in for xUtils' HTTP request: only its method enum is used.
 */
package com.lidroid.xutils.http.client;

public class HttpRequest {

	public enum HttpMethod {
		POST
	}
}
