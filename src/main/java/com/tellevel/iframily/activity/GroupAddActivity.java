/*
 * Lets a signed-in user join a group by typing its GID. The click handler reads the user id and
 * name from LoginHelper and checks the GID field. It then builds a JSON body and posts it over
 * HTTPS on a new thread. That thread never touches views; it reports only through the handler,
 * where what 0 shows the text in obj as an AppMsg and any other value closes the activity. An
 * empty GID is caught before any thread starts, and the field then gets focus with the keyboard
 * shown after a delay.
 */
package com.tellevel.iframily.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.tellevel.iframily.R;
import com.tellevel.iframily.bean.APIResult;
import com.tellevel.iframily.helper.LoginHelper;
import com.tellevel.iframily.helper.myX509TrustManager;
import com.tellevel.iframily.widget.AppMsg;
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
import java.util.Timer;
import java.util.TimerTask;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

/** 
 * Group JoinActivity, join in a group with GID 
 */
@ContentView(R.layout.group_add)
public class GroupAddActivity extends Activity {
	@ViewInject(R.id.group_add_gid)
	EditText et_gid;
	/**
	 * The Handler is created on the main thread when the activity is constructed, so messages sent
	 * from the worker thread are handled here, where touching the UI is allowed.
	 */
	Handler handler=new Handler(){
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			// what 0 carries a notice whose text is in obj. Every other value, such as the success
			// message 1, finishes the activity without showing obj.
			if(msg.what==0){
               AppMsg appMsg= AppMsg.makeText(GroupAddActivity.this, (CharSequence)msg.obj, AppMsg.STYLE_INFO);
               appMsg.setAnimation(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
			   appMsg.setDuration(2500);
			   appMsg.show();
			}
			else{
				GroupAddActivity.this.finish();
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		ViewUtils.inject(this);
	}
	/**
	 * back to pre-page
	 * @param v
	 */
	@OnClick(R.id.gadd_back)
	public void gaddBackOnclick(View v){
		finish();
	}
	
	/**
	 * join in a group with group's GID
	 * @param v
	 */
	@OnClick(R.id.tv_groupjoin)
	public void groupAttend(View v){
		LoginHelper login=new LoginHelper(getApplication());
		int UID=login.GetUid();
		String nickName= login.GetName();
		String GID= et_gid.getText().toString();//To join in a group, GID is indispensable
		// When this fires, the user is told, the field is refocused and the method returns, so no
		// request is sent.
		if(GID==null||GID.equals("")){
			AppMsg appMsg=AppMsg.makeText(this, getString(R.string.group_tips_add_right), AppMsg.STYLE_INFO);
			appMsg.setAnimation(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			appMsg.setDuration(2500);
			appMsg.show();
			setFocus(et_gid);
			return;
		}
		 // The nickname passes through Gson so it is quoted and escaped, and String.valueOf turns
		 // a null name into the text null. For example, GID 42, UID 7 and name Ann give
		 // {"GID":42,"UID":7,"UserName":"Ann"}.
		 final String params="{\"GID\":"+GID+",\"UID\":"+UID+",\"UserName\":"+new Gson().toJson(String.valueOf(nickName))+"}";
		 new Thread(new Runnable(){
			@Override
			public void run() {
				//https client
				SSLContext sslContext = null;
				// Builds a socket factory whose context holds only myX509TrustManager and passes
				// it to the post call below.
				myX509TrustManager xtm = new myX509TrustManager();
				try {
					sslContext=SSLContext.getInstance("SSL");
				    X509TrustManager[] xtmArray = new X509TrustManager[] {xtm};
				    sslContext.init(null, xtmArray, new SecureRandom());
				} catch (GeneralSecurityException e) {
				e.printStackTrace();
				}
				 SSLSocketFactory sf=sslContext.getSocketFactory();
				 String resultString=HttpUtilsSimple.executeHttpPostJSONSSL("https://203.0.113.10/app_api/GroupMember/JoinGroup", params, sf);
			
				// A null or empty reply is reported as a connection failure with what 0, and the
				// thread ends.
				if(resultString==null||resultString.equals("")){
					Message msg=new Message();
					msg.what=0;
					msg.obj="网络连接失败，请重试!";
					handler.sendMessage(msg);
					return;
				}	
				Gson gson=new Gson();
				try {
					  APIResult<String> result = gson.fromJson(resultString,new TypeToken<APIResult<String>>(){}.getType());
					// Only the state "success" closes the page; any other state shows the server's
					// msg. Parse exceptions are only printed, so an unreadable reply leaves the
					// page open with no message.
					if(!result.getState().equals("success")){//join in a group fail
						Message msg=new Message();
						msg.what=0;
						msg.obj=result.getMsg();
						handler.sendMessage(msg);
					}else{
						Message msg=new Message();
						msg.what=1;//join in a group success
						msg.obj= result.getMsg();
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
			 
		 }).start();
		
		
	}
	/**
	 * Focus is requested at once, but showSoftInput runs 998 ms later on a Timer thread, and each
	 * call creates a new Timer.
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
