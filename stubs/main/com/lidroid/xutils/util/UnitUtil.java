// Stand-in for util.UnitUtil of the app's xUtils fork: dp to pixels.
package com.lidroid.xutils.util;

import android.content.Context;

public class UnitUtil {

	public static int dip2px(Context context, int dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
