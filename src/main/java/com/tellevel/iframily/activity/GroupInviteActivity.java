/*
 * Shows the invitations sent to the signed-in user's phone and lets the user join a group by
 * tapping one. onResume picks the source: the cached response when offline, or a POST on a worker
 * thread when online, which also refreshes the cache. Every background result reaches the UI only
 * through handler messages: 0 shows an alert, 1 fills the list, 2 shows an alert and swaps the
 * background, and 3 closes the screen. Tapping a row starts two independent requests, a join and a
 * mark-as-read, and the read reply schedules the close.
 */
package com.tellevel.iframily.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.tellevel.iframily.R;
import com.tellevel.iframily.adapter.GroupInviteAdaper;
import com.tellevel.iframily.bean.APIResult;
import com.tellevel.iframily.bean.InviteInfoBean;
import com.tellevel.iframily.helper.LoginHelper;
import com.tellevel.iframily.helper.myX509TrustManager;
import com.tellevel.iframily.util.GlobalMethod;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtilsSimple;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.cache.ACache;
import com.lidroid.xutils.util.AppManager;
import com.lidroid.xutils.util.CommonUtil;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.markmao.pulltorefresh.widget.XListView;

import java.security.GeneralSecurityException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

@ContentView(R.layout.group_invite)
public class GroupInviteActivity extends Activity implements XListView.IXListViewListener,AdapterView.OnItemClickListener
{
	@ViewInject(R.id.xlv_group_invite)
	XListView mListView;
	
	/**
	 * Rebuilt from scratch on every successful load; starts empty, so a tap before any load throws
	 * inside onItemClick and is caught there.
	 */
	GroupInviteAdaper iAdapter;
	List<InviteInfoBean> iList=new ArrayList<InviteInfoBean>();
	
	@ViewInject(R.id.group_invite_bg)
	RelativeLayout invite_bg;
	
	public static final String path_cache = "/iframily_pictures";
	/**
	 * Holds the last raw server reply under "cache.groupinvite" for offline use.
	 */
	ACache aCache;
	LoginHelper login;
	
	@Override  
	protected void onCreate(Bundle savedInstanceState)   
	{  
	    super.onCreate(savedInstanceState); 
	    AppManager.getAppManager().addActivity(this);
	    ViewUtils.inject(this);
	    
	    aCache = ACache.get(getApplication());
	    login=new LoginHelper(getApplication()); 
	    mListView.setOnItemClickListener(this);
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		
		// Runs on every resume, so returning to this screen always reloads the invitations from
		// one source or the other.
		if(CommonUtil.isNetworkAvailable(getApplication())==false)
		{
			try
			{
				inviteFromCache(); 
			} 
			catch (Exception e)
			{
			    e.printStackTrace();
			}	
		}
		else
		{
			showInvite();
		}
	}
	
	/**
	 * 从缓存加载
	 */
	public void inviteFromCache()
	{
		// If the entry has expired or was never written this is null; Gson then yields a null
		// result, both parse attempts throw, and only a stack trace is printed.
		String resultString=aCache.getAsString("cache.groupinvite");
		Gson gson = new Gson(); 
		try
		{
				// The reply is first read with a string payload; when its data is a JSON array
				// Gson throws here and control moves to the list parse in the catch block.
				APIResult<String> result=gson.fromJson(resultString, new TypeToken<APIResult<String>>(){}.getType());
    			
    			// A success with a string payload sends nothing, so the screen stays unchanged.
    			if(!result.getState().equals("success"))
    			{
    				// The exact "没有邀请信息" message takes the empty-state path (what 2), which also
    				// changes the background; any other failure message is only alerted.
    				if(result.getMsg().equals("没有邀请信息"))
    				{
    					Message msg = new Message();
                        msg.what = 2;
                        msg.obj = result.getMsg();
                        handler.sendMessage(msg);
    				}
    				else
    				{
    					Message msg = new Message();
                        msg.what = 0;
                        msg.obj = result.getMsg();
                        handler.sendMessage(msg);
    				}
    			}
	     }
    	 catch(Exception e)
    	 {
    		 try
    		 {
    			 APIResult<List<InviteInfoBean>> result=gson.fromJson(resultString, new TypeToken<APIResult<List<InviteInfoBean>>>(){}.getType());
    				
 				if(result.getState().equals("success"))
 				 {	
 					Message msg = new Message();
                    msg.what = 1;
                    msg.obj=result.getMsg();
                    handler.sendMessage(msg);
 				 }
    		 }
    		 catch(Exception ex)
	    	 {
	    		ex.printStackTrace();
	    	 }
    	 } 
	}   
	
