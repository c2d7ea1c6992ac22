/*
 * Converts dp to pixels using the display density and truncates the fraction: at density 1.5, 3 dp
 * gives 4.
 */
package com.tellevel.iframily.fragment;

import android.content.res.Resources;
import android.util.TypedValue;

public class Util {
	public static int dpToPx(Resources res, int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				res.getDisplayMetrics());
	}

}
