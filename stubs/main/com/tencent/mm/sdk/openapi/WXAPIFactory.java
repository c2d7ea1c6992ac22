/*
 * Stand-in for the WeChat SDK's WXAPIFactory (com.tencent.mm.sdk.openapi). There is no WeChat here:
 * the API asks the PackageManager whether com.tencent.mm is installed, and a request "sent" to it is
 * kept in lastReq.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.pm.PackageManager;

public class WXAPIFactory
{
	/** the last request handed to WeChat */
	public static volatile BaseReq lastReq;

	public static IWXAPI createWXAPI(final Context context, String appId)
	{
		return new IWXAPI()
		{
			@Override
			public boolean isWXAppInstalled()
			{
				try
				{
					context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
					return true;
				}
				catch (PackageManager.NameNotFoundException e)
				{
					return false;
				}
			}

			@Override
			public boolean registerApp(String appId)
			{
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req)
			{
				// The WeChat SDK also returns false when the request fails its own argument check;
				// this stub checks nothing in the request.
				if (!isWXAppInstalled())
				{
					return false;
				}
				lastReq = req;
				return true;
			}
		};
	}
}
