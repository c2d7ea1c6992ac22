/*
 * Stand-in for the Weibo SDK's WeiboShareSDK (com.sina.weibo.sdk.api.share). There is no Weibo here:
 * the API asks the PackageManager whether com.sina.weibo is installed, and a request "sent" to it is
 * kept in lastRequest.
 */
package com.sina.weibo.sdk.api.share;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import com.sina.weibo.sdk.exception.WeiboShareException;

public class WeiboShareSDK
{
	/** the API level an installed Weibo supports: text and image in one message */
	private static final int SUPPORT_API = 10351;

	/** the last request handed to Weibo */
	public static volatile BaseRequest lastRequest;

	public static IWeiboShareAPI createWeiboAPI(final Context context, String appKey)
	{
		return new IWeiboShareAPI()
		{
			IWeiboDownloadListener downloadListener;

			@Override
			public boolean checkEnvironment(boolean showDownloadDialog)
			{
				if (isWeiboAppInstalled())
				{
					return true;
				}
				if (showDownloadDialog)
				{
					new AlertDialog.Builder(context).setMessage("未安装微博客户端")
							.setNegativeButton("取消", new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									if (downloadListener != null)
									{
										downloadListener.onCancel();
									}
								}
							}).show();
				}
				throw new WeiboShareException("未安装微博客户端");
			}

			@Override
			public boolean registerApp()
			{
				return true;
			}

			@Override
			public boolean isWeiboAppInstalled()
			{
				try
				{
					context.getPackageManager().getPackageInfo("com.sina.weibo", 0);
					return true;
				}
				catch (PackageManager.NameNotFoundException e)
				{
					return false;
				}
			}

			@Override
			public void registerWeiboDownloadListener(IWeiboDownloadListener listener)
			{
				downloadListener = listener;
			}

			@Override
			public boolean isWeiboAppSupportAPI()
			{
				return isWeiboAppInstalled();
			}

			@Override
			public int getWeiboAppSupportAPI()
			{
				// This stub returns a fixed level for any installed Weibo, whatever its version;
				// the Weibo SDK reads the level that the installed Weibo app declares.
				return isWeiboAppInstalled() ? SUPPORT_API : -1;
			}

			@Override
			public boolean sendRequest(BaseRequest request)
			{
				if (!isWeiboAppInstalled())
				{
					return false;
				}
				lastRequest = request;
				return true;
			}
		};
	}
}
