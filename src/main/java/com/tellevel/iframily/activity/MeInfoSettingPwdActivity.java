/*
 * Lets the signed-in user set a new password and then forces a fresh login. submitClick checks
 * that both fields are filled and equal and that the network is up, then posts the user id and the
 * new password as JSON from a background thread. That thread never touches views; it hands a
 * Message to handler, which runs on the main thread. There it either shows an error (what 0) or
 * shows the server text, logs out and opens QuickLoginActivity (what 1). onCreate must run first
 * so the injected fields and login exist before any click.
 */
package com.tellevel.iframily.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.tellevel.iframily.R;
import com.tellevel.iframily.bean.APIResult;
import com.tellevel.iframily.helper.LoginHelper;
import com.tellevel.iframily.helper.myX509TrustManager;
import com.tellevel.iframily.util.GlobalMethod;
import com.tellevel.iframily.widget.AppMsg;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtilsSimple;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.AppManager;
import com.lidroid.xutils.util.CommonUtil;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

/**
 * 设置密码
 *
 */
@ContentView(R.layout.me_info_settingpwd)
public class MeInfoSettingPwdActivity extends Activity{
	
	/**
	 * Built in onCreate; supplies the uid for the request body and clears the session after a
	 * successful change.
	 */
	LoginHelper login;
	
	@ViewInject(R.id.meifo_spwd_first)
	EditText spwd_first;
	
	@ViewInject(R.id.meinfo_spwd_second)
	EditText spwd_second;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		// Binds the @ViewInject fields and @OnClick methods; spwd_first and spwd_second stay null
		// until this has run.
		ViewUtils.inject(this);
		login = new LoginHelper(getApplication());
	}
	/**返回按钮 点击事件*/
	@OnClick(R.id.meinfo_spwd_back)
	public void spwdOnClick(View v){
		finish();
	}
	/**完成按钮 点击事件*/
	@OnClick(R.id.meinfo_spwd_submit)
	public void submitClick(View v){
		String firstPwd = spwd_first.getText().toString();
		String SecondPwd = spwd_second.getText().toString();
		// Either field empty shows the login_tips_pass hint and sends nothing, e.g. first "abc"
		// with second "".
		if (firstPwd==null || firstPwd.equals("") || SecondPwd==null || SecondPwd.equals("")) {
			AppMsg appMsg = AppMsg.makeText(this, getString(R.string.login_tips_pass), AppMsg.STYLE_INFO);
			appMsg.setAnimation(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			appMsg.setDuration(2500);
			appMsg.show();
		}else{
			// Two filled but different entries, such as "abc" and "abd", only show
			// meinfo_spwd_tip.
			if (!firstPwd.equals(SecondPwd)) {
				AppMsg appMsg = AppMsg.makeText(this, getString(R.string.meinfo_spwd_tip), AppMsg.STYLE_INFO);
				appMsg.setAnimation(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
				appMsg.setDuration(2500);
				appMsg.show();
			}
			else {
				// The offline case reuses handler code 0, so the network_error text appears
				// through the same alert as server failures.
				if(!CommonUtil.isNetworkAvailable(getApplication())){
					Message msg = new Message();
					msg.what = 0;
					msg.obj = getString(R.string.network_error);
					handler.sendMessage(msg);
				}else{
					//修改密码
					JsonObject paramsJson = new JsonObject();
					paramsJson.addProperty("UID", login.GetUid());
					// Only the second entry is sent, which is equal to the first by this point.
					paramsJson.addProperty("UserPwd", SecondPwd);
					// Built on the main thread and made final so the anonymous Runnable can
					// capture it.
					final String params = paramsJson.toString();
					new Thread(new Runnable() {
						@Override
						public void run() {
							SSLContext sslContext = null;
							myX509TrustManager xtm = new myX509TrustManager();
							// A GeneralSecurityException here is only printed, and execution still
							// goes on to getSocketFactory with whatever sslContext holds.
							try {
								sslContext = SSLContext.getInstance("SSL");
								X509TrustManager[] xtmArray = new X509TrustManager[]{xtm};
								sslContext.init(null, xtmArray, new SecureRandom());
							} catch (GeneralSecurityException e) {
								e.printStackTrace();
							}
							SSLSocketFactory sf = sslContext.getSocketFactory(); 
							// A blocking POST, which is why it runs on its own thread rather than
							// the main thread.
							String resultString = HttpUtilsSimple.executeHttpPostJSONSSL("https://203.0.113.10/app_api/User/EditPwd", params,sf);

							Gson gson = new Gson();
							try {
								// A state of "fail" maps to code 0 and any other state to code 1.
								// If parsing fails or returns null, the catch only prints, and the
								// user sees no response at all.
								final APIResult<String> result = gson.fromJson(resultString, new TypeToken<APIResult<String>>(){}.getType());
								if (result.getState().equals("fail")) {
									Message msg = new Message();
									msg.what = 0;
									msg.obj = result.getMsg();
									handler.sendMessage(msg);
								}else{
									Message msg = new Message();
									msg.what = 1;
									msg.obj = result.getMsg();
									handler.sendMessage(msg);
								}

							} catch (Exception e) {
								e.printStackTrace();
							}
						}

					}).start();
				}
			}

		}
	}
	
	/**
	 * Created with the activity on the main thread, so its messages are handled there. Calling
	 * super first keeps normal handleMessage and callback dispatch working.
	 */
	final Handler handler = new Handler()
	{
		@Override
		public void dispatchMessage(Message msg)
		{
			super.dispatchMessage(msg);
			switch (msg.what)
			{
			case 0:
				GlobalMethod.alertMsg(MeInfoSettingPwdActivity.this, (String)msg.obj);
				break;
			case 1:
				GlobalMethod.alertMsg(MeInfoSettingPwdActivity.this, (String)msg.obj);
				//退出账号
				login.loginOut();
				startActivity(new Intent(getApplication(),QuickLoginActivity.class));
				finish();
				break;

			default:
				break;
			}

		}
	};
}
