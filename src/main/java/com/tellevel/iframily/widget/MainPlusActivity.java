/*
 * Shows the plus-button drop-down menu with three entries: creating a group, joining a group and
 * scanning a code. It is built through a constructor with a Context and an anchor view, and
 * showShareDialog must run first because every click dismisses the popup it creates. Each entry
 * sends a logged-out user to QuickLoginActivity instead. Creating also checks the product state
 * and name stored in the "com.tellevel.supergroup" preferences before opening GroupCreateActivity.
 */
package com.tellevel.iframily.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.tellevel.iframily.R;
import com.tellevel.iframily.activity.GroupAddActivity;
import com.tellevel.iframily.activity.GroupCreateActivity;
import com.tellevel.iframily.activity.QuickLoginActivity;
import com.tellevel.iframily.activity.ScanCaptureActivity;
import com.tellevel.iframily.helper.LoginHelper;
import com.tellevel.iframily.util.GlobalMethod;

public class MainPlusActivity extends Activity implements View.OnClickListener {

	RelativeLayout main_plus_popwindow_create;
	RelativeLayout main_plus_popwindow_add;
	RelativeLayout main_plus_popwindow_scan;
	/**
	 * Reused by the login branches; the create and scan branches declare a local of the same name
	 * instead.
	 */
	Intent intent;
	private PopupWindow pw;
	private Context context;
	private View parent;

	public MainPlusActivity(Context ctx, View parent) {
		this.context = ctx;
		this.parent = parent;

	}

	public void showShareDialog() {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dialogView = inflater.inflate(R.layout.main_plus_popwindow, null,
				true);
		pw = new PopupWindow(dialogView, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		pw.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		pw.showAsDropDown(parent, 0, 0);
		pw.setOutsideTouchable(true);
		pw.setTouchable(true);
		pw.setFocusable(true);
		pw.update();

		main_plus_popwindow_create = (RelativeLayout) dialogView
				.findViewById(R.id.main_plus_popwindow_create);
		main_plus_popwindow_add = (RelativeLayout) dialogView
				.findViewById(R.id.main_plus_popwindow_add);
		main_plus_popwindow_scan = (RelativeLayout) dialogView
				.findViewById(R.id.main_plus_popwindow_scan);
		main_plus_popwindow_create.setOnClickListener(this);
		main_plus_popwindow_add.setOnClickListener(this);
		main_plus_popwindow_scan.setOnClickListener(this);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// While the popup shows, the first touch only closes it and is consumed.
		if (pw != null && pw.isShowing()) {
			pw.dismiss();
			pw = null;
			return false;
		} else {
			return super.dispatchTouchEvent(ev);
		}
	}

	@Override
	public void onClick(View v) {
		// Login is checked on each click, so a login or logout between clicks is picked up.
		LoginHelper login = new LoginHelper(context);
		switch (v.getId()) {
		case R.id.main_plus_popwindow_create:
			if (!login.isLogin()) {
				intent = new Intent(context, QuickLoginActivity.class);
				// FLAG_ACTIVITY_NEW_TASK lets these starts work when context is not an Activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			} else {
				// Missing keys read as null and 0, so with nothing stored the user is told there
				// is no group activity.
				SharedPreferences preferences = context.getSharedPreferences(
						"com.tellevel.supergroup", Context.MODE_PRIVATE);
				String productName = preferences.getString(
						"ProductName", null);
				int state = preferences
						.getInt("ProductState", 0);
				// 状态 2 表示组团活动倒计时中
				if (state == 2) {
					GlobalMethod.alertMsg((Activity) context, "组团活动倒计时中");
				} else if (productName == null || productName.equals("")) {
					GlobalMethod.alertMsg((Activity) context, "暂无组团活动");
				} else {
					Intent intent = new Intent(context,
							GroupCreateActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
			}
			pw.dismiss();
			break;
		case R.id.main_plus_popwindow_add:
			if (!login.isLogin()) {
				intent = new Intent(context, QuickLoginActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			} else {
				intent = new Intent(context, GroupAddActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
			pw.dismiss();
			break;
		case R.id.main_plus_popwindow_scan:
			if (!login.isLogin()) {
				intent = new Intent(context, QuickLoginActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			} else {
				// setFlags replaces all flags with CLEAR_TOP, and startActivityForResult with
				// request code 1 sends the result to context, which must be an Activity.
				Intent intent = new Intent(context, ScanCaptureActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				((Activity) context).startActivityForResult(intent, 1);
			}
			pw.dismiss();
			break;
		default:
			break;
		}
	}
}
