/*
 * Collects a new address from four text fields, plus a province and city picked on
 * MeInfoAddressAddCityActivity, whose static strProvince and strCity it reads. It posts the
 * address as JSON over HTTPS. onCreate clears those statics so a pick from an earlier visit is not
 * reused. The request runs on a worker thread and reports back only through handler, which alerts
 * whatever string arrives with what 0, covering both errors and the success notice. On success the
 * returned address is also cached as JSON in shared preferences.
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
import android.widget.EditText;

import com.tellevel.iframily.R;
import com.tellevel.iframily.bean.APIResult;
import com.tellevel.iframily.bean.UserAddressBean;
import com.tellevel.iframily.helper.LoginHelper;
import com.tellevel.iframily.helper.myX509TrustManager;
import com.tellevel.iframily.util.GlobalMethod;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtilsSimple;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.AppManager;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

@ContentView(R.layout.me_info_address_add)
public class MeInfoAddressAddAvtivity extends Activity {
	@ViewInject(R.id.meaddress_add_nameet)
	EditText name;
	@ViewInject(R.id.meaddress_add_telet)
	EditText phone;
	@ViewInject(R.id.meaddress_add_detailet)
	EditText area;
	@ViewInject(R.id.meaddress_add_codeet)
	EditText code;
	Intent intent;
	UserAddressBean addressBean;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		ViewUtils.inject(this);
		MeInfoAddressAddCityActivity.strProvince = MeInfoAddressAddCityActivity.strCity = null;
	}
	/**
	 * Bound to the main thread because the activity is built there, which lets the worker thread
	 * below hand alerts to it.
	 */
	final Handler handler = new Handler(){
		@Override
		public void dispatchMessage(Message msg){
			super.dispatchMessage(msg);
			if(msg.what==0){
				GlobalMethod.alertMsg(MeInfoAddressAddAvtivity.this, (String)msg.obj);
			}
			
		}
	};
	//返回
	@OnClick(R.id.maabacktomad)
	public void maabacktomad(View v){
		finish();
	}
	//选择省市区
	@OnClick(R.id.maactomeinfocity)
	public void maactomeinfocity(View v){
		intent=new Intent(MeInfoAddressAddAvtivity.this,MeInfoAddressAddCityActivity.class);
		startActivity(intent);
	}
	//转义JSON字符串中的引号和反斜杠
	private static String jsonEscape(String value){
		// Backslashes must be doubled before quotes are escaped. In the other order, the backslash
		// added for a quote would be doubled as well. A null becomes an empty string, so a
		// province that was never picked is sent as "".
		return (value == null ? "" : value).replace("\\", "\\\\").replace("\"", "\\\"");
	}
	//保存添加
	@OnClick(R.id.savemiaddress)
	public void savemiaddress(View v){
		LoginHelper login = new LoginHelper(this); 
		int UID = login.GetUid();
		String Province = MeInfoAddressAddCityActivity.strProvince;
		String City = MeInfoAddressAddCityActivity.strCity;
		String Area = area.getText().toString();
		String Code = code.getText().toString();
		String Name = name.getText().toString();
		String Phone = phone.getText().toString();
		// Built by hand, not with Gson. UID goes in unquoted as a number, and every other field
		// goes through jsonEscape, so a name typed as a "b" is sent as a \"b\".
		final String params =  "{\"UID\":"+UID+",\"Province\":\""+jsonEscape(Province)+"\",\"City\":\""+jsonEscape(City)+"\",\"Area\":\""+jsonEscape(Area)+"\",\"Code\":\""+jsonEscape(Code)+"\",\"Name\":\""+jsonEscape(Name)+"\",\"Phone\":\""+jsonEscape(Phone)+"\"}";
		LogUtils.v("用户地址信息添加"+params);
		// The post blocks until the reply arrives, so it runs off the main thread, and every
		// outcome goes back through handler.
		new Thread(new Runnable(){
			public void run(){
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
				String resultString = HttpUtilsSimple.executeHttpPostJSONSSL(
						"https://203.0.113.10/app_api/User/AddUserAddressInfo",params,sf);
				// A null or empty reply is treated as a network failure.
				if(resultString == null || resultString.equals("")){
					Message msg = new Message();
					msg.what=0;
					msg.obj="网络连接失败，请重试！";
					handler.sendMessage(msg);
				}
				else{
					Gson gson = new Gson();
					try{
						// An error reply with a string msg parses here. A reply whose msg is an
						// address object makes Gson throw and falls through to the typed parse
						// below.
						APIResult<String> result = gson.fromJson(resultString, new TypeToken<APIResult<String>>(){}.getType());
						if(!result.getState().equals("success"))
						{
							Message msg = new Message();
							msg.what=0;
							msg.obj = result.getMsg();
							handler.sendMessage(msg);
						}
					}catch(Exception e)
					{
						try{
							APIResult<UserAddressBean> result = gson.fromJson(resultString, new TypeToken<APIResult<UserAddressBean>>(){}.getType());
							if(result.getState().equals("success"))
							{
								addressBean = result.getMsg();
								//进行本地缓存
								SharedPreferences pre = getSharedPreferences("com.tellevel.supergroup", Context.MODE_PRIVATE);
						 		SharedPreferences.Editor editor = pre.edit();
						 		Gson addgson = new Gson();
						 		String jsonString = addgson.toJson(addressBean);
						 		editor.putString("useradd_json", jsonString);
						 		editor.commit();
						 		Message msg = new Message();
								msg.what=0;
								// Success is reported through the same what 0 alert as errors, and
								// the screen stays open after saving.
								msg.obj = "添加成功！";
								handler.sendMessage(msg);
							}
						}catch(Exception e1)
						{
							e1.printStackTrace();
						}
					}
				}
			}
		}).start();
	}
}
