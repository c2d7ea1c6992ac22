/*
 * Edits an existing address. onCreate copies the ID, contact fields, province and city from the
 * launching intent into the form and into the static preprovince and precity, and clears the
 * picker's static choice. On save, a province or city picked on MeInfoAddressAddCityActivity wins;
 * otherwise the originals are sent, so the user can change other fields without picking again. The
 * JSON body is posted on a worker thread, and every result, error or success, comes back through
 * handler as a what 0 alert.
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
import com.tellevel.iframily.bean.UserAddressBean;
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

@ContentView(R.layout.me_info_address_edit)
public class MeInfoAddressEditActivity extends Activity {
	/**
	 * Original values from the intent, used as the fallback when the picker leaves its statics
	 * null. They are static, so another instance of this screen would overwrite them.
	 */
	static String preprovince;
	static String precity;
	String id;
	@ViewInject(R.id.meaddress_edit_detailet)
	EditText edit_detail;
	@ViewInject(R.id.meaddress_edit_codeet)
	EditText edit_code;
	@ViewInject(R.id.meaddress_edit_nameet)
	EditText edit_name;
	@ViewInject(R.id.meaddress_edit_telet)
	EditText edit_tel;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		ViewUtils.inject(this);
		editAddressInfo();
	}
	//获得选择用户信息
	private void editAddressInfo() {
		Intent intent = getIntent();
		// Extras are read as serializables and cast, so each must have been put as a String; any
		// other type fails the cast here.
		id =(String) intent.getSerializableExtra("edit_ID");
		String name = (String) intent.getSerializableExtra("edit_name");
		String tel = (String) intent.getSerializableExtra("edit_tel");
		precity = (String) intent.getSerializableExtra("edit_City");
		preprovince = (String) intent.getSerializableExtra("edit_Province");
		// Reset after reading the originals, so only a pick made from this screen replaces them.
		MeInfoAddressAddCityActivity.strProvince = MeInfoAddressAddCityActivity.strCity = null;
		String detail = (String) intent.getSerializableExtra("edit_detail");
		String code = (String) intent.getSerializableExtra("edit_code");
		edit_name.setText(name);
		edit_tel.setText(tel);
		edit_detail.setText(detail);
		edit_code.setText(code);
	}
	@OnClick(R.id.editaddrto)
	public void backOnclick(View v){
		finish();
	}
	//选择省市区
	@OnClick(R.id.chooseCity)
	public void chooseCityOnclick(View v){
		Intent intent  = new Intent(this,MeInfoAddressAddCityActivity.class);
		startActivity(intent);
	}
	//转义JSON字符串中的引号和反斜杠
	private static String jsonEscape(String value){
		return (value == null ? "" : value).replace("\\", "\\\\").replace("\"", "\\\"");
	}
	@OnClick(R.id.editsave_btn)
	public void editSaveOnclick(View v){
		// id must be a numeric string, and it is sent as an unquoted JSON number.
		final int ID = Integer.parseInt(id);
		final String Province = (MeInfoAddressAddCityActivity.strProvince==null?preprovince:MeInfoAddressAddCityActivity.strProvince);
		final String City = (MeInfoAddressAddCityActivity.strCity==null?precity:MeInfoAddressAddCityActivity.strCity);
		final String Area = edit_detail.getText().toString();
		final String Code = edit_code.getText().toString();
		final String Name = edit_name.getText().toString();
		final long Phone;
		try {
			// Non-numeric input alerts and returns before any request is made. Because the value
			// becomes a long, leading zeros are lost: 0123 is sent as "123".
			Phone = Long.parseLong(edit_tel.getText().toString());
		} catch (NumberFormatException e) {
			GlobalMethod.alertMsg(MeInfoAddressEditActivity.this, "请输入正确手机号");
			return;
		}
		// Phone is not escaped here because a long's text holds only digits and possibly a minus
		// sign.
		final String params = "{\"ID\":"+ID+",\"Province\":\""+jsonEscape(Province)+"\",\"City\":\""+jsonEscape(City)+"\",\"Area\":\""+jsonEscape(Area)+"\",\"Code\":\""+jsonEscape(Code)+"\",\"Name\":\""+jsonEscape(Name)+"\",\"Phone\":\""+Phone+"\"}";
		new Thread(new Runnable(){
			
			@Override
			public void run() {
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
				String resultString = HttpUtilsSimple.executeHttpPostJSONSSL("https://203.0.113.10/app_api/User/EditUserAddressInfo",params,sf);
				// A null or empty reply means the request did not complete.
				if(resultString == null || resultString.equals("")){
					Message msg = new Message();
					msg.what=0;
					msg.obj="网络连接失败，请重试！";
					handler.sendMessage(msg);
				}
				else{
					Gson gson = new Gson();
					try{
						// An error reply with a string msg parses here. A success reply whose msg
						// is an address object throws and is parsed again below, where it only
						// announces success and does not use the returned address.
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
							APIResult<UserAddressBean> result = gson.fromJson(resultString,new TypeToken<APIResult<UserAddressBean>>(){}.getType());
							if(result.getState().equals("success"))
							{
								Message msg = new Message();
								msg.what=0;
								msg.obj = "修改成功！";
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
	/**
	 * Created during construction on the main thread, so the worker thread's messages are shown
	 * there.
	 */
	Handler handler=new Handler(){
		
		public void dispatchMessage(Message msg){
			super.dispatchMessage(msg);
			if(msg.what==0)
				GlobalMethod.alertMsg(MeInfoAddressEditActivity.this, (String)msg.obj);
				
		}
		
		
	};
}
