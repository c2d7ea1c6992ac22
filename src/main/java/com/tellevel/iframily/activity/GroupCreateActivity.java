/*
 * Collects a new group's name, description, join setting and product, validates them and posts
 * them over HTTPS. The product is chosen in GroupCreatePnameActivity, which writes its name
 * straight into the static group_activity view and stores "pid" in the preferences file opened
 * here. The create click reads pid at the moment of clicking. onCreate must run init after
 * injection, because init fills the views and loads the nickname used in the request. The worker
 * thread reports through the handler: what 0 shows text and what 1 closes the page.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.tellevel.iframily.R;
import com.tellevel.iframily.bean.APIResult;
import com.tellevel.iframily.bean.UserGroup;
import com.tellevel.iframily.helper.LoginHelper;
import com.tellevel.iframily.helper.myX509TrustManager;
import com.tellevel.iframily.widget.AppMsg;
import com.tellevel.iframily.widget.CheckSwitchButton;
import com.google.gson.Gson;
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
import java.util.Timer;
import java.util.TimerTask;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

/**
 * group create, create a group with product name activation and group information written on this page
 */
@ContentView(R.layout.groupcreate)
public class GroupCreateActivity extends Activity{
	@ViewInject(R.id.group_name)
	private EditText group_name;
	@ViewInject(R.id.group_desc)
	private EditText group_desc;
	/**
	 * Static so that GroupCreatePnameActivity can set the chosen product name without a result
	 * intent. It refers to the view of whichever instance was injected last.
	 */
	@ViewInject(R.id.group_activity)
	static
	TextView group_activity;
	@ViewInject(R.id.header_title)
	private TextView header_title;
	@ViewInject(R.id.mCheckSwithcButton)
	CheckSwitchButton mCheckSwithcButton;
	
	LoginHelper loginHelper;
	String nickname;
	String productName;
	int uid;
	int pid;
	SharedPreferences preferences;
	/**
	 * Starts true, is kept in step with the switch by the listener set in onCreate, and is sent as
	 * AllowJoin.
	 */
	Boolean mAllowJoin=true;
	
	@OnClick(R.id.back_button)
	public void backButtonClick(View v){//back to previous page
		finish();
	}
	/**
	 * jump to GroupCreatePnameActivity, which is dedicated to types of product
	 * @param v
	 */
	@OnClick(R.id.chooseActivitylay)
	public void chooseActivityName(View v){
		Intent intent = new Intent(getApplication(),GroupCreatePnameActivity.class);
		startActivity(intent);
	}
	
	final Handler handler=new Handler(){
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			// what 1 arrives 2000 ms after the success notice, so the notice is visible before the
			// page finishes.
			switch(msg.what){
				case 0://show message
					AppMsg appMsg= AppMsg.makeText(GroupCreateActivity.this, (CharSequence)msg.obj, AppMsg.STYLE_INFO);
					appMsg.setAnimation(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
					appMsg.setDuration(2500);
					appMsg.show();
				break;
				case 1://create group successful, close this page
					GroupCreateActivity.this.finish();
				break;
			}
		}
	};

