/*
 * Shows a small drop-down menu under a group entry with two actions: sharing an invitation link
 * for the group and leaving it. Although it extends Activity, it is built through a constructor
 * and works through the Context passed in; showShareDialog must run before any click, since it
 * creates the popup that onClick dismisses. Leaving stores the list row in
 * GlobalMethod.GListPosition, posts the quit request on a background thread, and the handler
 * either resets that row to -1 on failure or shows the server message and finishes the context
 * activity on success.
 */
package com.tellevel.iframily.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.tellevel.iframily.R;
import com.tellevel.iframily.bean.APIResult;
import com.tellevel.iframily.helper.LoginHelper;
import com.tellevel.iframily.helper.myX509TrustManager;
import com.tellevel.iframily.util.GlobalMethod;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtilsSimple;
import com.lidroid.xutils.util.CommonUtil;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

public class GroupPopWindow extends Activity implements View.OnClickListener {

	RelativeLayout group_popwindow_add;
	RelativeLayout group_popwindow_quit;

	private PopupWindow pw;
	private Context context;
	private View parent;
	/**
	 * Row index of this group in the caller's list, published through GlobalMethod.GListPosition
	 * when quitting.
	 */
	private int position;

	private int GID;

	public GroupPopWindow(Context ctx, View parent, int GID, int position) {
		this.context = ctx;
		this.parent = parent;
		this.GID = GID;
		this.position = position;

	}

	public void showShareDialog() {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dialogView = inflater.inflate(R.layout.group_popwindow, null,
				true);
		pw = new PopupWindow(dialogView, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		pw.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		pw.showAsDropDown(parent, 0, 0);
		pw.setOutsideTouchable(true);
		pw.setTouchable(true);
		pw.setFocusable(true);
		// update() applies the outside-touch, touchable and focusable settings made after the
		// popup was already shown.
		pw.update();

		group_popwindow_add = (RelativeLayout) dialogView
				.findViewById(R.id.group_popwindow_add);
		group_popwindow_quit = (RelativeLayout) dialogView
				.findViewById(R.id.group_popwindow_quit);
		group_popwindow_add.setOnClickListener(this);
		group_popwindow_quit.setOnClickListener(this);

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// While the popup shows, the first touch only closes it and is consumed; later touches are
		// dispatched normally.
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
		switch (v.getId()) {
		case R.id.group_popwindow_add:

			try {
				SharePopupWindow share = new SharePopupWindow(context,
						context.getString(R.string.Share_Title_gtzp),
						context.getString(R.string.Share_DESC_gtzp),
						context.getString(R.string.Share_Link_gtzp) + GID);
				share.showAtLocation(parent, Gravity.CENTER, 0, 0);

			} catch (Exception e) {
				// A failure building or showing the share popup is only printed; the menu is still
				// dismissed below.
				e.printStackTrace();
			}
			pw.dismiss();
			break;
		case R.id.group_popwindow_quit:
			// The row index is stored before the request starts; the handler's failure case resets
			// it to -1 so the row stays in the list.
			GlobalMethod.GListPosition = position;
			quitGroup();
			pw.dismiss();
			break;
		default:
			break;
		}
	}

	private void quitGroup() {
		// Without a network the failure message goes straight to the handler and no request is
		// made.
		if (!CommonUtil.isNetworkAvailable(context)) {
			Message msg = new Message();
			msg.what = 0;
			msg.obj = context.getString(R.string.network_error);
			handler.sendMessage(msg);
		} else {
			LoginHelper login = new LoginHelper(context);
			int UID = login.GetUid();

			// 连接参数字符串[JSON格式]
			final String params = "{\"UID\":" + UID + "," + "\"GID\":" + GID
					+ "}";
			new Thread(new Runnable() {
				public void run() {

					SSLContext sslContext = null;
					myX509TrustManager xtm = new myX509TrustManager();
					try {
						sslContext = SSLContext.getInstance("SSL");
						X509TrustManager[] xtmArray = new X509TrustManager[] { xtm };

						sslContext.init(null, xtmArray, new SecureRandom());

					} catch (GeneralSecurityException e) {
						e.printStackTrace();
					}

					SSLSocketFactory sf = sslContext.getSocketFactory();

					// 发送Post请求
					String resultString = HttpUtilsSimple
							.executeHttpPostJSONSSL(
									"https://203.0.113.10/app_api/GroupMember/QuitGroup", params, sf);

					// 反序列化JSON字符串 返回结果
					Gson gson = new Gson();
					// Gson returns null for a null or empty response, so the state check throws
					// and lands in the catch below as a network error.
					try {
						APIResult<String> result = gson
								.fromJson(
										resultString,
										new TypeToken<APIResult<String>>() {
										}
												.getType());
						// 判断结果 status 是否为success
						if (!result.getState().equals("success")) {
							Message msg = new Message();
							msg.what = 0;
							msg.obj = result.getMsg();
							handler.sendMessage(msg);
						} else {
							Message msg = new Message();
							msg.what = 1;
							msg.obj = result.getMsg();
							handler.sendMessage(msg);
						}
					} catch (Exception e) {
						// obtainMessage fills what and obj in one call, the same as the hand-built
						// messages above.
						handler.obtainMessage(0, context.getString(R.string.network_error)).sendToTarget();
					}

				}
			}).start();
		}
	}

	Handler handler = new Handler() {
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case 0:
				GlobalMethod.GListPosition = -1; // 退群未成功：亲友团列表不去掉这一行
				// AppMsg needs an Activity, so context must be one here.
				AppMsg appMsg = AppMsg.makeText((Activity) context,
						(CharSequence) msg.obj, AppMsg.STYLE_INFO);
				appMsg.setAnimation(android.R.anim.slide_in_left,
						android.R.anim.slide_out_right);
				appMsg.setDuration(2500);
				appMsg.show();
				break;
			case 1:
				// Success shows the server message and then finishes the context activity; the
				// case falls into default, which does nothing.
				AppMsg appMsg1 = AppMsg.makeText((Activity) context,
						(CharSequence) msg.obj, AppMsg.STYLE_INFO);
				appMsg1.setAnimation(android.R.anim.slide_in_left,
						android.R.anim.slide_out_right);
				appMsg1.setDuration(2500);
				appMsg1.show();
				((Activity) context).finish();
			default:
				break;
			}
		};
	};
}
