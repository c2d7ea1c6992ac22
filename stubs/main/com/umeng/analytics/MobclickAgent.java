/*
 * Stand-in for Umeng analytics' MobclickAgent (com.umeng.analytics): page and session statistics.
 * Nothing is sent anywhere, so each call does nothing.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent
{
	public static void onPageStart(String page)
	{
	}

	public static void onPageEnd(String page)
	{
	}

	public static void onResume(Context context)
	{
	}

	public static void onPause(Context context)
	{
	}

	public static void updateOnlineConfig(Context context)
	{
	}
}