	private void showInvite()
	{
	    // Drops the first two characters of the stored phone, so "ab123" becomes "123", which is
	    // then inserted unquoted as a JSON number.
	    String Phone=login.GetPhone().substring(2);
	    final String params="{\"Phone\":"+Phone+"}";
		new Thread(new Runnable()
		{	
			@Override
			public void run()
			{
				SSLContext sslContext = null;
				myX509TrustManager xtm = new myX509TrustManager();
				try 
        	    {
        	    	sslContext = SSLContext.getInstance("SSL");
        	        X509TrustManager[] xtmArray = new X509TrustManager[] {xtm};
        	        sslContext.init(null,xtmArray,new java.security.SecureRandom());
        	    }
        	    catch (GeneralSecurityException e) 
        	    {
        	        e.printStackTrace();
        	    }
				SSLSocketFactory sf = sslContext.getSocketFactory();
		        String url="https://203.0.113.10/app_api/Inviter/GetAllGroupList";
				String resultString=HttpUtilsSimple.executeHttpPostJSONSSL(url, params, sf);
				// A null or empty reply is treated as a network failure and is not cached, so an
				// earlier cached copy survives.
				if(resultString!=null&&!resultString.equals(""))
				{
					 // Caches the raw text before parsing, so failure replies are cached too and
					 // are replayed the same way offline.
					 saveDataToCache("cache.groupinvite", resultString);
					 Gson gson = new Gson(); 
					 try
					 {
						 APIResult<String> result=gson.fromJson(resultString, new TypeToken<APIResult<String>>(){}.getType());
						 
		    			if(!result.getState().equals("success"))
		    			{
		    				if(result.getMsg().equals("没有邀请信息"))
		    				{
		    					Message msg = new Message();
			                    msg.what = 2;
			                    msg.obj = result.getMsg();
			                    handler.sendMessage(msg);
		    				}
		    				else
		    				{
		    					Message msg = new Message();
			                    msg.what = 0;
			                    msg.obj = result.getMsg();
			                    handler.sendMessage(msg);
		    				}
		    			}
	        	     }
					 catch(Exception e)
					 {
						 try
						 {
							 APIResult<List<InviteInfoBean>> result=gson.fromJson(resultString, new TypeToken<APIResult<List<InviteInfoBean>>>(){}.getType());
							 
							 if(result.getState().equals("success"))
							 {	
							    Message msg = new Message();
		                        msg.what = 1;
		                        msg.obj=result.getMsg();
		                        handler.sendMessage(msg);
							 }
						 }	
						 catch(Exception ex)
						 {
							 ex.printStackTrace();
						 } 	
					 }
					 
				}
				else
				{
					Message msg = new Message();
                    msg.what = 2;
                    msg.obj = getString(R.string.network_error);
                    handler.sendMessage(msg);
				}
			}
		}
		).start();
	}
	
	private void saveDataToCache(String cacheKey,String resultString)
    {
	    // The third argument is the lifetime in seconds: 21600 s is six hours, after which the
	    // offline path finds nothing.
	    aCache.put(cacheKey,resultString, 21600);
    }
	
	Handler handler = new Handler()
	{
		@Override
		public void dispatchMessage(android.os.Message msg) 
		{ 
			// The default dispatch only calls the empty handleMessage, so all the real handling is
			// the switch below.
			super.dispatchMessage(msg); 
			
			switch (msg.what) 
            {
                case 0:
                	GlobalMethod.alertMsg(GroupInviteActivity.this, (String)msg.obj);
                	break;
                	
                case 1:
                	// Replaces iList, the list that onItemClick indexes into, before a new adapter
                	// is built on it.
                	iList=(List<InviteInfoBean>)msg.obj;
        			// Pull-to-refresh is only wired up once data has arrived, so an empty or
        			// failed first load has no refresh gesture.
        			showListView();
        			iAdapter = new GroupInviteAdaper(getApplication(),iList);
            		mListView.setAdapter(iAdapter);
            		iAdapter.notifyDataSetChanged();	
            		break;
            		
                case 2:
                	GlobalMethod.alertMsg(GroupInviteActivity.this, (String)msg.obj);
                	// Also reached for network failures from showInvite, which likewise send what
                	// 2.
                	invite_bg.setBackgroundResource(R.drawable.freebg);
            		break;
                case 3:
                	finish();
            		break;
                	
                default: 
            		break;
             }
		};
	};
	
	@OnClick(R.id.invite_back)
	public void intviteBackClick(View v)
	{
		finish();
	}
	
	private void showListView() 
	{
        mListView.setPullRefreshEnable(true);
        mListView.setPullLoadEnable(false);
        mListView.setAutoLoadEnable(false);
        mListView.setXListViewListener(this);
        // Shows the current time as the last-refresh label.
        mListView.setRefreshTime(getTime());
    }
	
