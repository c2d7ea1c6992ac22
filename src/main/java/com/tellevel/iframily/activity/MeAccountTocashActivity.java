/*
 * Withdrawal screen that shows the chosen card, masked, and the available balance, and sends a
 * cash-out request. onResume calls showTocashInfo, which rereads both values from shared
 * preferences, so any change made while another screen was on top shows on return. tocashOnClick
 * validates the card, the amount, a 4999 single-withdrawal limit and the balance, then posts the
 * request over HTTPS from a worker thread. Every outcome comes back to mHandler as a what=0 alert,
 * and the screen stays open.
 */
package com.tellevel.iframily.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tellevel.iframily.R;
import com.tellevel.iframily.bean.APIResult;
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

@ContentView(R.layout.me_account_tocash)
public class MeAccountTocashActivity extends Activity {

	@ViewInject(R.id.me_account_tocash_cadrnum)
	TextView cadrnum;

	@ViewInject(R.id.meacc_tocash_availtv)
	TextView money;

	@ViewInject(R.id.meacc_tocash_cash)
	EditText cash;

	/**
	 * Cached by showTocashInfo and read again by tocashOnClick, so validation uses the values from
	 * the last resume.
	 */
	String card_number, avaMoney;

	Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		ViewUtils.inject(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		showTocashInfo();
	}

	private void showTocashInfo() {
		card_number = getSharedPreferences("com.tellevel.supergroup", Context.MODE_PRIVATE).getString("card_number", null);

		if (card_number != null && !card_number.equals("")) {
			try {
				// A 19-digit number such as 6222021234567890123 shows as 622***890123. A number
				// shorter than 13 characters throws here; the exception is caught and the label
				// keeps its previous text.
				cadrnum.setText("卡号：" + card_number.substring(0, 3) + "***" + card_number.substring(13));
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			cadrnum.setText("");
		}

		avaMoney = getSharedPreferences("com.tellevel.supergroup", Context.MODE_PRIVATE).getString("useracc_avaMoney", null);

		if (avaMoney != null && !avaMoney.equals("")) {
			money.setText("可用金额" + avaMoney + "元");
		} else {
			// A missing balance is shown as 0.0.
			money.setText("可用金额0.0元");
		}
	}

	@OnClick(R.id.me_account_tocash_back)
	public void matoCashtoAccount(View v) {
		finish();
	}

	@OnClick(R.id.me_account_tocash_cadr)
	public void toChooseOnClick(View v) {
		intent = new Intent(this, MeAccountTocashChooseActivity.class);
		startActivity(intent);
	}

	@OnClick(R.id.meacc_tocash_btn)
	public void tocashOnClick(View v) {
		LoginHelper help = new LoginHelper(getApplication());
		final int UID = help.GetUid();
		// The card is checked before the amount, so with both empty only the card alert appears.
		if (card_number != null && !card_number.equals("")) {
			final String price = cash.getText().toString();
			if (price != null && !price.equals("")) {
				double txprice;
				try {
					// Non-numeric input alerts and returns before any limit check.
					txprice = Double.parseDouble(price);
				} catch (NumberFormatException e) {
					GlobalMethod.alertMsg(MeAccountTocashActivity.this, "请输入正确的提现金额");
					return;
				}
				// 没有保存可用金额时按0.0处理，与界面显示一致
				final double kymoney = (avaMoney != null && !avaMoney.equals("")) ? Double.parseDouble(avaMoney) : 0.0;
				// The limit is checked before the balance. For example, 5000 against a balance of
				// 8000 gives the limit alert, 300 against 200 gives the insufficient-balance
				// alert, and exactly 4999 is allowed.
				if (txprice > 4999) {
					GlobalMethod.alertMsg(MeAccountTocashActivity.this, "超出单笔限额");
				} else if (txprice > kymoney) {
					GlobalMethod.alertMsg(MeAccountTocashActivity.this, "余额不足");
				} else {
					// price is sent as the raw typed text in quotes, not as the parsed double, so
					// "100.50" is posted as "100.50".
					final String params = "{\"UID\":" + UID + ",\"card_number\":\"" + card_number + "\",\"price\":\"" + price
							+ "\"}";

					new Thread(new Runnable() {

						@SuppressWarnings("deprecation")
						public void run() {
							// 使用自定义的信任管理器建立SSL连接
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
							String resultString = HttpUtilsSimple.executeHttpPostJSONSSL(
									"https://203.0.113.10/app_api/User/AddUserCashoutRecord", params, sf);

							if (resultString != null && !resultString.equals("")) {
								Gson gson = new Gson();

								try {
									APIResult<String> result = gson.fromJson(resultString,
											new TypeToken<APIResult<String>>() {
											}.getType());
									// On success the server's own message is shown; a non-success
									// state and a parse failure both show the same fixed failure
									// text.
									if (result.getState().equals("success")) {
										Message msg = new Message();
										msg.what = 0;
										msg.obj = result.getMsg();
										mHandler.sendMessage(msg);

									}else{
										Message msg = new Message();
										msg.what = 0;
										msg.obj = "提现失败";
										mHandler.sendMessage(msg);
									}
								} catch (Exception e) {
									Message msg = new Message();
									msg.what = 0;
									msg.obj = "提现失败";
									mHandler.sendMessage(msg);
								}
							} else {
								// A null or empty reply is treated as a network failure.
								Message msg = new Message();
								msg.what = 0;
								msg.obj = "网络连接失败，请重试！";
								mHandler.sendMessage(msg);
							}
						}
					}).start();
				}
			} else {
				GlobalMethod.alertMsg(MeAccountTocashActivity.this, "提现金额不能为空");
			}
		} else {
			GlobalMethod.alertMsg(MeAccountTocashActivity.this, "银行卡不能为空");
		}

	}

	Handler mHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			// Only what=0 is handled, and nothing here closes the screen, even after a successful
			// withdrawal.
			if (msg.what == 0) {
				GlobalMethod.alertMsg(MeAccountTocashActivity.this, (String) msg.obj);
			}
		}
	};

}
