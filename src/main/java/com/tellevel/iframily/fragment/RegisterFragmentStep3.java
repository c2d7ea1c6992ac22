/*
 * Last registration step: it checks the two password fields and sends the new password, for the
 * user saved by an earlier step, to the edit-password endpoint over SSL on a worker thread. The
 * outcome goes to a Handler as a Message. On success it shows the server message, opens the login
 * screen and finishes this activity; otherwise it shows the server message or a network error.
 */
package com.tellevel.iframily.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.tellevel.iframily.R;
import com.tellevel.iframily.activity.LoginActivity;
import com.tellevel.iframily.bean.APIResult;
import com.tellevel.iframily.helper.ConfigAPI;
import com.tellevel.iframily.helper.SharedPreferencesHelper;
import com.tellevel.iframily.helper.myX509TrustManager;
import com.tellevel.iframily.util.GlobalMethod;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtilsSimple;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

public class RegisterFragmentStep3 extends Fragment {

	/**
	 * Filled by ViewUtils.inject in onCreateView and null before that.
	 */
	@ViewInject(R.id.register_pwd) private EditText tv_pwd;
	@ViewInject(R.id.register_pwd2) private EditText tv_pwd2;

	@OnClick(R.id.btn_step_3)
	public void onButtonClick(View v) {
		String pwd = tv_pwd.getText().toString();
		String pwd2 = tv_pwd2.getText().toString();
		// Empty means length zero only, so a password made of spaces passes this check.
		if (pwd.equals("") || pwd2.equals("")) {
			GlobalMethod.alertMsg(getActivity(), getString(R.string.login_tips_pass));
			return;
		}
		if (!pwd.equals(pwd2)) {
			GlobalMethod.alertMsg(getActivity(), getString(R.string.meinfo_spwd_tip));
			return;
		}
		// 第一步查到的用户
		String uid = SharedPreferencesHelper.getInstance(getActivity()).getString("reg_temp_uid", "");
		JsonObject paramsJson = new JsonObject();
		paramsJson.addProperty("UID", Integer.parseInt(uid));
		paramsJson.addProperty("UserPwd", pwd);
		// Built before the thread starts, so the worker reads only this final string and never the
		// views.
		final String params = paramsJson.toString();
		// The network call runs off the calling thread; its result comes back only through
		// handler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				SSLContext sslContext = null;
				myX509TrustManager xtm = new myX509TrustManager();
				try {
					// The context checks the server through myX509TrustManager, which defers to
					// the platform's trust store.
					sslContext = SSLContext.getInstance("SSL");
					X509TrustManager[] xtmArray = new X509TrustManager[]{xtm};
					sslContext.init(null, xtmArray, new SecureRandom());
				} catch (GeneralSecurityException e) {
					e.printStackTrace();
				}
				SSLSocketFactory sf = sslContext.getSocketFactory();
				String resultString = HttpUtilsSimple.executeHttpPostJSONSSL(ConfigAPI.APIUserEditPwd, params, sf);
				// msg starts as a failure that carries the network error text, so a null or
				// unparsable reply keeps that text.
				Message msg = new Message();
				msg.what = 0;
				msg.obj = getString(R.string.network_error);
				try {
					// A null reply makes fromJson return null and getState throw; the catch then
					// keeps the default failure message.
					APIResult<String> result = new Gson().fromJson(resultString, new TypeToken<APIResult<String>>(){}.getType());
					// Only the exact State "success" counts: what is 1 on success and 0 otherwise.
					msg.what = result.getState().equals("success") ? 1 : 0;
					// On failure too, Msg replaces the network error, so the server's own reason
					// is what gets shown.
					msg.obj = result.getMsg();
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Bound to the looper of the thread that constructs the fragment, so the worker's message is
	 * handled on that thread, where UI calls are allowed.
	 */
	final Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			if (msg.what == 1) {
				// 密码已重置，去登录
				Toast.makeText(getActivity().getApplicationContext(), (String) msg.obj, Toast.LENGTH_SHORT).show();
				startActivity(new Intent(getActivity(), LoginActivity.class));
				// finish removes the host activity, so pressing back from the login screen does
				// not reopen this step.
				getActivity().finish();
			} else {
				// Here msg.obj is either the server's message or the network error text.
				GlobalMethod.alertMsg(getActivity(), (String) msg.obj);
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.register_fragment_step3,
				container, false);

		// Binds the @ViewInject fields and the @OnClick method; before this the fields are null
		// and clicks reach no handler.
		ViewUtils.inject(this, rootView);

		return rootView;
	}
}