	/**
	 * create a group from the entered name and description and the chosen product
	 * @param v
	 */
	@OnClick(R.id.btn_createGroup)
	public void createButtonClick(View v){
	  	// uid and pid are read again on every click. pid defaults to 0 when no product has ever
	  	// been picked, and 0 fails the product check below.
	  	uid= loginHelper.GetUid();
	  	String groupName=group_name.getText().toString();
	  	String describe=group_desc.getText().toString();
	  	String pname=group_activity.getText().toString();
	  	pid=preferences.getInt("pid", 0);
	  	// Checks run in the order name, login, product. Only the first failing one is shown, and
	  	// createGroup is called only when all pass.
	  	if(groupName==null||groupName.equals("")){//checker: group name not empty
	  		AppMsg appMsg= AppMsg.makeText(this, getString(R.string.group_tips_name_right), AppMsg.STYLE_INFO);
	  		appMsg.setAnimation(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
	  		appMsg.setDuration(2500);
	  		appMsg.show();
	  		setFocus(group_name);
	  	}
	  	else if(uid<=0){//checker: member can only be login account
	  		AppMsg appMsg= AppMsg.makeText(this, getString(R.string.group_tips_nologin), AppMsg.STYLE_INFO);
	  		appMsg.setAnimation(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
	  		appMsg.setDuration(2500);
	  		appMsg.show();
	  	}
	  	else if(pname==null||pname.equals("")||pid<=0){//checker: group must have a product name activation
	  		AppMsg appMsg= AppMsg.makeText(this, getString(R.string.group_tips_noproduct), AppMsg.STYLE_INFO);
	  		appMsg.setAnimation(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
			appMsg.setDuration(2500);
			appMsg.show();
	  	}
	  	else{//create group: request with PID, UID, GroupName, Describe
	  		createGroup(pid,uid,groupName,describe,mAllowJoin,nickname);
	  	}
	  
	}
	/**
	 * send the create-group request with the group info
	 */
	private void createGroup(int pid,int uid ,String groupName,String describe,Boolean allowJoin,final String nickname){
		// The fetching notice is shown before the network check, so with no network the user sees
		// it followed by the network error.
		final String CrtGroupUrl="https://203.0.113.10/app_api/Group/AddGroup/";
		AppMsg appMsg=AppMsg.makeText(this, getString(R.string.group_tips_geting), AppMsg.STYLE_INFO);
		appMsg.setAnimation(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		appMsg.setDuration(3000);
		appMsg.show();
		if(!CommonUtil.isNetworkAvailable(getApplicationContext())){
		  Message msg3=new Message();
		  msg3.what=0;
		  msg3.obj=getString(R.string.network_error);
		  handler.sendMessage(msg3);
		  return;
		}
		Gson json=new Gson();
		// Strings go through Gson to be quoted and escaped, and the Boolean concatenates as true
		// or false. For example, pid 3, uid 7, name A, empty describe, allowJoin true and nickname
		// Ann give
		// {"PID":3,"UID":7,"GroupName":"A","Describe":"","UserName":"Ann","AllowJoin":true}.
		final String params="{\"PID\":"+pid+",\"UID\":"+uid +",\"GroupName\":"+json.toJson(String.valueOf(groupName))+",\"Describe\":"+json.toJson(String.valueOf(describe))+",\"UserName\":"+json.toJson(String.valueOf(nickname))+",\"AllowJoin\":"+allowJoin+"}";
		new Thread(new Runnable(){
			@Override
			public void run() {
				//https client
					SSLContext sslContext = null;
					myX509TrustManager xtm = new myX509TrustManager();
					try {
						sslContext=SSLContext.getInstance("SSL");
					    X509TrustManager[] xtmArray = new X509TrustManager[] {xtm};
					    sslContext.init(null, xtmArray, new SecureRandom());
					} catch (GeneralSecurityException e) {
					e.printStackTrace();
					}
					 SSLSocketFactory sf=sslContext.getSocketFactory();
					 
					 String resultString=HttpUtilsSimple.executeHttpPostJSONSSL(CrtGroupUrl, params, sf);
					// A null or empty reply shows the create-error text and ends the thread.
					if(resultString==null||resultString.equals("")){
						Message msg=new Message();
						msg.what=0;
						msg.obj=getString(R.string.group_tips_create_error);
						handler.sendMessage(msg);
						return;
					}	
					Gson gson=new Gson();
					try {
						// A failure reply whose msg is text is handled here. A reply whose msg is
						// an object makes this parse throw, which leads into the UserGroup parse
						// below. If this parse succeeds with state success, no message is sent.
						APIResult<String> result = gson.fromJson(resultString,new TypeToken<APIResult<String>>(){}.getType());
						if(!result.getState().equals("success")){
							Message msg=new Message();
							msg.what=0;
							msg.obj=result.getMsg();
							handler.sendMessage(msg);	
						  }
					} catch (Exception e1) {
						// the success response carries a UserGroup instead of a String
						try {  
							APIResult<UserGroup> result = gson.fromJson(resultString,new TypeToken<APIResult<UserGroup>>(){}.getType());
							// Success shows the created notice at once. The page closes only if
							// msg held a non-null UserGroup, and then 2000 ms later.
							if(result.getState().equals("success")){
								Message msg=new Message();
								msg.what=0;
								msg.obj=getString(R.string.group_tips_create_success);
								handler.sendMessage(msg);
								
								UserGroup ug=result.getMsg();
								if(ug!=null){
									Message msg1=new Message();
									msg1.what=1;
									handler.sendMessageDelayed(msg1, 2000);
								}
							}
						} catch (Exception e2) {
					       // If both parses fail, only the stack trace is printed and the user
					       // sees no message.
					       e2.printStackTrace();					       
						}
					}
					
				}
			
		}).start();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		ViewUtils.inject(this);
		loginHelper = new LoginHelper(this);
		// This file name must match the one GroupCreatePnameActivity writes to, or the chosen pid
		// will not be seen here.
		preferences = getSharedPreferences("com.tellevel.supergroup", Context.MODE_PRIVATE);
		// The switch is set before the listener is attached, so the initial value does not pass
		// through the callback.
		mCheckSwithcButton.setChecked(mAllowJoin);
		mCheckSwithcButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked)
					mAllowJoin=true;
				else {
					mAllowJoin=false;
				}				
			}
		});
		
		init();
		// Runs after init so the prefilled name is in place when the field takes focus.
		setFocus(group_name);//auto focus on input edittext and show IME for user
	}
	/**
	 * initialize UI: groupname, product activation
	 */
	private void init(){
		header_title.setText(getString(R.string.group_create_title));
		nickname=loginHelper.GetName();
		// Prefills the name by appending a fixed suffix to the nickname. A null nickname becomes
		// the text null followed by the suffix.
		group_name.setText(nickname+"的亲友团");//group name format "###的亲友团"
		// Only the key ProductName is read for the label. A missing or empty value leaves the
		// label blank, which blocks creation until a product is picked.
		productName=preferences.getString("ProductName", null);
		if(productName==null||productName.equals("")){
			group_activity.setText("");
		}
		else {
			group_activity.setText(productName);
		}
	}
	/**
	 * Requests focus now and shows the soft keyboard 998 ms later from a new Timer thread.
	 */
	private void setFocus(final EditText editText){ 
        editText.requestFocus(); 
        Timer timer=new Timer();
    	timer.schedule(new TimerTask() {
			@Override
			public void run() {
				 InputMethodManager inputManager = (InputMethodManager)editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				 inputManager.showSoftInput(editText, 0);
			}
		},998);
	 }
	}
