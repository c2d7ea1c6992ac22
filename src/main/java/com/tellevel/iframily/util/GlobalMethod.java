/*
 * Shows a short info-style AppMsg message over the given activity, sliding in from the left and
 * out to the right, with a duration of 2500.
 */
package com.tellevel.iframily.util;

import android.app.Activity;

import com.tellevel.iframily.widget.AppMsg;

public class GlobalMethod {
	public static int GListPosition=-1;
	public static void alertMsg(Activity msgActivity,String msgString) {
		// 设置动画
		// 设置显示时间
		AppMsg crouton = AppMsg.makeText(msgActivity, msgString,
				AppMsg.STYLE_INFO);
		crouton.setAnimation(android.R.anim.slide_in_left,
				android.R.anim.slide_out_right);
		crouton.setDuration(2500);
		crouton.show();
	}
}
