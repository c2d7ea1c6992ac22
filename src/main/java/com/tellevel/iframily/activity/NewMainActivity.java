/*
 * Main tabbed screen: a ViewPager with three pages joined to a PagerSlidingTabStrip, where pages 1
 * and 2 depend on the login state. Network calls run on worker threads and report back through
 * handler. Message 0 becomes an alert, message 1 with "on" starts getFreeRed, and message 2 shows
 * the activation popup. So for a logged-in user, onCreate's getRedFreeState can chain into
 * getFreeRed and then the popup. onActivityResult turns a scan result into a group join or a
 * browser page, and two back presses within two seconds exit the app.
 */
package com.tellevel.iframily.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.tellevel.iframily.PagerSlidingTabStrip;
import com.tellevel.iframily.R;
import com.tellevel.iframily.bean.APIResult;
import com.tellevel.iframily.bean.APIScan;
import com.tellevel.iframily.bean.FreeRedBean;
import com.tellevel.iframily.bean.FreeUserRedBean;
import com.tellevel.iframily.bean.UserRed;
import com.tellevel.iframily.fragment.GroupFragment;
import com.tellevel.iframily.fragment.HttpFragment2;
import com.tellevel.iframily.fragment.MainFragment;
import com.tellevel.iframily.fragment.NewQuickLoginFragment;
import com.tellevel.iframily.fragment.QuickLoginFragment;
import com.tellevel.iframily.helper.LoginHelper;
import com.tellevel.iframily.helper.UpdateHelper;
import com.tellevel.iframily.util.GlobalMethod;
import com.tellevel.iframily.widget.ActivatePopupWindow;
import com.tellevel.iframily.widget.MainPlusActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.HttpUtilsSimple;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.AppManager;
import com.lidroid.xutils.util.Md5Util;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

public class NewMainActivity extends FragmentActivity {
	private PagerSlidingTabStrip tabs;
	private DisplayMetrics dm;
	private GroupFragment groupFragment;
	private QuickLoginFragment loginFragment;
	private NewQuickLoginFragment newLoginFragment;
	private HttpFragment2 meFragment;
	private MainFragment mainFragment;
	RelativeLayout main_plus;
	LoginHelper login;
	
	private List<UserRed> list;
	/**
	 * Holds the last bean delivered by message 2; only the handler writes it, on the main thread.
	 */
	private FreeRedBean freeUserRed;
	
