/*
 * Stand-in for the Weibo SDK's BaseMediaObject (com.sina.weibo.sdk.api): the content of a Weibo
 * message (text, image).
 */
package com.sina.weibo.sdk.api;

public abstract class BaseMediaObject
{
}
