/*
 * Runs the same phone-and-code login flow as NewQuickLoginFragment, with the same stored keys,
 * requests and handler message codes. It differs in two places: an empty phone on the get-code
 * button, and handler what-0 messages, are shown as AppMsg notices that slide in from the left and
 * last 2500 ms. The handler's two navigation branches also run only while the fragment is added.
 * As before, "reg_temp_code" and "reg_temp_phone" are only read here, and all network replies
 * reach the UI through handler messages.
 */
package com.tellevel.iframily.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.tellevel.iframily.R;
import com.tellevel.iframily.activity.LoginActivity;
import com.tellevel.iframily.activity.NewMainActivity;
import com.tellevel.iframily.activity.QuickLoginActivity;
import com.tellevel.iframily.bean.APIResult;
import com.tellevel.iframily.bean.APIResultUser;
import com.tellevel.iframily.bean.UserInfo;
import com.tellevel.iframily.helper.LoginHelper;
import com.tellevel.iframily.helper.MySSLSocketFactory;
import com.tellevel.iframily.helper.SharedPreferencesHelper;
import com.tellevel.iframily.helper.myX509TrustManager;
import com.tellevel.iframily.util.GlobalMethod;
import com.tellevel.iframily.widget.AppMsg;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.HttpUtilsSimple;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.Timer;
import java.util.TimerTask;