	/**
	 * The handler is created with the activity on the main thread, so its cases may touch views.
	 * The worker threads below send it messages instead of updating the UI themselves.
	 */
	final Handler handler = new Handler() {
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
            case 0:
            	GlobalMethod.alertMsg(NewMainActivity.this, (String) msg.obj);
            	break;
            case 1:
            	// Only the exact string "on" from the state check triggers the follow-up request
            	// for the latest activity.
            	if(((String) msg.obj).equals("on")){
            		//查询最新活动信息
            		getFreeRed();
            	}
            	break;
            case 2:
            	freeUserRed=(FreeRedBean) msg.obj;
            	if(freeUserRed!=null){
            		// The popup is anchored to the tab strip. Any failure while building or
            		// showing it is only logged, and no popup appears.
            		try{
            			ActivatePopupWindow activateDialog = new ActivatePopupWindow(NewMainActivity.this,
            					(PagerSlidingTabStrip)findViewById(R.id.tabs),freeUserRed);
            			activateDialog.showShareDialog();
            		}catch(Exception e)
            		{
            			e.printStackTrace();
            		}
            	}
            	break;
            default:
                break;
            }
        }

    };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		ViewUtils.inject(this);
		// LoginHelper is created before the adapter and the login checks, because getItem and all
		// network helpers read from it.
		login=new LoginHelper(NewMainActivity.this);
		
		setContentView(R.layout.newactivity_main);	
		
		dm = getResources().getDisplayMetrics();
		main_plus=(RelativeLayout) findViewById(R.id.main_plus);
		
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);

		// The adapter is set before setViewPager because the strip builds its tabs from the
		// adapter's page titles.
		pager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
		tabs.setViewPager(pager);
		setTabsValue();
		
		//已经登录的情况下，对用户进行免费红包分发
		if(login.isLogin()){
			//检查服务器免费红包活动状态
			getRedFreeState();
			//Umeng加入别名属性：手机号
			addUmengAlias();
		}
		//检查程序更新
        UpdateHelper uh=new UpdateHelper();
        // The update check runs whether or not the user is logged in.
        uh.update(this);  
        
        //建群弹窗
        main_plus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// A new popup is built on every click, anchored to main_plus.
				MainPlusActivity plusDialog=new MainPlusActivity(
						NewMainActivity.this,main_plus);
				plusDialog.showShareDialog();
			}
		});
	}
	
	/**
	 * Registers the user with Umeng push under an alias of type "SGPhone". This runs on a worker
	 * thread, so the hashing and push calls stay off the main thread.
	 */
	public void addUmengAlias(){
		final PushAgent mPushAgent = PushAgent.getInstance(this);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try{
					//手机号码截取掉前两位
					String strPhone=login.GetUserInfo().getPhone().substring(2);
					//手机号码MD5加密后的字符串
					String mdPhone=Md5Util.Md5(strPhone+"njaction");
					
					//添加一个别名属性到umeng,alias_type值为自己定义
					mPushAgent.removeAlias(mdPhone+"","SGPhone");
					mPushAgent.addAlias(mdPhone+"","SGPhone");
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}).start();
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	} 
	@Override  
	protected void onPause() {  
	    super.onPause();  
	    MobclickAgent.onPause(this);  
	}
	@Override
	 protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	  super.onActivityResult(requestCode, resultCode, data);
	  switch (requestCode) {
	  case 1:
	   if (resultCode == RESULT_OK) {
	    Bundle bundle = data.getExtras();
	    String content=bundle.getString("result");
	    try {
	    	Gson gson=new Gson();
	    	// If the text parses as APIScan JSON, its gid is used to join that group. Any
	    	// exception in parsing or joining lands in the catch, which opens the raw text as a
	    	// URL in BrowserActivity.
	    	APIScan result=gson.fromJson(content,
	        		new TypeToken<APIScan>(){}.getType());
	    	int gid=result.getGid();
	    	joinGroup(gid);
	    } catch (Exception e) {   
	     //其他二维码解析,直接打开网页
	     Intent intent = new Intent(getApplication(), BrowserActivity.class);
	     intent.putExtra("url", content);
	     intent.putExtra("title", "分享");
	     startActivity(intent);
	    }
	   }
	   break;
	  }
	 }
	
	private void joinGroup(final int gid){
		// Only the user name goes through Gson, so it is quoted and escaped as a JSON string. GID
		// and UID go in unquoted; for example, gid 12 and uid 5 give
		// {"GID":12,"UID":5,"UserName":"..."}.
		final String params="{\"GID\":"+gid+",\"UID\":"+login.GetUid()+",\"UserName\":"+new Gson().toJson(login.GetName())+"}";
	    
	    //用子线程，防止url失败导致的主线程阻塞
		new Thread(new Runnable() {

			@Override
			public void run() {
				//设置HTTPS
		        SSLContext sslContext = null;
		        try {
		            // Builds an SSL context with the default key and trust managers and a fresh
		            // SecureRandom. Its socket factory is passed to the POST helper.
		            sslContext = SSLContext.getInstance("SSL");
		            sslContext.init(null, null, new SecureRandom());
		        } catch (GeneralSecurityException e) {
		              e.printStackTrace();
		        }  
		        SSLSocketFactory sf = sslContext.getSocketFactory();
				String resultString =HttpUtilsSimple.executeHttpPostJSONSSL("https://203.0.113.10/app_api/GroupMember/JoinGroup", params, sf);
				
				//检查结果
				if(resultString!=null&&!resultString.equals("")){
					Gson gson=new Gson();
		         	try {
		         		APIResult<String> result=gson.fromJson(resultString,
		                		new TypeToken<APIResult<String>>(){}.getType());
		         		Message msg = new Message();	
		 				msg.what = 0;
		 				msg.obj=result.getMsg();
		 				handler.sendMessage(msg);
	                } catch (Exception e) {
	                	e.printStackTrace();
	       		    }
				}else{
					//提示网络请求错误
					Message msg = new Message();	
	 				msg.what = 0;
	 				msg.obj="网络连接失败，请重试!";
	 				handler.sendMessage(msg);
				}
			}
		}).start();
	}
	
	/**
     * 获取最新活动
     */
    private void getFreeRed(){
		// The phone, with its first two characters dropped, goes into the body without quotes, as
		// a JSON number.
		final String params="{\"UserPhone\":"+login.GetPhone().substring(2)+"}";
	    
	    //用子线程，防止url失败导致的主线程阻塞
		new Thread(new Runnable() {

			@Override
			public void run() {
				//设置HTTPS
		        SSLContext sslContext = null;
		        try {
		            sslContext = SSLContext.getInstance("SSL");
		            sslContext.init(null, null, new SecureRandom());
		        } catch (GeneralSecurityException e) {
		              e.printStackTrace();
		        }  
		        SSLSocketFactory sf = sslContext.getSocketFactory();
				String resultString =HttpUtilsSimple.executeHttpPostJSONSSL("https://203.0.113.10/app_api/Red/GetRedFree", params, sf);
				
		         // Any reply that fails to parse or has no state ends in the catch and is only
		         // logged. Only a state of "success" sends message 2, and its msg is cast to
		         // FreeRedBean by the handler.
		         Gson gson=new Gson();
		         try {
		    		 FreeUserRedBean result=gson.fromJson(resultString,
		             		new TypeToken<FreeUserRedBean>(){}.getType());
		    		 if(result.getState().equals("success")){
		    			Message msg = new Message();	
		 				msg.what = 2;
		 				msg.obj=result.getMsg();
		 				handler.sendMessage(msg);
		    		 }
		    	 } catch (Exception e) {
		      	   	e.printStackTrace();
		    	 }
			}
		}).start();
	}
	
	/**
	 * Asks whether the free red-bag activity is on. A "success" reply sends its msg as message 1,
	 * which the handler compares with "on" before calling getFreeRed. HTTP failures and parse
	 * failures send nothing.
	 */
	private void getRedFreeState(){
		//用子线程，防止url失败导致的主线程阻塞
		new Thread(new Runnable() {
			@Override
			public void run() {
		    	try{
		    		//使用系统默认的证书校验
		    		org.apache.http.conn.ssl.SSLSocketFactory sf = org.apache.http.conn.ssl.SSLSocketFactory.getSocketFactory();

		    		//把配置好的sllSocketFactory实例关联到httpUtils
				    HttpUtils httpUtils = new HttpUtils();
				    httpUtils.configSSLSocketFactory(sf);
				    // send takes a callback, so the reply is handled in onSuccess rather than
				    // returned on this thread.
				    httpUtils.send(HttpRequest.HttpMethod.GET, "https://203.0.113.10/app_api/Red/GetRedFreeState",new RequestCallBack<String>(){
	                    public void onSuccess(ResponseInfo<String> responseInfo) {
	                    	String resultString=responseInfo.result;
	                    	//检查结果
		              		Gson gson=new Gson();
		            		try {
		            			 APIResult<String> result=gson.fromJson(resultString,
		            	                	new TypeToken<APIResult<String>>(){}.getType());
		            			 if(result.getState().equals("success")){
		            				 Message msg = new Message();	
		            	 				msg.what = 1;
		            	 				msg.obj=result.getMsg();
		            	 				handler.sendMessage(msg);
		            			 }
		            		} catch (Exception e) {
		            			e.printStackTrace();
		            		}     
	                    }
	                    public void onFailure(HttpException error, String msg) {
	                    }
	                });
		    	}catch(Exception e){
		    		e.printStackTrace();
		    	}
			}
		}).start();
	}
	/**
	 * Dip and sp sizes are converted to pixels with dm; for example, the 4 dip indicator becomes 8
	 * px at density 2. dm must already be set, as onCreate does before calling this.
	 */
	private void setTabsValue() {
		// 设置Tab是自动填充满屏幕的
		tabs.setShouldExpand(true);
		// 设置Tab的分割线是透明的
		tabs.setDividerColor(Color.TRANSPARENT);
		// 设置Tab底部线的高度
		tabs.setUnderlineHeight((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 1, dm));
		// 设置Tab Indicator的高度
		tabs.setIndicatorHeight((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 4, dm));
		// 设置Tab标题文字的大小
		tabs.setTextSize((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_SP, 16, dm));
		// 设置Tab Indicator的颜色
		tabs.setIndicatorColor(Color.parseColor("#f4842d"));
		// 设置Tab标题文字的颜色
		tabs.setSelectedTextColor(Color.parseColor("#333333"));
		// 取消点击Tab时的背景色
		tabs.setTabBackground(0);
	}
	
    //按两次退出
  	private long exitTime = 0;
  	/**
  	 * The first back press shows a hint and records its time, and a second press within 2000 ms
  	 * exits through AppManager. For example, presses at 10000 and 11500 ms exit, but presses at
  	 * 10000 and 12500 ms only show the hint again. Since exitTime starts at 0, the first press
  	 * always shows the hint. The menu key is consumed and does nothing.
  	 */
  	@Override
  	public boolean onKeyDown(int keyCode, KeyEvent event) {
  		if (keyCode == KeyEvent.KEYCODE_BACK
  				&& event.getAction() == KeyEvent.ACTION_DOWN) {
  			if ((System.currentTimeMillis() - exitTime) > 2000) {
  				GlobalMethod.alertMsg(NewMainActivity.this, "再按一次退出程序");
  				exitTime = System.currentTimeMillis();
  			} else {
  				AppManager.getAppManager().AppExit(this);
  			}
  			return true;
  		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
  			return true;
  		}
  		return super.onKeyDown(keyCode, event);
  	}

	/**
	 * Serves three pages, one per entry in titles, so getCount is 3. Each fragment is created once
	 * and cached in the activity's fields. For pages 1 and 2, the login state at the moment
	 * getItem runs decides between the logged-in fragment and a login fragment.
	 */
	public class MyPagerAdapter extends FragmentPagerAdapter {

		private final String[] titles = {"发现", "亲友团", "我"};

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}

		@Override
		public int getCount() {
			return titles.length;
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment=null;
			switch(position){
			case 0:
				//首页
				if(mainFragment==null){
					mainFragment=new MainFragment();
				}
				fragment=mainFragment;
			break;
			case 1:
				//亲友团
				if(login.isLogin()){
					if(groupFragment==null){
						groupFragment=new GroupFragment();
					}
					fragment=groupFragment;
				}else{
					if(loginFragment==null){
						loginFragment=new QuickLoginFragment();
					}
					fragment=loginFragment;
				}
			break;
			case 2:
				//我
				if(login.isLogin()){
					if(meFragment==null){
						meFragment=new HttpFragment2();
					}
					fragment=meFragment;
				}else{
					if(newLoginFragment==null){
						newLoginFragment=new NewQuickLoginFragment();
					}
					fragment=newLoginFragment;
				}
			break;
			}
			// A position outside 0 to 2 returns null; getCount keeps the pager from asking for
			// one.
			return fragment;
		}
	}

}
