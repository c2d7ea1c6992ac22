/*
 * Runs the first registration step: it reads a phone number, stores it under "reg_temp_phone" and
 * starts two independent asynchronous requests. A GET looks up an existing user by phone and
 * stores the UID under "reg_temp_uid". A POST requests a security code, and on success stores the
 * returned msg under "reg_temp_code". It then hides step_content_1, shows step_content_2 and
 * rewires the shared back view. The two responses can arrive in either order, so the UID may not
 * be stored yet when step 2 appears.
 */
package com.tellevel.iframily.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.tellevel.iframily.R;
import com.tellevel.iframily.bean.APIResult;
import com.tellevel.iframily.bean.UserInfo;
import com.tellevel.iframily.helper.MySSLSocketFactory;
import com.tellevel.iframily.helper.SharedPreferencesHelper;
import com.tellevel.iframily.widget.AppMsg;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class RegisterFragmentStep1 extends Fragment {
	

	/**
	 * Filled by ViewUtils.inject in onCreateView, so the click handler and setFocus depend on
	 * onCreateView having run first.
	 */
	@ViewInject(R.id.phone) private EditText tv_phone;
	
	@OnClick(R.id.send_code)
	public void onButtonClick(View v) {
		
		String phone = tv_phone.getText().toString();
		
		// Only an empty field is rejected; whitespace such as " " passes and is sent as the phone.
		if (phone == null || phone.equals("")) {
			AppMsg appMsg = AppMsg.makeText(getActivity(), getString(R.string.resgister_tips_phone),AppMsg.STYLE_INFO) ;
			appMsg.setAnimation(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			appMsg.setDuration(2500);
			appMsg.show();
			setFocus(tv_phone);
			return;
		}
		
		// Stored before any request is sent, so it is kept even when both requests fail.
		SharedPreferencesHelper.getInstance(getActivity()).setString("reg_temp_phone", phone);
		
		// Returns immediately after queuing its own request; nothing here waits for the UID.
		getUserInfo(phone);
		
		RequestParams params = new RequestParams();
		params.addBodyParameter("Phone", phone);
		HttpUtils http = new HttpUtils();

		http.send(HttpRequest.HttpMethod.POST,
				"https://203.0.113.1/app_api/user/SecurityCodeByChangePassword/",
				params, callBack);
	}

	/**
	 * One callback instance is shared by every code request this fragment sends.
	 */
	RequestCallBack<String> callBack = new RequestCallBack<String>() {

		@Override
		public void onStart() {
			AppMsg appMsg = AppMsg.makeText(getActivity(), getString(R.string.resgister_tips_geting),AppMsg.STYLE_INFO) ;
			appMsg.setAnimation(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			appMsg.setDuration(3000);
			appMsg.show();
		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			// The fragment may be detached before the response arrives; without this guard the UI
			// and preference calls below would run with a null activity.
			if (getActivity() == null) return;

			String resultString = responseInfo.result;
			Gson gson = new Gson();

			APIResult<String> result = gson.fromJson(resultString,
					new TypeToken<APIResult<String>>() {
					}.getType());
			if(result.getState().equals("success")){
				
				AppMsg appMsg = AppMsg.makeText(getActivity(), getString(R.string.resgister2_tips_codesend),AppMsg.STYLE_INFO) ;
				appMsg.setAnimation(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
				appMsg.setDuration(1000);
				appMsg.show();
				
				// The server's msg holds the code on success; RegisterFragmentStep2 compares the
				// user's input against this stored value.
				SharedPreferencesHelper.getInstance(getActivity()).setString("reg_temp_code", String.valueOf(result.getMsg()));
			
				// The steps are sibling views in the host activity, switched by visibility rather
				// than by fragment transactions.
				getActivity().findViewById(R.id.step_content_1).setVisibility(View.GONE);
				getActivity().findViewById(R.id.step_content_2).setVisibility(View.VISIBLE);
				// Points the shared back view at step 1 for as long as step 2 is showing.
				initBackButton();
			}
			else{
				try {
					// On a non-success state the server's msg is shown to the user as it is.
					AppMsg appMsg = AppMsg.makeText(getActivity(), result.getMsg(),AppMsg.STYLE_INFO) ;
					appMsg.setAnimation(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
					appMsg.setDuration(3000);
					appMsg.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			if (getActivity() == null) return;
			AppMsg appMsg = AppMsg.makeText(getActivity(), getString(R.string.network_error),AppMsg.STYLE_INFO) ;
			appMsg.setAnimation(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			appMsg.setDuration(3000);
			appMsg.show();			
		}

	};
	
	/**
	 * Builds a client whose socket factory is a MySSLSocketFactory over an empty key store, then
	 * fetches the user matching the phone. The UID is saved only when the response parses as a
	 * user object with a success state. All setup exceptions are printed and swallowed, and the
	 * lookup is then simply skipped.
	 */
	private void getUserInfo(String phone){

		KeyStore trustStore;
		try {
			trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
			try {
				// Loading with null arguments creates an empty store; a KeyStore must be loaded
				// before it can be used.
				trustStore.load(null, null);
			} catch (NoSuchAlgorithmException e1) {
				e1.printStackTrace();
			} catch (CertificateException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}

			try {
				SSLSocketFactory sf = new MySSLSocketFactory(trustStore);
				HttpUtils httpUtils = new HttpUtils();
				httpUtils.configSSLSocketFactory(sf);
				// Uri.encode percent-escapes the query value, so "+86 123" is sent as
				// "%2B86%20123".
				httpUtils.send(HttpRequest.HttpMethod.GET, "https://203.0.113.1/app_api/User/GetUserInfoByPhone?phone="+Uri.encode(phone),
						new RequestCallBack() {
							@Override
							public void onSuccess(ResponseInfo responseInfo) {
								// The raw callback type makes result an Object, so it is cast back
								// to the response string.
								String resultString = (String) responseInfo.result;
								Gson gson = new Gson();
								try {
									// A plain string message means no user was found; a user object
									// fails to parse here and is read as UserInfo below.
									APIResult<String> result = gson
											.fromJson(
													resultString,
													new TypeToken<APIResult<String>>() {
													}.getType());
									// Reaching this line means the string form parsed, so no UID
									// is stored.
									result.getState().equals("success");
								} catch (Exception e1) {
									try {
										APIResult<UserInfo> result = gson
												.fromJson(
														resultString,
														new TypeToken<APIResult<UserInfo>>() {
														}.getType());
										// Any other state leaves an earlier "reg_temp_uid" in
										// place, because nothing clears it.
										if (result.getState().equals("success")) {
											UserInfo user = result.getMsg();
											String UID = String.valueOf(user.getUID());
											SharedPreferencesHelper.getInstance(getActivity()).setString("reg_temp_uid", UID);
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}

							@Override
							public void onFailure(HttpException error, String msg) {
							}
						});
			} catch (KeyManagementException e) {
				e.printStackTrace();
			} catch (UnrecoverableKeyException e) {
				e.printStackTrace();
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
		} catch (KeyStoreException e1) {
			e1.printStackTrace();
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.register_fragment_step1,
				container, false);
		
		ViewUtils.inject(this, rootView);
		
		// Focuses the phone field and opens the keyboard as soon as the step is created.
		setFocus(tv_phone);
		
		return rootView;
	}
	
	/**
	 * tv_gomain belongs to the activity and is shared by all steps, so each call replaces the
	 * previous listener and the last call wins.
	 */
	private void initBackButton(){
		TextView back = (TextView)getActivity().findViewById(R.id.tv_gomain);
		back.setText(getString(R.string.resgister_prestep));
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getActivity().findViewById(R.id.step_content_2).setVisibility(View.GONE);
				getActivity().findViewById(R.id.step_content_1).setVisibility(View.VISIBLE);
			}
		});
	}
	
	/**
	 * Focuses the field at once, then shows the soft keyboard a single time, 998 ms later, on the
	 * Timer's background thread.
	 */
	private void setFocus(final EditText editText){
		editText.requestFocus();
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
			InputMethodManager inputManager = (InputMethodManager) editText.getContext()  
	                    .getSystemService(Context.INPUT_METHOD_SERVICE);  
			inputManager.showSoftInput(editText, 0);
			// Without cancel, the Timer's non-daemon thread would stay alive after this single
			// run.
			timer.cancel();
			}
		}, 998);
	}

}
