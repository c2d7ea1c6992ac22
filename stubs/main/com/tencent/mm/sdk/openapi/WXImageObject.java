/*
 * Stand-in for the WeChat SDK's WXImageObject (com.tencent.mm.sdk.openapi): a shared image.
 */
package com.tencent.mm.sdk.openapi;

public class WXImageObject implements WXMediaMessage.IMediaObject
{
	public byte[] imageData;
}
