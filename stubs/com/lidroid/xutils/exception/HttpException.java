/*
 * Stand-in for xUtils' HTTP failure: an IO error or a non-200 status.
 */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

	public HttpException(String detailMessage) {
		super(detailMessage);
	}

	public HttpException(Throwable cause) {
		super(cause);
	}
}
