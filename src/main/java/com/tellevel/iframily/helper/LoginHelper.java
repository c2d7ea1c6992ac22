/*
 * Keeps the signed-in user in a private preferences file as Gson JSON under one key, where an
 * empty value means signed out. loginIn writes that JSON and then starts an asynchronous request
 * that stores the user's own invite code. Every getter re-reads and re-parses the JSON and returns
 * 0 or null when no one is signed in or parsing fails. loginOut blanks the JSON and then empties
 * the whole file, invite codes and share phone included. getRedURL builds red-packet page
 * addresses that carry the stored phone in encrypted and hashed form.
 */
package com.tellevel.iframily.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.tellevel.iframily.bean.APIResult;
import com.tellevel.iframily.bean.UserInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.AesUtil;
import com.lidroid.xutils.util.Md5Util;

import java.io.IOException;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

/**
 * 获取当前登陆的用户信息。
 * 
 */
public class LoginHelper {

	/**
	 * Passed to AesUtil.Encrypt by both getRedURL methods to encrypt the phone for the usermob
	 * parameter.
	 */
	final String AES_KEY = "YOUR_AES_KEY_16B";
	Context context;
	SharedPreferences sp = null;
	/**
	 * Every key below lives in this one file, so clearSP removes all of them at once.
	 */
	String SP_NAME = "com.tellevel.supergroup";
	String SP_JSON = "userinfo_json";
	String SP_INVOCODE_MINE = "userinfo_invocode_mine";
	String SP_INVOCODE_SHAREFROM = "userinfo_invocode_sharefrom";
	String SP_SHAREPHONE = "sharephone";
	Gson gson;

	public LoginHelper(Context ctx) {
		context = ctx;
		sp = ctx.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		gson = new Gson();
	}

	/**
	 * Only checks that the stored JSON is non-empty and does not parse it. Unreadable JSON
	 * therefore still counts as signed in, while the getters then return 0 or null.
	 */
	public Boolean isLogin() {
		Boolean ret = false;
		String cookie = sp.getString(SP_JSON, "");
		if (cookie != null && !cookie.equals("")) {
			ret = true;
		}
		return ret;
	}

	/***
	 * 获取自己的流量红包邀请码。和服务端一致
	 * 
	 * @return
	 */
	public String getInvoCodeOfMine() {
		// Returns an empty string when no code has been stored yet, for example right after login
		// before the invite-code request has answered.
		String ret = "";
		try {
			ret = sp.getString(SP_INVOCODE_MINE, "");
		} catch (Exception ct) {
			ct.printStackTrace();
		}
		return ret;
	}

	/***
	 * 获取上次保存的别人分享所带过来的邀请码
	 * 
	 * @return
	 */
	public String getInvoCodeOfShareFrom() {
		String ret = "";
		try {
			ret = sp.getString(SP_INVOCODE_SHAREFROM, "");
		} catch (Exception ct) {
			ct.printStackTrace();
		}
		return ret;
	}

	/****
	 * 保存别人分享所带来的邀请码
	 * 
	 * @param code
	 */
	public void setInvoCodeOfShareFrom(String code) {
		try {
			// Null or empty input is ignored and leaves any earlier value in place; only clearSP
			// removes it.
			if (code != null && !code.equals("")) {
				SharedPreferences.Editor ed = sp.edit(); // 获取编辑器
				ed.putString(SP_INVOCODE_SHAREFROM, code);
				ed.commit();
			}
		} catch (Exception ct) {
			ct.printStackTrace();
		}
	}

	
	
	/***
	 * 获取保存的分享人手机号
	 * 
	 * @return
	 */
	public String getSharePhone() {
		String ret = "";
		try {
			ret = sp.getString(SP_SHAREPHONE, "");
		} catch (Exception ct) {
			ct.printStackTrace();
		}
		return ret;
	}