import javax.net.ssl.SSLContext;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class QuickLoginFragment extends Fragment {

	 /**
	  * Null until ViewUtils.inject runs in onCreateView.
	  */
	 @ViewInject(R.id.quicklog_telphone)
	 EditText quicklog_telphone;

	 @ViewInject(R.id.quicklog_codetv)
	 EditText quicklog_code;

	Intent intent;
	/**
	 * Overwritten by each click and shared by both click handlers.
	 */
	String telphone;

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.quick_login, container, false);
		// Must follow inflation, because it fills the injected fields and binds the @OnClick
		// methods. Without it the fields stay null and the clicks do nothing.
		ViewUtils.inject(this, view);
		return view;
	}

	@OnClick( R.id.quick_tologin )
	public void loginOnClick(final View v) {
		intent = new Intent(getActivity(), LoginActivity.class);
		startActivity(intent);
	}

	@OnClick( R.id.quicklog_gettoken )
	public void getCodeClick(final View v) {
		telphone = quicklog_telphone.getText().toString();
		if (telphone != null && !telphone.equals("")) {

			// The lookup and the code request run at the same time, and either reply may arrive
			// first.
			getUserInfo(telphone);

			RequestParams params = new RequestParams();
			params.addBodyParameter("Phone", telphone);
			HttpUtils http = new HttpUtils();
			http.send(HttpRequest.HttpMethod.POST,
					"https://203.0.113.10/app_api/user/SecurityCode/", params, new LoginHelper(getActivity()).keepSecurityCode(telphone));
		} else {
			// An empty phone shows an info-style AppMsg for 2500 ms and then moves the keyboard to
			// the phone field.
			AppMsg appMsg = AppMsg.makeText(getActivity(),
					getString(R.string.resgister_tips_phone), AppMsg.STYLE_INFO);
			appMsg.setAnimation(android.R.anim.slide_in_left,
					android.R.anim.slide_out_right);
			appMsg.setDuration(2500);
			appMsg.show();
			setFocus(quicklog_telphone);
		}
	}

	private void getUserInfo(final String phone) {
		KeyStore trustStore = null;

		try {
			trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
			try {
				// A null stream and password give an empty store. Any load failure is only
				// printed.
				trustStore.load(null, null);
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (CertificateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			try {
				SSLSocketFactory sf = new MySSLSocketFactory(trustStore);
				HttpUtils httpUtils = new HttpUtils();
				httpUtils.configSSLSocketFactory(sf);
				// Uri.encode escapes the number, e.g. "+86 1" becomes "%2B86%201".
				httpUtils.send(HttpRequest.HttpMethod.GET, "https://203.0.113.10/app_api/User/GetUserInfoByPhone?phone=" + Uri.encode(phone),
						new RequestCallBack() {

							// Failures are ignored, so "reg_temp_uid" keeps its earlier value.
							@Override
							public void onFailure(HttpException error, String msg) {
								
							}

							@Override
							public void onSuccess(
									ResponseInfo responseInfo) {
								String resultString =(String) responseInfo.result;
								Gson gson = new Gson();
								try {
									// When "msg" is an object, parsing it as String throws, and
									// the catch re-parses it as UserInfo. A string msg leaves
									// nothing stored.
									APIResult<String> result = gson.fromJson(
											resultString,
											new TypeToken<APIResult<String>>() {
											}.getType());
									if (result.getState().equals("success")) {
										;
									}
								} catch (Exception e) {
									// msg is not a string, so parse it as the user's info
									try {
										APIResult<UserInfo> result = gson.fromJson(
												resultString,
												new TypeToken<APIResult<UserInfo>>() {
												}.getType());
										if (result.getState().equals("success")) {
											UserInfo user = result.getMsg();
											String UID = String.valueOf(user.getUID());
											SharedPreferencesHelper.getInstance(getActivity()).setString("reg_temp_uid", UID);
										}
									} catch (Exception ex) {
										ex.printStackTrace();
									}
								}
							}
						});
			} catch (KeyManagementException e) {
				e.printStackTrace();
			} catch (UnrecoverableKeyException e) {
				e.printStackTrace();
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
		} catch (KeyStoreException e) {
			e.printStackTrace();
		}
	}


	@OnClick( R.id.quick_login )
	public void qloginOnClick(final View v) {
		String code = quicklog_code.getText().toString();
		// 验证码须是本机为该手机号取得的
		String codeTemp = SharedPreferencesHelper.getInstance(getActivity()).getString("reg_temp_code", "");
		{
			telphone = quicklog_telphone.getText().toString();
			if (telphone != null && !telphone.equals("")) {
				if (!code.equals("") && code != null) {
					// Passes only when the typed code equals "reg_temp_code" and the phone equals
					// "reg_temp_phone". With neither stored, both default to "", and every
					// non-empty code fails.
					if (!code.equals(codeTemp) || !telphone.equals(SharedPreferencesHelper.getInstance(getActivity()).getString("reg_temp_phone", ""))) {
						GlobalMethod.alertMsg(getActivity(), getString(R.string.resgister2_tips_error));
						setFocus(quicklog_code);
						return;
					}
					GlobalMethod.alertMsg(getActivity(),
							getString(R.string.login_tips_geting));

					// Digits only, e.g. 13800000000, gives {"Phone":13800000000}. Other text is
					// quoted by Gson, e.g. {"Phone":"+86 138"}.
					final String params = "{\"Phone\":" + (telphone.matches("\\d+") ? telphone : new Gson().toJson(telphone)) + "}";

					LogUtils.v(params);
					// Network work stays off the main thread, and the thread reaches the UI only
					// through the handler.
					new Thread(new Runnable() {
						public void run() {

							SSLContext sslContext = null;
							myX509TrustManager xtm = new myX509TrustManager();
							try {
								// No key managers are given, and certificates are checked only by
								// myX509TrustManager.
								sslContext = SSLContext.getInstance("SSL");
								X509TrustManager[] xtmArray = new X509TrustManager[] {xtm};
								sslContext.init(null, xtmArray,
										new SecureRandom());
							} catch (GeneralSecurityException e) {
								e.printStackTrace();
							}
							javax.net.ssl.SSLSocketFactory sf = sslContext.getSocketFactory();

							String resultString = HttpUtilsSimple
									.executeHttpPostJSONSSL(
											"https://203.0.113.10/app_api/user/RegisterUser/", params,
											sf);
							// An empty or null reply becomes a what-0 network failure message.
							if (resultString != null
									&& !resultString.equals("")) {
								Gson gson = new Gson();
								try {
									// A string msg whose state is not "success" sends a failure
									// text. A string msg with "success" sends nothing.
									APIResult<String> result = gson.fromJson(resultString,
											new TypeToken<APIResult<String>>() {
											}.getType());

									if (result.getState().equals("success")) {
										;
									}
									else
									{
										Message msg = new Message();
										msg.what = 0;
										msg.obj = "登录失败";
										handler.sendMessage(msg);
									}
								}
								catch (Exception e)
								{
									// msg is not a string, so parse it as the user's info
									try
									{
										APIResultUser result = gson.fromJson(resultString, APIResultUser.class);
										if(result.getState().equals("success"))
										{
											// The success notice goes out first. The switch to the
											// main screen follows 2000 ms later, and only if
											// loginIn returns true.
											Message msg = new Message();
											msg.what = 0;
											msg.obj = "登录成功";
											handler.sendMessage(msg);

											UserInfo userinfo = result.getMsg();
											// getActivity runs on the worker thread and is null if
											// the fragment has already been detached.
											LoginHelper loginhelper = new LoginHelper(getActivity());
											
											if( loginhelper.loginIn(userinfo))
											{
												msg = new Message();
												msg.what = 1;
												handler.sendMessageDelayed(msg, 2000);
											}

										}
									}
									catch (Exception e1)
									{
										e1.printStackTrace();
									}
								}
							} else {
								Message msg = new Message();
								msg.what = 0;
								msg.obj = "网络连接失败，请重试！";
								handler.sendMessage(msg);
							}
						}
					}).start();
				} else {
					GlobalMethod.alertMsg(getActivity(),
							getString(R.string.resgister2_tips_code));
					setFocus(quicklog_code);
				}
			} else {
				GlobalMethod.alertMsg(getActivity(),
						getString(R.string.resgister_tips_phone));
				setFocus(quicklog_telphone);
			}
		}
	}

	/**
	 * Bound to the looper of the constructing thread. It runs its own branch logic after
	 * super.dispatchMessage.
	 */
	final Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			if(msg.what == 0)
			{
				// The null check covers only notices. The navigation branches below use isAdded
				// instead.
				if(getActivity() == null) return;
				AppMsg appMsg = AppMsg.makeText(
						getActivity(),
						(CharSequence) msg.obj,
						AppMsg.STYLE_INFO);
				appMsg.setAnimation(android.R.anim.slide_in_left,
						android.R.anim.slide_out_right);
				appMsg.setDuration(2500);
				appMsg.show();
			}
			else if(msg.what == 1)
			{
				// A delayed what-1 message that arrives after detachment is dropped rather than
				// starting an activity.
				if(isAdded())
				{
					startActivity(new Intent(getActivity(), NewMainActivity.class));
					getActivity().finish();
				}
			}
			else
			{
				// No sender in this class uses any other what value. This branch shows the text
				// and restarts QuickLoginActivity.
				if(isAdded())
				{
					GlobalMethod.alertMsg(getActivity(), (String) msg.obj);
					startActivity(new Intent(getActivity(), QuickLoginActivity.class));
					getActivity().finish();
				}
			}

		};
	};

	/**
	 * Requests focus now and shows the soft keyboard 998 ms later from the Timer thread. The timer
	 * is then cancelled, ending its thread.
	 */
	private void setFocus(final EditText editText) {
		editText.requestFocus();
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) editText
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(editText, 0);
				timer.cancel();
			}
		}, 998);
	}
}
