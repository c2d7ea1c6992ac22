/*
 * Shows the logged-in user's account balance and points, and links to bank, cash-out and cash-out
 * record screens. The account info is fetched again on every onResume over HTTPS. The request uses
 * the UID from LoginHelper and a MySSLSocketFactory built on an empty key store. The callback
 * parses the reply in two steps and posts the account object to a handler field. That handler
 * saves the balance into shared preferences and fills the two text views.
 */
package com.tellevel.iframily.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.tellevel.iframily.R;
import com.tellevel.iframily.bean.APIResult;
import com.tellevel.iframily.bean.APIResultUserAccount;
import com.tellevel.iframily.bean.UserAccountInfo;
import com.tellevel.iframily.helper.LoginHelper;
import com.tellevel.iframily.helper.MySSLSocketFactory;
import com.tellevel.iframily.util.GlobalMethod;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.AppManager;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import org.apache.http.conn.ssl.SSLSocketFactory;

@ContentView(R.layout.me_account)
public class MeAccountActivity extends Activity {
	
	@ViewInject(R.id.meaccount_balancetv)
	TextView ma_balance;
	@ViewInject(R.id.meaccount_scoretv)
	TextView ma_score;
	
	/**
	 * The latest account data, set both by the network callback and by the handler when it applies
	 * it.
	 */
	UserAccountInfo accinfo;
	Intent intent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		ViewUtils.inject(this);
	}
	/**
	 * Refreshing here rather than in onCreate updates the figures after returning from the bank or
	 * cash-out screens.
	 */
	@Override
	public void onResume() {
		super.onResume();
		updateInfo();
	}

	@OnClick(R.id.meaccount_goto_banktocenteraccount)
	public void mebanktoaccount(View view)
	{
		intent = new Intent(this,
				MeAccountBankActivity.class);
		startActivity(intent);
	}
	@OnClick(R.id.meaccount_goto_cashout)
	public void meccounttocash(View view)
	{
		intent=new Intent(this,MeAccountTocashActivity.class);
		startActivity(intent);
	}
	@OnClick(R.id.meaccount_goto_tocashrecord)
	public void meccounttocash_record(View view)
	{
		intent = new Intent(this,
				MeAccountTocashRecordActivity.class);
		startActivity(intent);
	}
	
	private void updateInfo()
	{
		KeyStore trustStore;
		try {
			// load(null, null) initializes an empty key store, which must be done before it can be
			// handed to the socket factory.
			trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
			try {
				trustStore.load(null,null);
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (CertificateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			try {
				LoginHelper login=new LoginHelper(this.getApplicationContext());
				int UID=login.GetUid();
				SSLSocketFactory sf=new MySSLSocketFactory(trustStore);			
				HttpUtils httpUtils=new HttpUtils();
				httpUtils.configSSLSocketFactory(sf);
				// The UID from LoginHelper is sent as a query parameter on the GET request.
				httpUtils.send(HttpRequest.HttpMethod.GET,"https://203.0.113.10/app_api/User/GetUserAccountInfo?UID="+UID, new RequestCallBack() {
					
					@Override
					public void onSuccess(ResponseInfo responseInfo) {
						String resultString=(String)responseInfo.result;
						Gson gson = new Gson();
						try {
							// failures carry a plain text msg; account data makes this parse throw
							APIResult<String> result = gson.fromJson(resultString,new TypeToken<APIResult<String>>() {}.getType());
							
							// Failures reported by the server are posted as what 2, and the
							// handler takes no action for that value.
							if(!result.getState().equals("success"))
							{
								Message msg = new Message();
								msg.what = 2;
								msg.obj = result.getMsg();
								handler.sendMessage(msg);
							}
						} catch (Exception ex) {
							// Reached when msg is an object rather than text, which holds the
							// account data on success.
							try {
								APIResultUserAccount result = gson.fromJson(resultString,
										APIResultUserAccount.class);
								if(result.getState().equals("success"))
								{
									accinfo=result.getMsg();
									Message msg = new Message();
									msg.what = 1;
									msg.obj = accinfo;
									handler.sendMessage(msg);
								}
							} catch (Exception ex2) {
								ex2.printStackTrace();
							}
						}
						
					}
					
					@Override
					public void onFailure(HttpException error, String msg) {
						// A transport failure shows a retry message through the handler's alert
						// case.
						Message msg1 = new Message();
						msg1.what = 0;
						msg1.obj = "网络连接失败，请重试!";
						handler.sendMessage(msg1);
						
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
	
	@OnClick(R.id.btnmabacktome)
	public void mabacktome(View view){
		finish();
	}
	
	/**
	 * A field initializer, so the handler exists from construction on the main thread, before
	 * onResume starts the first request.
	 */
	final Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case 0:
				GlobalMethod.alertMsg(MeAccountActivity.this,(String)msg.obj);
				break;
			case 1:
				accinfo=(UserAccountInfo)msg.obj;
				String avaMoney=accinfo.getMoney();
				// Saves the available balance under "useracc_avaMoney", where other screens can
				// read it. commit writes it synchronously.
				SharedPreferences preference = getSharedPreferences("com.tellevel.supergroup",Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = preference.edit();
				editor.putString("useracc_avaMoney",avaMoney);
				editor.commit();
				ma_balance.setText(avaMoney+"元");
				// A missing integral is shown as zero points instead of the text "null".
				if(accinfo.getIntegral()==null)
				{
					ma_score.setText("0"+"分");
				}else{
					ma_score.setText(accinfo.getIntegral()+"分");
				}
				break;
			case 2:
				break;
			default:
				break;
			}
		}
	};
}
