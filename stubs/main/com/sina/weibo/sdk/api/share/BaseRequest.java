/*
 * Stand-in for the Weibo SDK's BaseRequest (com.sina.weibo.sdk.api.share): a request to Weibo.
 */
package com.sina.weibo.sdk.api.share;

public abstract class BaseRequest
{
	/** names the request */
	public String transaction;
}
