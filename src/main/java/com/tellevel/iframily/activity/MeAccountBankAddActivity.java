/*
 * Takes a bank card number typed by the user and submits it to be bound to the user's account.
 * addcardnum checks the length, builds a JSON body with the user id and the number, and posts it
 * over HTTPS from a worker thread using an SSLContext built on myX509TrustManager. The reply is
 * parsed first as a string-message result, then as a result carrying a BankCardBean. Outcomes
 * reach the UI through mHandler, where what=0 only shows an alert and any other code shows an
 * alert and closes the screen.
 */
package com.tellevel.iframily.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.tellevel.iframily.R;
import com.tellevel.iframily.bean.APIResult;
import com.tellevel.iframily.bean.BankCardBean;
import com.tellevel.iframily.helper.LoginHelper;
import com.tellevel.iframily.helper.myX509TrustManager;
import com.tellevel.iframily.util.GlobalMethod;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtilsSimple;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.AppManager;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

@ContentView(R.layout.me_account_bankcard_add)
public class MeAccountBankAddActivity extends Activity {

	@ViewInject(R.id.meacc_addcard_numet)
	EditText cardnum;
	BankCardBean cardbean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		ViewUtils.inject(this);
	}

	@OnClick(R.id.mbb_backtome)
	public void mbbacktome(View v) {
		finish();
	}

	@OnClick(R.id.meacc_addcard_btn)
	public void addcardnum(View v) {

		final String card_number = cardnum.getText().toString();
		// Length counts every character typed, so "12345 67890 12" (14 characters including
		// spaces) passes this check.
		if (card_number.length()<13) {
			GlobalMethod.alertMsg(MeAccountBankAddActivity.this,"银行卡号不能少于13位");
		}else {
			LoginHelper help = new LoginHelper(getApplication());
			final int UID = help.GetUid();

			// For UID 7 and number 6222020000000 this yields
			// {"UID":7,"card_number":"6222020000000"}; the number is inserted as typed between
			// quotes.
			final String params = "{\"UID\":" + UID + ",\"card_number\":\"" + card_number + "\"}";

			// The POST runs off the main thread because Android rejects network calls on the UI
			// thread.
			new Thread(new Runnable() {

				@SuppressWarnings("deprecation")
				public void run() {
					// 使用自定义的信任管理器建立SSL连接
					SSLContext sslContext = null;
					myX509TrustManager xtm = new myX509TrustManager();
					try {
						sslContext = SSLContext.getInstance("SSL");
						X509TrustManager[] xtmArray = new X509TrustManager[] { xtm };
						// A null key-manager array means no client certificate is presented;
						// server trust decisions come only from xtm.
						sslContext.init(null, xtmArray, new SecureRandom());
					} catch (GeneralSecurityException e) {
						e.printStackTrace();
					}
					SSLSocketFactory sf = sslContext.getSocketFactory();
					String resultString = HttpUtilsSimple
							.executeHttpPostJSONSSL("https://203.0.113.10/app_api/User/AddUserCardInfo", params, sf);
					// A null or empty reply is reported as a network failure.
					if (resultString!=null&&!resultString.equals("")) {
						Gson gson = new Gson();
						try {
							APIResult<String> result = gson.fromJson(resultString, new TypeToken<APIResult<String>>() {
									}.getType());
							// A success state with a string msg posts nothing, so the screen stays
							// open without feedback.
							if (!result.getState().equals("success")) {
								Message msg = new Message();
								msg.what = 0;
								msg.obj = result.getMsg();
								mHandler.sendMessage(msg);
							}
						} catch (Exception ex) {
							try {
								// Reached when msg is an object, which makes the string parse
								// throw; success stores the returned card.
								APIResult<BankCardBean> result = gson.fromJson(resultString, new TypeToken<APIResult<BankCardBean>>() {
										}.getType());
								if (result.getState().equals("success")) {
									cardbean = result.getMsg();
									Message msg = new Message();
									msg.what = 1;
									msg.obj = "添加成功";
									// The 2000 ms delay postpones the alert and the closing of the
									// screen.
									mHandler.sendMessageDelayed(msg,2000);
								} 
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					} else {
						Message msg = new Message();
						msg.what = 0;
						msg.obj = "网络连接失败，请重试！";
						mHandler.sendMessage(msg);
					}
				}
			}).start();
		}
		
	}

	Handler mHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			if (msg.what == 0) {
				GlobalMethod.alertMsg(MeAccountBankAddActivity.this, (String) msg.obj);
			}else{
				GlobalMethod.alertMsg(MeAccountBankAddActivity.this, (String) msg.obj);
				finish();
			}
		}
	};

}
