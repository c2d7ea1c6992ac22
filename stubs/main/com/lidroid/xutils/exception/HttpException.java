// Stand-in for xUtils 2 (com.lidroid.xutils.exception.HttpException): the error HttpUtils hands to onFailure.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

	public HttpException(String detailMessage, Throwable cause) {
		super(detailMessage, cause);
	}
}
