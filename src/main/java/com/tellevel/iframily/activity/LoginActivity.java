/*
 * Logs a user in with a name and password, then opens the main screen. The click handler checks
 * both fields, builds a JSON body, and posts it over HTTPS from a worker thread. The SSL socket
 * factory is built with myX509TrustManager. The reply is parsed twice: first as a result with a
 * text msg to catch failures, then as a result carrying a UserInfo. Outcomes go to a handler made
 * per click, where what 0 is a toast and 1 opens NewMainActivity. onKeyDown turns back into a
 * double-press exit and swallows the menu key.
 */
package com.tellevel.iframily.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.tellevel.iframily.R;
import com.tellevel.iframily.bean.APIResult;
import com.tellevel.iframily.bean.APIResultUser;
import com.tellevel.iframily.bean.UserInfo;
import com.tellevel.iframily.helper.LoginHelper;
import com.tellevel.iframily.helper.myX509TrustManager;
import com.tellevel.iframily.util.GlobalMethod;
import com.tellevel.iframily.widget.AppMsg;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtilsSimple;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.AppManager;
import com.lidroid.xutils.util.CommonUtil;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Timer;
import java.util.TimerTask;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

@ContentView(R.layout.login)
public class LoginActivity extends Activity {
	@ViewInject(R.id.header_title)
	private TextView header_title;
	@ViewInject(R.id.username)
	private EditText tv_name;
	@ViewInject(R.id.pwd)
	private EditText tv_pwd;

	Intent intent;

	@OnClick(R.id.loginbtnbacktomain)
	public void backtoIndexClick(View view) {
		intent = new Intent(LoginActivity.this,
				NewMainActivity.class);
		startActivity(intent);
		finish();
	}
	
	@OnClick(R.id.tv_loginoutresetpwd)
	public void resetPwdOnclick(View v) {
		intent = new Intent(this, RegisterActivity.class);
		startActivity(intent);
	}
	