	private String getTime()
    {
        // Formats as month-day hour:minute, for example "03-14 09:05".
        return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date());
    }
	
    @Override
    public void onRefresh()
    {
        // After the 2500 ms delay the request is started and the spinner stops straight away,
        // without waiting for the reply; the new data arrives later through message 1.
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
            	showInvite();
                onLoad();
            }
        }, 2500); // 设置下拉刷新时间为2500毫秒
    }

    private void onLoad() 
    {
        mListView.stopRefresh();
        mListView.stopLoadMore();
        mListView.setRefreshTime(getTime());
    }

    @Override
    public void onLoadMore()
    {
    	
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id)
	{
		try
		{
			// XListView positions include its header row, so position 1 is iList index 0; a tap on
			// the header gives -1 and the exception is caught below.
			InviteInfoBean bean=iList.get(position-1);
			final int GID=bean.getGID();
			final long phone=bean.getPhone();
			
			// Both requests run on separate threads with no ordering, so the join result and the
			// read result can arrive in either order.
			JoinGroup(GID);
			
			ReadInviteInfo(GID,phone);	
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * 加入群组
	 * 
	 * @param GID
	 */
	private void JoinGroup(final int GID)
	{
	    final int UID=login.GetUid();
	    final String UserName=login.GetName();
	    // The user name is written with Gson so it is quoted and escaped; GID and UID go in as
	    // bare numbers, for example GID 5, UID 12 and name Ann give
	    // {"GID":5,"UID":12,"UserName":"Ann"}.
	    final String params="{\"GID\":"+GID+",\"UID\":"+UID+",\"UserName\":"+new Gson().toJson(UserName)+"}";
		new Thread(new Runnable()
		{	
			@Override
			public void run()
			{
				SSLContext sslContext = null;
				myX509TrustManager xtm = new myX509TrustManager();
				try 
        	    {
        	    	sslContext = SSLContext.getInstance("SSL");
        	        X509TrustManager[] xtmArray = new X509TrustManager[] {xtm};
        	        sslContext.init(null,xtmArray,new java.security.SecureRandom());
        	    }
        	    catch (GeneralSecurityException e) 
        	    {
        	        e.printStackTrace();
        	    }
				SSLSocketFactory sf = sslContext.getSocketFactory();
		        String url="https://203.0.113.10/app_api/GroupMember/JoinGroup";
				String resultString=HttpUtilsSimple.executeHttpPostJSONSSL(url, params, sf);
				if(resultString!=null&&!resultString.equals(""))
				{
					 Gson gson = new Gson(); 
					 try
					 {
						 APIResult<String> result=gson.fromJson(resultString, new TypeToken<APIResult<String>>(){}.getType());
						 
						 // Both outcomes use what 0, so success and failure appear only as an
						 // alert and the screen stays open.
						 if(result.getState().equals("success"))
						 {	
						    Message msg = new Message();
	                        msg.what = 0;
	                        msg.obj="加入成功";
	                        handler.sendMessage(msg);
						 }
						 else
						 {
							 Message msg = new Message();
		                     msg.what = 0;
		                     msg.obj=result.getMsg();
		                     handler.sendMessage(msg);
						 }
					 }	
					 catch(Exception ex)
					 {
						 ex.printStackTrace();
					 } 
				}
				else
				{
					Message msg = new Message();
                    msg.what = 0;
                    msg.obj = getString(R.string.network_error);
                    handler.sendMessage(msg);
				}
			}
		}
		).start();
	}
	
	private void ReadInviteInfo(final int GID,final long phone)
	{
	    // Identifies the invitation by group and inviter phone, both as bare JSON numbers.
	    final String params="{\"GID\":"+GID+",\"Phone\":"+phone+"}";
		new Thread(new Runnable()
		{	
			@Override
			public void run()
			{
				SSLContext sslContext = null;
				myX509TrustManager xtm = new myX509TrustManager();
				try 
        	    {
        	    	sslContext = SSLContext.getInstance("SSL");
        	        X509TrustManager[] xtmArray = new X509TrustManager[] {xtm};
        	        sslContext.init(null,xtmArray,new java.security.SecureRandom());
        	    }
        	    catch (GeneralSecurityException e) 
        	    {
        	        e.printStackTrace();
        	    }
				SSLSocketFactory sf = sslContext.getSocketFactory();
		        String url="https://203.0.113.10/app_api/Inviter/ReadInfo";
				String resultString=HttpUtilsSimple.executeHttpPostJSONSSL(url, params, sf);
				if(resultString!=null&&!resultString.equals(""))
				{
					 Gson gson = new Gson(); 
					 try
					 {
						 APIResult<String> result=gson.fromJson(resultString, new TypeToken<APIResult<String>>(){}.getType());
						 
						 // Both branches send the same delayed message, so any parseable reply
						 // closes the screen 3000 ms later, which leaves the join alert visible
						 // for that time.
						 if(result.getMsg().equals("success"))
						 {	
						    Message msg = new Message();
	                        msg.what = 3;
	                        handler.sendMessageDelayed(msg, 3000);
						 }
						 else
						 {
							 Message msg = new Message();
		                     msg.what = 3;
		                     handler.sendMessageDelayed(msg, 3000);
						 }
					 }	
					 catch(Exception ex)
					 {
						 ex.printStackTrace();
					 } 
				}
				else
				{
					// A failed read request only shows an alert, so the screen does not close in
					// this case.
					Message msg = new Message();
                    msg.what = 0;
                    msg.obj = getString(R.string.network_error);
                    handler.sendMessage(msg);
				}
			}
		}
		).start();
	}
}
