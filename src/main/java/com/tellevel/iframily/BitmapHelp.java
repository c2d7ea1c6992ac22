/*
 * Keeps one lazily created BitmapUtils for the whole app; the first caller's Context builds it and
 * later Contexts are ignored.
 */
package com.tellevel.iframily;

import android.content.Context;

import com.lidroid.xutils.BitmapUtils;

/**
 * 图片加载工具类，全局共用一个xutils的BitmapUtils实例
 */
public class BitmapHelp {

	private BitmapHelp() {
	}

	private static BitmapUtils bitmapUtils;

	public static BitmapUtils getBitmapUtils(Context context) {
		if (bitmapUtils == null)
			bitmapUtils = new BitmapUtils(context);
		return bitmapUtils;
	}
}