	@OnClick(R.id.tv_getcodebtn)
	public void loginButtonClick(View view) {
		final String name = tv_name.getText().toString();
		String password = tv_pwd.getText().toString();
		// The name is checked before the password, so with both empty only the name prompt
		// appears.
		if (name != null && !name.equals("")) {

			if (password == null || password.equals("")) {
				AppMsg appMsg = AppMsg.makeText(LoginActivity.this,
						getString(R.string.login_tips_pass), AppMsg.STYLE_INFO);
				appMsg.setAnimation(android.R.anim.slide_in_left,
						android.R.anim.slide_out_right);
				appMsg.setDuration(2500);
				appMsg.show();
				setFocus(tv_pwd);
			} else {
				AppMsg appMsg = AppMsg.makeText(LoginActivity.this,
						getString(R.string.login_tips_geting), AppMsg.STYLE_INFO);
				appMsg.setAnimation(android.R.anim.slide_in_left,
						android.R.anim.slide_out_right);
				appMsg.setDuration(3000);
				appMsg.show();

				// The handler is created here on the UI thread. Messages sent from the worker
				// thread below are therefore dispatched on the main thread, where toasts and
				// startActivity can run.
				final Handler handler = new Handler() {
					@Override
					public void dispatchMessage(Message msg) {
						super.dispatchMessage(msg);
						if (msg.what == 0) {
							AppMsg appMsg = AppMsg.makeText(LoginActivity.this,
									(CharSequence) msg.obj, AppMsg.STYLE_INFO);
							appMsg.setAnimation(android.R.anim.slide_in_left,
									android.R.anim.slide_out_right);
							appMsg.setDuration(2500);
							appMsg.show();

						} else {
							Intent intent = new Intent(
									getApplicationContext(), NewMainActivity.class);
							startActivity(intent);
							finish();
						}
					}

				};

				if (!CommonUtil.isNetworkAvailable(this.getApplicationContext())) {
					Message msg3 = new Message();
					msg3.what = 0;
					msg3.obj = getString(R.string.network_error);
					handler.sendMessage(msg3);
				} else {
					// An all-digit name goes in as a bare JSON number, and any other name or
					// password is quoted and escaped by Gson. For example, name 12345 with
					// password a"b gives {"Uname":12345,"Pwd":"a\"b"}.
					final String requestString = "{\"Uname\":"+(name.matches("\\d+") ? name : new Gson().toJson(name))+",\"Pwd\":"+new Gson().toJson(password)+"}";
					// The logged copy masks the password.
					LogUtils.v("{\"Uname\":"+name+",\"Pwd\":\"***\"}");
					// The HTTPS post is a blocking call, so it runs on its own thread instead of
					// the UI thread.
					new Thread(new Runnable() {

						@Override
						public void run() {
							// Builds an SSL context around myX509TrustManager. Its socket factory
							// is handed to the POST below.
							SSLContext sslcontext = null;
							myX509TrustManager xtm = new myX509TrustManager();
							try {
								sslcontext = SSLContext.getInstance("SSL");
								sslcontext.init(null,
										new X509TrustManager[] { xtm },
										new SecureRandom());
							} catch (GeneralSecurityException e) {
								e.printStackTrace();
							}
							SSLSocketFactory sf = sslcontext.getSocketFactory();
							String resultString = HttpUtilsSimple.executeHttpPostJSONSSL(
									"https://203.0.113.10/app_api/user/Login/",requestString,sf);
									

							if (null != resultString && !resultString.equals("")) {
								

								Gson gson = new Gson();
								try {
									// failures carry a plain text msg; a user object makes this parse throw
									APIResult<String> result = gson.fromJson(
											resultString,
											new TypeToken<APIResult<String>>() {
											}.getType());
									
									// A parsed failure shows the server's own msg text as a toast.
									if(!result.getState().equals("success"))
									{
										Message msg2 = new Message();
										msg2.what = 0;
										msg2.obj = result.getMsg();
										handler.sendMessage(msg2);
									}
								} catch (Exception ex) {
									// This branch is reached when msg is an object rather than
									// text, which happens on a successful login carrying user
									// data.
									try {
										APIResultUser result = gson.fromJson(resultString, APIResultUser.class);
										if(result.getState().equals("success"))
										{
											Message msg2 = new Message();
											msg2.what = 0;
											msg2.obj = "登录成功";
											handler.sendMessage(msg2);

											
											UserInfo userinfo=result.getMsg();
											LoginHelper helper=new LoginHelper(getApplicationContext());

											// Navigation is queued only if LoginHelper accepts the
											// user. It is delayed 2000 ms so the success toast
											// shows first.
											if(helper.loginIn(userinfo))
											{
												Message msg3 = new Message();
												msg3.what = 1;
												handler.sendMessageDelayed(msg3, 2000);
											}

										}
									} catch (Exception ex2) {
										ex2.printStackTrace();
									}
								}
							} else {
								// A null or empty reply shows the generic login error.
								Message msg2 = new Message();
								msg2.what = 0;
								msg2.obj = getString(R.string.login_tips_error);
								handler.sendMessage(msg2);
							}
						}

					}).start();
				}
			}
		} else {
			AppMsg appMsg = AppMsg.makeText(LoginActivity.this,
					getString(R.string.login_tips_phone), AppMsg.STYLE_INFO);
			appMsg.setAnimation(android.R.anim.slide_in_left,
					android.R.anim.slide_out_right);
			appMsg.setDuration(2500);
			appMsg.show();
			setFocus(tv_name);
		}
	}
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		ViewUtils.inject(this);
		header_title.setText(getString(R.string.login_title));
		setFocus(tv_name);
	}

	private void setFocus(final EditText editText) {
		editText.requestFocus();
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) editText
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(editText, 0);
				timer.cancel();
			}
		}, 998);
	}

	/**
	 * Time of the last back press that showed the exit prompt. Starting at 0 makes the first press
	 * always prompt.
	 */
	private long exitTime = 0;

	/**
	 * Two back presses within 2000 ms exit the app. Example: a press at t=10000 prompts and
	 * records 10000. A press at 11500 (gap 1500) exits, while one at 12500 (gap 2500) prompts
	 * again.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				GlobalMethod.alertMsg(LoginActivity.this, "再按一次退出程序");
				exitTime = System.currentTimeMillis();
			} else {
				AppManager.getAppManager().AppExit(LoginActivity.this);
			}
			result = true;
		}
		else if (keyCode == KeyEvent.KEYCODE_MENU) {
			result = true;
		}else{
			result= super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	
	

}
