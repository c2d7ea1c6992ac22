/*
 * Login screen that sends the user's credentials and opens the main screen on success. xUtils
 * ViewUtils binds the two text fields and the click handlers after inflation. The login click
 * checks the name and the network, then posts JSON credentials over HTTPS on a worker thread.
 * Results come back through a local Handler: what 0 shows an AppMsg notice, and any other value
 * opens NewMainActivity. onResume and onPause pair the Umeng page tracking calls.
 */
package com.tellevel.iframily.fragment;

import android.content.Context;
import android.content.Intent;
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
import com.tellevel.iframily.activity.NewMainActivity;
import com.tellevel.iframily.activity.RegisterActivity;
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
import com.lidroid.xutils.util.CommonUtil;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

import java.security.GeneralSecurityException;
import java.util.Timer;
import java.util.TimerTask;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

public class NewLoginFragment extends Fragment {

	
	@ViewInject(R.id.fg_username)
	private EditText  tv_name;
	
	@ViewInject(R.id.fg_pwd)
	private EditText  tv_pwd;
	
	@OnClick(R.id.fg_resetpwd)
	public void resetPwdOnclick(View v){
		Intent intent = new Intent(getActivity(),RegisterActivity.class);
		startActivity(intent);
	}

	@OnClick(R.id.fg_login)
	public void fg_loginClick(View v){
		String name = tv_name.getText().toString();
		String password = tv_pwd.getText().toString();
		
		// getText().toString() does not return null, so only the empty check matters. The password
		// is not checked before sending.
		if (name == null || name.equals("") ) {
			GlobalMethod.alertMsg(getActivity(), getString(R.string.resgister_tips_phone));
			setFocus(tv_name);
		}else{
			AppMsg appMsg = AppMsg.makeText(getActivity(), getString(R.string.login_tips_geting), AppMsg.STYLE_INFO);
			appMsg.setAnimation(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			appMsg.setDuration(3000);
			appMsg.show();
			//初始化处理登录消息
			final Handler handler = new Handler()
			{
				@Override
				public void dispatchMessage(Message msg)
				{
					super.dispatchMessage(msg);
					if(getActivity() == null) return;
					if(msg.what == 0)
					{
						AppMsg appMsg = AppMsg.makeText(getActivity(),(String)msg.obj, AppMsg.STYLE_INFO);
						appMsg.setAnimation(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
						appMsg.setDuration(2500);
						appMsg.show();
					}
					else{
						startActivity(new Intent(getActivity(),NewMainActivity.class));
					}
				}
			};

			// When offline, the click ends here with a what-0 notice and starts no thread.
			if(!CommonUtil.isNetworkAvailable(getActivity())) {				
				Message msg = new Message();
				msg.what = 0;
				msg.obj = "登录失败:"+getString(R.string.network_error);
				handler.sendMessage(msg);
			}
			else {				
				// A username made only of digits is sent as a bare JSON number, and any other name
				// is quoted; the password is always quoted. "13800000000" gives
				// {"Uname":13800000000,...}, and "bob" gives {"Uname":"bob",...}.
				final String params = "{\"Uname\":"+(name.matches("\\d+") ? name : JSONObject.quote(name))+",\"Pwd\":"+JSONObject.quote(password)+"}";
				// Resolved here while the fragment is attached; the worker thread uses this
				// captured copy.
				final String loginError = getString(R.string.login_tips_error);
				new Thread(new Runnable()
				{
					@Override
			        public void run()
			        {		    		
			    		SSLContext sslContext = null;  
				        myX509TrustManager xtm = new myX509TrustManager();  
				        try {  
				            sslContext = SSLContext.getInstance("SSL");  
				            X509TrustManager[] xtmArray = new X509TrustManager[] {xtm};
			    			sslContext.init(null, xtmArray, new java.security.SecureRandom()); 
				        } catch (GeneralSecurityException e) {  
				            e.printStackTrace(); 
				        } 
				        SSLSocketFactory sf = sslContext.getSocketFactory();
							
						String resultString = HttpUtilsSimple.executeHttpPostJSONSSL("https://203.0.113.1/app_api/user/Login/", params,sf);				
			
						if(resultString!=null&&!resultString.equals("")) {
							Gson gson = new Gson();
							try {

								// Error replies carry a string msg and parse here. A success
								// reply's msg is a user object, so this parse throws and the catch
								// re-parses it as APIResultUser.
								APIResult<String> result = gson.fromJson(resultString, new TypeToken<APIResult<String>>(){}.getType());						
								if(!result.getState().equals("success"))
								{
									Message msg = new Message();
									msg.what = 0;
									msg.obj = result.getMsg();
									handler.sendMessage(msg);									
								}						
							}catch(Exception e) {
								try {
									APIResultUser result = gson.fromJson(resultString, APIResultUser.class);
									if(result.getState().equals("success")) {
										Message msg = new Message();
										msg.what = 0;
										msg.obj = "登录成功";
										handler.sendMessage(msg);
										UserInfo userinfo = result.getMsg();
										// The success notice is posted first. The main screen
										// opens only if loginIn returns true, and then only after
										// 2000 ms.
										if(new LoginHelper(getActivity()).loginIn(userinfo)) {
											Message msg2 = new Message();
											msg2.what = 1;
											handler.sendMessageDelayed(msg2, 2000);
										}
									}
								}catch(Exception ex) {
									ex.printStackTrace();
								}
							}						
						}
						else{
							// A null or empty reply shows the generic login-error text.
							Message msg = new Message();
							msg.what = 0;
							msg.obj = loginError;
							handler.sendMessage(msg);
						}
					}
				}).start();
		
			}			
			


		}
	
	}
	
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
			View view =  inflater.inflate(R.layout.fragment_login, container, false);
			// Must run before any click: it fills tv_name and tv_pwd and wires the @OnClick
			// methods.
			ViewUtils.inject(this, view);
			return view;
	}
		
	//页面统计
		@Override
		public void onResume() {
			super.onResume();
			// Paired with onPageEnd in onPause under the same page name.
			MobclickAgent.onPageStart("MainScreen");
		}

		//页面统计
		@Override
		public void onPause() {
			super.onPause();
			MobclickAgent.onPageEnd("MainScreen");
		}
		
		private void setFocus(final EditText editText) {
			editText.requestFocus();
			// After 998 ms the timer task shows the soft keyboard for the focused field, then
			// cancels the timer so its thread ends.
			Timer timer = new Timer();
			timer.schedule(new TimerTask() {
	            public void run() { 
	                InputMethodManager inputManager = 
	                    (InputMethodManager)editText.getContext().
	                        getSystemService(Context.INPUT_METHOD_SERVICE); 
	                inputManager.showSoftInput(editText, 0);        
	                timer.cancel();
	            } 
	        }, 998);
		}
	
}
