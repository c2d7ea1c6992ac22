/*
 * Shows a full-screen popup offering a free red packet, activates it with an HTTPS POST, and on
 * success turns the popup into a share prompt. showShareDialog must run first, because it creates
 * the LoginHelper, the PopupWindow and the view references that onClick, activateRedFree and the
 * handler all use. The request runs on a background thread that reports only through Message
 * objects to the handler, so every view change happens on the handler's thread. Code 0 reports a
 * failure and re-enables the activate area; code 1 hides the price, reveals the share area and
 * fills shareUrl, which a later share click passes to BrowserActivity.
 */
package com.tellevel.iframily.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tellevel.iframily.R;
import com.tellevel.iframily.activity.BrowserActivity;
import com.tellevel.iframily.bean.APIResult;
import com.tellevel.iframily.bean.ActiviteTuanBag;
import com.tellevel.iframily.bean.ActiviteTuanBean;
import com.tellevel.iframily.bean.FreeRedBean;
import com.tellevel.iframily.helper.LoginHelper;
import com.tellevel.iframily.helper.myX509TrustManager;
import com.tellevel.iframily.util.GlobalMethod;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtilsSimple;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

public class ActivatePopupWindow implements View.OnClickListener {

	@ViewInject(R.id.redbag_active)
	RelativeLayout redbag_active;
	/**
	 * Share area; the handler's success case makes it visible.
	 */
	private RelativeLayout active_share;
	@ViewInject(R.id.activate_popwin_close)
	ImageView close;
	@ViewInject(R.id.tx_active)
	TextView tx_active;
	TextView tx_activate_yuan;
	TextView tx_bag_dec;
	private Activity context;
	private View parent;
	private PopupWindow pw;
	/**
	 * Supplies the price shown in the popup and the id sent in the activation request.
	 */
	private FreeRedBean redbean;
	private LoginHelper login;
	private ActiviteTuanBag activityTuanBag;
	private String UserPhone;
	/**
	 * Set by the handler's success case at the same moment the share area that reads it becomes
	 * visible.
	 */
	private String shareUrl;
	private String shareMessage;

	public ActivatePopupWindow(Activity ctx, View parent, FreeRedBean rbean) {
		this.context = ctx;
		this.parent = parent;
		this.redbean = rbean;
	}

