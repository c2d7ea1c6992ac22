/*
 * Stand-in for the Weibo SDK's WeiboMessage (com.sina.weibo.sdk.api): a message with one content.
 */
package com.sina.weibo.sdk.api;

public class WeiboMessage
{
	public BaseMediaObject mediaObject;
}
