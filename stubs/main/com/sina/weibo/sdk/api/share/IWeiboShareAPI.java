/*
 * Stand-in for the Weibo SDK's IWeiboShareAPI (com.sina.weibo.sdk.api.share): the app's link to the
 * Weibo app.
 */
package com.sina.weibo.sdk.api.share;

public interface IWeiboShareAPI
{
	/**
	 * true when Weibo is installed; otherwise throws WeiboShareException, after offering the download
	 * in a dialog when showDownloadDialog is true.
	 */
	boolean checkEnvironment(boolean showDownloadDialog);

	boolean registerApp();

	boolean isWeiboAppInstalled();

	void registerWeiboDownloadListener(IWeiboDownloadListener listener);

	boolean isWeiboAppSupportAPI();

	int getWeiboAppSupportAPI();

	/** hands the request to Weibo; false when Weibo is not installed */
	boolean sendRequest(BaseRequest request);
}
