// Stand-in for xUtils 2 (com.lidroid.xutils.util.LogUtils): verbose logging.
package com.lidroid.xutils.util;

import android.util.Log;

public class LogUtils {

	private static final String TAG = "xUtils";

	public static void v(String content) {
		// This stub uses a fixed tag and always logs; xUtils builds the tag from the calling class
		// and method and checks its allowV switch first.
		Log.v(TAG, content);
	}
}
