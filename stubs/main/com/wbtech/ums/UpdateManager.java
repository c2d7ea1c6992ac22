/*
 * Stand-in for the UMS SDK's UpdateManager (com.wbtech.ums): the constructor keeps the new version's
 * details and showNoticeDialog shows them. "Update" opens the apk's address in the browser;
 * "later" closes the notice, and is missing when the update is forced.
 */
package com.wbtech.ums;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

public class UpdateManager
{
	private static String version;
	private static String apkUrl;
	private static String description;
	private static boolean force;

	/**
	 * @param version the new version's name
	 * @param forceUpdate not used
	 * @param apkUrl where the new apk is
	 * @param description what the new version changes
	 * @param force whether the user must update
	 */
	public UpdateManager(Context context, String version, String forceUpdate, String apkUrl, String description,
			Boolean force)
	{
		UpdateManager.version = version;
		UpdateManager.apkUrl = apkUrl;
		UpdateManager.description = description;
		UpdateManager.force = force;
	}

	public static void showNoticeDialog(final Context context)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("发现新版本 " + version);
		builder.setMessage(description);
		builder.setCancelable(!force);
		builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(apkUrl)));
			}
		});
		if (!force)
		{
			builder.setNegativeButton("以后再说", null);
		}
		builder.show();
	}
}