	/****
	 * 保存分享人手机号
	 * 
	 * @param phone
	 */
	public void setSharePhone(String phone) {
		try {
			if (phone != null && !phone.equals("")) {
				SharedPreferences.Editor ed = sp.edit(); // 获取编辑器
				ed.putString(SP_SHAREPHONE, phone);
				ed.commit();
			}
		} catch (Exception ct) {
			ct.printStackTrace();
		}
	}
	
	
	/***
	 * 在登录时获取自己的邀请码
	 * 
	 * @param user
	 */
	private void getInvoCodeWhenLoginin(UserInfo user) {
		// Returns without a request when there is no user or no phone, so no invite code gets
		// stored.
		if(user==null)
			return;
		if(user.getPhone()==null)
			return;
		try {
			KeyStore trustStore = KeyStore.getInstance(KeyStore
					.getDefaultType());
			try {
				trustStore.load(null, null);
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (CertificateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				new MySSLSocketFactory(trustStore);
				// The raw phone is appended as the only query parameter.
				String url = ConfigRed.RED_GETINVOCODE+"?phone="+ user.getPhone();
				System.out.println("invocode:"+url);
				HttpUtils http = new HttpUtils();
				// The request runs asynchronously, so loginIn returns before the code is saved.
				http.send(HttpRequest.HttpMethod.GET, url,
					new RequestCallBack<String>() {
						@Override
						public void onStart() {
						}
						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {
						}
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String code =responseInfo.result;
							System.out.println("invocode:"+code);
							// The whole response body is stored as the code; an empty body or a
							// failed request leaves the previous value.
							if(code!=null && !code.equals("")){
								SharedPreferences.Editor ed = sp.edit(); // 获取编辑器
								ed.putString(SP_INVOCODE_MINE, code);
								ed.commit();
							}
						}
						@Override
						public void onFailure(HttpException error, String msg) {
					}});
				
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

	/***
	 * 保存服务端为该手机号发来的验证码，快捷登录时核对
	 * 
	 * @param phone
	 * @return
	 */
	public RequestCallBack<String> keepSecurityCode(final String phone) {
		// Returns a callback for the security-code request. On state success it stores the
		// server's msg and the phone through SharedPreferencesHelper, under keys equal to
		// REG_TEMP_CODE and REG_TEMP_PHONE, in a different store from this class's file. A parse
		// error or a failed request leaves any earlier values unchanged.
		return new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					APIResult<String> result = gson.fromJson(responseInfo.result, new TypeToken<APIResult<String>>() {
					}.getType());
					if (result.getState().equals("success")) {
						SharedPreferencesHelper.getInstance(context).setString("reg_temp_code", result.getMsg());
						SharedPreferencesHelper.getInstance(context).setString("reg_temp_phone", phone);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			@Override
			public void onFailure(HttpException error, String msg) {
			}
		};
	}

	/***
	 * 登入
	 * 
	 * @param user
	 * @return
	 */
	public Boolean loginIn(UserInfo user) {

		// Only an exception while serializing or writing makes this false; the invite-code request
		// may still fail later without affecting the result.
		Boolean ret = true;
		
		try {
			SharedPreferences.Editor ed = sp.edit(); // 获取编辑器
			Gson gson = new Gson();
			String jsonString = gson.toJson(user);
			ed.putString(SP_JSON, jsonString);// 存入json串
			ed.commit(); // 提交修改

			//获取自己的邀请码
			getInvoCodeWhenLoginin(user);
			
		} catch (Exception ex) {
			ret = false;
		}
		return ret;
	}

	/***
	 * 退出
	 * 
	 * @return
	 */
	public Boolean loginOut() {
		Boolean ret = true;
		try {
			SharedPreferences.Editor ed = sp.edit();	// 获取编辑器
			ed.putString(SP_JSON, "");	// 存入json串
			ed.commit(); // 提交修改
			// Runs after the blanking commit and wipes every key in the file, so invite codes and
			// the share phone are lost on logout too.
			clearSP();
		} catch (Exception ex) {
			ret = false;
		}
		return ret;
	}

	public void clearSP(){
		SharedPreferences.Editor ed = sp.edit();	// 获取编辑器
		ed.clear();
		ed.commit();
	}
	
	/***
	 * 获取用户UID 。如果未登录，则为0
	 * 
	 * @return
	 */
	public int GetUid() {

		// The JSON is parsed on each call, so a later loginIn is seen at once; being signed out or
		// a parse failure gives 0.
		int ret = 0;
		if (isLogin() == true) {
			try {
				String json = sp.getString(SP_JSON, "");
				UserInfo user = gson.fromJson(json, UserInfo.class);
				ret = user.getUID();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return ret;
	}

	public String GetPhone() {
		// Null when not signed in or when the stored JSON cannot be read, as in the other getters
		// below.
		String ret = null;
		if (isLogin() == true) {
			try {
				String json = sp.getString(SP_JSON, "");
				UserInfo user = gson.fromJson(json, UserInfo.class);
				ret = user.getPhone();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return ret;
	}

	/***
	 * 获取用户昵称
	 * 
	 * @return
	 */
	public String GetName() {
		String ret = null;
		if (isLogin() == true) {
			try {
				String json = sp.getString(SP_JSON, "");
				UserInfo user = gson.fromJson(json, UserInfo.class);
				ret = user.getNickName();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return ret;
	}

	/****
	 * 获取用户登录的用户名
	 * 
	 * @return
	 */
	public String GetUserName() {

		String ret = null;
		if (isLogin() == true) {
			try {
				String json = sp.getString(SP_JSON, "");
				UserInfo user = gson.fromJson(json, UserInfo.class);
				ret = user.getUserName();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return ret;

	}

	/***
	 * 获取密码
	 * 
	 * @return
	 */
	public String GetUserPwd() {
		String ret = null;
		if (isLogin() == true) {
			try {
				String json = sp.getString(SP_JSON, "");
				UserInfo user = gson.fromJson(json, UserInfo.class);
				ret = user.getUserPwd();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return ret;
	}

	/***
	 * 获取用户信息
	 * 
	 * @return
	 */
	public UserInfo GetUserInfo() {

		UserInfo ret = null;
		if (isLogin() == true) {
			try {
				String json = sp.getString(SP_JSON, "");
				ret = gson.fromJson(json, UserInfo.class);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return ret;
	}

	/**
	 *流量红包
	 * 请求API的时候传入phone 加密字符串
	 * */
	public String getRedURL(String redURL) {
		String strPhone = "";
			try {
				String json = sp.getString(SP_JSON, "");
				// Gson yields null for the empty JSON of a signed-out user, so getPhone throws and
				// the catch runs; redURL then comes back with no query added.
				UserInfo user = gson.fromJson(json, UserInfo.class);
				strPhone = user.getPhone();
						if( strPhone!=null && !strPhone.equals("")){
							// A 13-character number loses its first two characters, leaving 11,
							// before encryption and hashing.
							if(strPhone.length()==13)
								strPhone = strPhone.substring(2);
							String usermob = URLEncoder.encode(AesUtil.Encrypt(strPhone, AES_KEY),"UTF-8");
							String userkey = URLEncoder.encode(Md5Util.Md5(strPhone+ "YOUR_SALT"),"UTF-8");
							// usermob is the URL-encoded AES ciphertext and userkey is the
							// URL-encoded MD5 of the phone plus a fixed suffix. The share phone is
							// added as stored, and is empty when none was saved.
							redURL += "?usermob=" + usermob+ "&userkey=" + userkey
									+"&share="+getSharePhone()+"&app="+1;
						}else{
							// With a stored user but no phone, only share and app are sent.
							redURL += "?share="+getSharePhone()+"&app="+1;
						}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return redURL;
	}

	
	
	/**
	 * 流量红包
	 * 请求API的时候传入phone 加密字符串
	 * */
	public String getRedURL() {
		String strPhone = "";
		// Same scheme as getRedURL(String), but built on REDURLSHARE and without app=1.
		String redURL = ConfigRed.REDURLSHARE;
			try {
				String json = sp.getString(SP_JSON, "");
				UserInfo user = gson.fromJson(json, UserInfo.class);
				strPhone = user.getPhone();
						if( strPhone!=null && !strPhone.equals("")){
							if(strPhone.length()==13)
								strPhone = strPhone.substring(2);
							String usermob = URLEncoder.encode(AesUtil.Encrypt(strPhone, AES_KEY),"UTF-8");
							String userkey = URLEncoder.encode(Md5Util.Md5(strPhone+ "YOUR_SALT"),"UTF-8");
							redURL += "?usermob=" + usermob +"&userkey=" + userkey
									+"&share="+getSharePhone();
						}else{
							redURL += "?share="+getSharePhone();
						}
						return redURL;

			} catch (Exception ex) {
				ex.printStackTrace();
			}
		
			// Reached only through the catch, for example when no one is signed in; this address
			// equals the value of ConfigRed.REDURLSHARE.
			return "http://203.0.113.133/ired3/iframily.aspx";
	}
	
}
