/*
 * Stand-in for the WeChat SDK's IWXAPI (com.tencent.mm.sdk.openapi): the app's link to WeChat.
 */
package com.tencent.mm.sdk.openapi;

public interface IWXAPI
{
	/** true when the WeChat app (package com.tencent.mm) is installed */
	boolean isWXAppInstalled();

	boolean registerApp(String appId);

	/** hands the request to WeChat; false when WeChat is not installed */
	boolean sendReq(BaseReq req);
}
