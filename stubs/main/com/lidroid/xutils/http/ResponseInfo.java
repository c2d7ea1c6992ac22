// Stand-in for xUtils 2 (com.lidroid.xutils.http.ResponseInfo): the answer HttpUtils hands to onSuccess; result is the body text.
package com.lidroid.xutils.http;

public class ResponseInfo<T> {
	/**
	 * xUtils' ResponseInfo also carries the status code, headers and content length; only result
	 * exists here.
	 */
	public T result;
}