	public void showShareDialog() {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		login = new LoginHelper(context);
		// The first two characters of the stored phone are dropped; activateRedFree trims the same
		// way for the request body.
		UserPhone = login.GetPhone().substring(2);
		View dialogView = inflater.inflate(
				R.layout.activate_popup_window, null, false);
		tx_activate_yuan = (TextView) dialogView
				.findViewById(R.id.tx_activate_yuan);
		tx_bag_dec = (TextView) dialogView.findViewById(R.id.tx_bag_dec);
		
		tx_activate_yuan.setText("￥"+redbean.getPrice_get().toString());
		tx_bag_dec.setText(redbean.getPrice_get()+
				"元话费轻轻松松到手，亲友团每月都会发放话费红包，小伙伴你值得拥有！");
		// The final true makes the popup focusable, so it takes key events such as Back while it
		// covers the screen.
		pw = new PopupWindow(dialogView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, true);
		pw.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.fillet_black));
		// Anchored to the top centre of the parent's window and pushed 250 pixels down.
		pw.showAtLocation(parent, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 250);

		close = (ImageView) dialogView.findViewById(R.id.activate_popwin_close);
		tx_active = (TextView) dialogView.findViewById(R.id.tx_active);
		close.setOnClickListener(this);

		redbag_active = (RelativeLayout) dialogView
				.findViewById(R.id.redbag_active);
		active_share = (RelativeLayout) dialogView
				.findViewById(R.id.active_share);
		redbag_active.setOnClickListener(this);
		active_share.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.redbag_active:
			// Disabling the activate area stops a second request while one is in flight; only the
			// handler's failure case enables it again.
			tx_active.setText("正在激活..");
			redbag_active.setClickable(false);
			activateRedFree();
			break;
		case R.id.active_share:
			// Sharing opens BrowserActivity with the URL from the activation response and then
			// closes the popup.
			Intent intent = new Intent(context, BrowserActivity.class);
			// 设置跳转传值
			intent.putExtra("url", shareUrl);
			intent.putExtra("title", "分享团红包");
			context.startActivity(intent);
			if (pw != null) {
				pw.dismiss();
			}
			break;
		case R.id.activate_popwin_close:
			pw.dismiss();
			break;
		default:
			break;
		}
	}

	private void activateRedFree() {
		// The phone is written into the JSON unquoted, so phone 12345678 and id 7 give the body
		// {"UserPhone":12345678,"id":7}.
		String Phone= login.GetPhone().substring(2);
		int id = redbean.getId();
		// 连接参数字符串[JSON格式]
		final String params = "{\"UserPhone\":" + Phone + ",\"id\":" + id
				+ "}";
		// Network work stays off the calling thread; every result reaches the views only through
		// handler.
		new Thread(new Runnable() {
			public void run() {
				SSLContext sslContext = null;
				// The socket factory is built from the project's trust manager and handed to
				// HttpUtilsSimple for this one request.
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
								"https://203.0.113.10/app_api/Red/UseRedFree", params, sf);
				// 判断返回结果JSON字符串 是否获取成功
				if (resultString != null && !resultString.equals("")) {
					// A non-empty response is parsed first as APIResult<String>; if that parse
					// throws, the same text is parsed again as ActiviteTuanBean.
					Gson gson = new Gson();
					try {
						APIResult<String> result = gson
								.fromJson(
										resultString,
										new TypeToken<APIResult<String>>() {
										}
												.getType());
						// A parsed state other than "success" sends code 0 with the server's own
						// message.
						if (!result.getState().equals("success")) {
							Message msg = new Message();
							msg.what = 0;
							msg.obj = result.getMsg();
							handler.sendMessage(msg);
							return;
						}
					} catch (Exception e) {
						// 反序列化JSON字符串 返回结果
						try {
							// Reached only when the APIResult parse threw; a "success" state here
							// sends code 1.
							ActiviteTuanBean result = gson.fromJson(
									resultString, 
									new TypeToken<ActiviteTuanBean> (){
									}.getType());
							// 判断结果 status 是否为success, 成功/失败给予提示，Handler中进行
							if (result.getState().equals("success")) {
								Message msg = new Message();
								msg.what = 1;
								msg.obj = result.getMsg();
								handler.sendMessage(msg);
								return;
							}
						} catch (Exception e1) {
							// A second parse failure reports the generic failure text.
							Message msg = new Message();
							msg.what = 0;
							msg.obj = "激活失败";
							handler.sendMessage(msg);
							return;
						}
						// 状态不是success：同样提示失败，恢复激活按钮
						Message msg = new Message();
						// The second parse succeeded but its state was not "success".
						msg.what = 0;
						msg.obj = "激活失败";
						handler.sendMessage(msg);
					}
					
				} else {
					// 网络连接失败，提示用户
					Message msg = new Message();
					// A null or empty response is treated as a network failure.
					msg.what = 0;
					msg.obj = "网络连接失败，请重试！";
					handler.sendMessage(msg);
				}
			}
		}).start();
	}

	/**
	 * Built with the no-argument constructor, so it binds to the looper of the thread that creates
	 * this object; super.dispatchMessage runs before the switch.
	 */
	final Handler handler = new Handler() {
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);

			switch (msg.what) {
			case 0:
				GlobalMethod.alertMsg(context, (String) msg.obj);
				// Failure shows the alert, marks the status text and makes the activate area
				// clickable again.
				tx_active.setText("激活失败");
				redbag_active.setClickable(true);
				break;
			case 1:
				activityTuanBag =(ActiviteTuanBag) msg.obj;
				tx_active.setVisibility(View.GONE);
				tx_activate_yuan.setVisibility(View.GONE);
				active_share.setVisibility(View.VISIBLE);
				// The share link comes from login.getRedURL applied to the URL in the response,
				// and the description is replaced with the response message.
				shareUrl = login.getRedURL(activityTuanBag.getUrl());
				shareMessage = activityTuanBag.getMessage();
				tx_bag_dec.setText(shareMessage);
				
				
				break;
			}
		}
	};

}
