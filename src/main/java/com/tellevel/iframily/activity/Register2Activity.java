/*
 * Second registration step. It checks the typed verification code against the code saved in shared
 * preferences, together with the phone and password saved under the reg_temp_* keys. If they
 * match, it sends the registration request on a worker thread. Results come back as Messages to a
 * Handler built on the UI thread: what 0 shows msg.obj as a notice, and any other value opens
 * NewMainActivity. A successful response also logs the user in through LoginHelper before the
 * delayed switch to the main screen.
 */
package com.tellevel.iframily.activity;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.tellevel.iframily.R;
import com.tellevel.iframily.bean.APIResult;
import com.tellevel.iframily.bean.APIResultUser;
import com.tellevel.iframily.bean.UserInfo;
import com.tellevel.iframily.helper.LoginHelper;
import com.tellevel.iframily.helper.SharedPreferencesHelper;
import com.tellevel.iframily.helper.myX509TrustManager;
import com.tellevel.iframily.widget.AppMsg;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtilsSimple;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.AppManager;
import com.lidroid.xutils.util.CommonUtil;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import org.json.JSONObject;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Timer;
import java.util.TimerTask;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

@ContentView(R.layout.register2)
public class Register2Activity extends Activity {

	@ViewInject(R.id.header_title) private TextView header_title;
	/**
	 * Input field for the verification code, which sendCodeButtonClick reads.
	 */
	@ViewInject(R.id.username) private EditText tv_name;

	@OnClick(R.id.pre_button)
	public void preButtonClick(View v) {
		finish();
	}

	@OnClick(R.id.send_code)
	public void sendCodeButtonClick(View v) {

		String code = tv_name.getText().toString();
		// Read from shared preferences; a missing key yields the default given here.
		String phone = SharedPreferencesHelper.getInstance(getApplicationContext()).getString("reg_temp_phone", "");
		final String password = SharedPreferencesHelper.getInstance(getApplicationContext()).getString("reg_temp_password", "");
		String code_temp = SharedPreferencesHelper.getInstance(getApplicationContext()).getString("reg_temp_code", "");

		// An empty entry is rejected before any comparison is made.
		if (code == null || code.equals("")) {
			// 提示空验证码
			AppMsg appMsg = AppMsg.makeText(this, getString(R.string.resgister2_tips_code), AppMsg.STYLE_INFO);
			appMsg.setAnimation(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			appMsg.setDuration(2500);
			appMsg.show();

			// 设置光标
			setFocus(tv_name);
		} else {
			// The comparison is made locally against the stored code; no request is sent until the
			// two match.
			if (!code.equals(code_temp)) {
				// 提示验证码错误
				AppMsg appMsg = AppMsg.makeText(this, getString(R.string.resgister2_tips_error), AppMsg.STYLE_INFO);
				appMsg.setAnimation(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
				appMsg.setDuration(2500);
				appMsg.show();

				// 设置光标
				setFocus(tv_name);
			} else {

				AppMsg appMsg = AppMsg.makeText(this, getString(R.string.resgister2_tips_geting), AppMsg.STYLE_INFO);
				appMsg.setAnimation(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
				appMsg.setDuration(3000);
				appMsg.show();
				// 处理注册结果消息：0 提示信息，其他 跳转主页
				final Handler handler = new Handler() {
					@Override
					public void dispatchMessage(Message msg) {
						super.dispatchMessage(msg);
						if (msg.what == 0) {
							AppMsg appMsg = AppMsg.makeText(Register2Activity.this, (CharSequence) msg.obj,
									AppMsg.STYLE_INFO);
							appMsg.setAnimation(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
							appMsg.setDuration(2500);
							appMsg.show();
						} else {
							Intent i_main = new Intent(getApplicationContext(), NewMainActivity.class);
							startActivity(i_main);
						}
					}
				};

				// Without a network, the failure notice goes through the same handler, so every
				// failure path shares one display route.
				if (!CommonUtil.isNetworkAvailable(getApplicationContext())) {

					Message msg_temp = new Message();
					msg_temp.what = 0;
					msg_temp.obj = "注册失败:" + getString(R.string.network_error);
					handler.sendMessage(msg_temp);
				} else {
					// The password goes through JSONObject.quote, which wraps it in quotes and
					// escapes special characters.
					final String params = "{\"Phone\":" + phone + ",\"UserPwd\":" + JSONObject.quote(password) + "}";
					new Thread(new Runnable() {
						public void run() {

							myX509TrustManager xtm = new myX509TrustManager();
							SSLContext sslContext = null;
							try {
								sslContext = SSLContext.getInstance("SSL");
								X509TrustManager[] xtmArray = new X509TrustManager[] { xtm };
								sslContext.init(null, xtmArray, new SecureRandom());
							} catch (GeneralSecurityException e) {
								e.printStackTrace();
							}
							// The socket factory from this context is handed to
							// executeHttpPostJSONSSL for the HTTPS post.
							SSLSocketFactory sf = sslContext.getSocketFactory();
							String resultString = HttpUtilsSimple.executeHttpPostJSONSSL("https://203.0.113.10/app_api/user/RegisterUser/", params, sf);
							// A null or empty response falls to the else branch and reports a
							// plain failure.
							if (resultString != null && !resultString.equals("")) {
								Gson gson = new Gson();
								try {
									// The response is first read with Msg as a String. When Msg is
									// a JSON object, Gson throws, and the catch below reads the
									// response again as APIResultUser.
									APIResult<String> result = gson.fromJson(resultString,
											new TypeToken<APIResult<String>>() {
											}.getType());
									// On a non-success state, the text from Msg is shown as the
									// failure reason and the thread ends.
									if (!result.getState().equals("success")) {
										Message msg = new Message();
										msg.what = 0;
										msg.obj = "注册失败:" + result.getMsg();
										handler.sendMessage(msg);
										return;
									}
								} catch (Exception e) {
									// Msg 不是字符串时按用户信息解析
									try {
										// Here Msg is read as a UserInfo object, which is then
										// used for the login below.
										APIResultUser result = gson.fromJson(resultString,APIResultUser.class);
										if(result.getState().equals("success")){
											Message msg = new Message();
											msg.what = 0;
											msg.obj = "注册成功";
											handler.sendMessage(msg);
											 // 注册成功，执行登录
									        UserInfo userinfo = result.getMsg();
									        LoginHelper loginHelper = new LoginHelper(getApplicationContext());
									        if(loginHelper.loginIn(userinfo)){
									        	Message msg2 = new Message();
												msg2.what = 1;
												// what 1 reaches the handler's else branch; the 1000
												// ms delay lets the success notice appear before
												// NewMainActivity opens.
												handler.sendMessageDelayed(msg2, 1000);
									        }
										}
									} catch (Exception e1) {
										e1.printStackTrace();
									}

								}
							} else {
								Message msg = new Message();
								msg.what = 0;
								msg.obj = "注册失败";
								handler.sendMessage(msg);
							}
						}
					}).start();
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 添加Activity到堆栈
		AppManager.getAppManager().addActivity(this);
		ViewUtils.inject(this);

		header_title.setText("注册");
		setFocus(tv_name);
	}

	/**
	 * Focuses the field, then after 998 ms asks the input method manager to show the soft
	 * keyboard. This runs on the Timer's own thread and always targets tv_name, which is what
	 * every caller here passes.
	 */
	private void setFocus(EditText editText) {
		editText.requestFocus();
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) tv_name.getContext().getSystemService(
						Service.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(tv_name, 0);
			}

		}, 998);
	}
}
