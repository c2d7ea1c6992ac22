/*
 * Stand-in for the Weibo SDK's WeiboShareException (com.sina.weibo.sdk.exception): thrown when a share
 * cannot start, e.g. when the Weibo app is not installed. Unchecked.
 */
package com.sina.weibo.sdk.exception;

public class WeiboShareException extends RuntimeException
{
	public WeiboShareException(String message)
	{
		super(message);
	}
}
