// Stand-in for util.ScreenUtil of the app's xUtils fork: the screen size in pixels, read by init.
package com.lidroid.xutils.util;

import android.app.Activity;
import android.util.DisplayMetrics;

public class ScreenUtil {

	public static int screenWidth;
	public static int screenHeight;

	public static void init(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
	}
}
