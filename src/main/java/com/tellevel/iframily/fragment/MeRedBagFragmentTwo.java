/*
 * Shows the user's red-bag list and decides what tapping a bag does. Every resume and every
 * pull-to-refresh calls showRedbag, which starts two background HTTPS requests: one fetches the
 * bag list and the other fetches how many bags have been used. Both report back only through
 * mHandler messages, so views and fields are updated on the main thread. Message 1 builds the
 * adapter and starts an icon-loading thread, which posts 2 to redraw the list. Message 6 stores
 * the used count that onItemClick checks before opening payment. Successful raw responses are also
 * written to ACache, and the two cache readers replay them through the same messages.
 */
package com.tellevel.iframily.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.tellevel.iframily.R;
import com.tellevel.iframily.activity.BrowserActivity;
import com.tellevel.iframily.activity.PayActivity;
import com.tellevel.iframily.adapter.UserRedAdapter;
import com.tellevel.iframily.bean.APIResult;
import com.tellevel.iframily.bean.APIUserRedList;
import com.tellevel.iframily.bean.RedBagUseBean;
import com.tellevel.iframily.bean.RedBagUseCountBean;
import com.tellevel.iframily.bean.UserRed;
import com.tellevel.iframily.helper.LoginHelper;
import com.tellevel.iframily.helper.PictureUtil;
import com.tellevel.iframily.helper.myX509TrustManager;
import com.tellevel.iframily.util.GlobalMethod;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtilsSimple;
import com.lidroid.xutils.cache.ACache;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.markmao.pulltorefresh.widget.XListView;

import java.security.GeneralSecurityException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

public class MeRedBagFragmentTwo extends Fragment implements XListView.IXListViewListener,AdapterView.OnItemClickListener{
	
	/**
	 * Assigned with findViewById in onCreateView; no injection call runs on this fragment.
	 */
	@ViewInject(R.id.meredbag_lv)XListView mListView;
	RelativeLayout meredbag_bg;
	UserRedAdapter redadapter;
	private List<UserRed> redlist;
	LoginHelper login;
	Intent intent;
	public static final String path_cache = "/iframily_pictures";
	private ACache aCache;
	/**
	 * Count returned by the history request. -1 means the count is not known yet or the request
	 * failed, and onItemClick then refuses paid bags.
	 */
	private int UseRedCount = -1;
	private RedBagUseCountBean UseRedBagRecord;
	
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
			// Only binds views and helpers here; the list itself is configured later in
			// showListView, when the first data arrives.
			View rootView = inflater.inflate(R.layout.me_redbag2_fgtwo, container, false);
			mListView = (XListView) rootView.findViewById(R.id.meredbag_lv);
			meredbag_bg = (RelativeLayout) rootView.findViewById(R.id.meredbag_bg);
			
			login = new LoginHelper(getActivity());
			
 			mListView.setOnItemClickListener(this);
 			
	 		// Must exist before onResume, because the save methods called from showRedbag's
	 		// threads write through it.
	 		aCache = ACache.get(getActivity());
	 		
			return rootView;
	}
	
	/**
	 * 加载初始化view
	 */
	private void showListView() {
		mListView.setPullRefreshEnable(true);
		mListView.setPullLoadEnable(false);
		mListView.setAutoLoadEnable(false);
		mListView.setXListViewListener(this);
		mListView.setRefreshTime(getTime());
	}
	
	/**
	 * Reads the cached list JSON and, when its state is "success", posts message 1 exactly as a
	 * fresh reply would. A missing entry makes Gson return null, and the resulting exception is
	 * caught and printed.
	 */
	private void getRedInfoFromCache() {
		String resultString = aCache.getAsString("cache.redinfolist");
		Gson gson = new Gson();
		APIUserRedList result = null;
		try
		{
			result = gson.fromJson(resultString, new TypeToken<APIUserRedList>(){}.getType());
			if(result.getState().equals("success"))
			{
				Message msg = new Message();
				msg.what = 1;
				msg.obj = result.getMsg();
				mHandler.sendMessage(msg);
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	/**
	 * Same replay pattern for the used count; it also sets UseRedBagRecord directly before posting
	 * message 6.
	 */
	private void getRedCountCache() {
		String resultString = aCache.getAsString("cache.redcount");
		Gson gson = new Gson();
		
		RedBagUseBean result = null;
		try
		{
			result = gson.fromJson(resultString, new TypeToken<RedBagUseBean>(){}.getType());
			if(result.getState().equals("success"))
			{
				UseRedBagRecord = result.getMsg();
				Message msg = new Message();
				msg.what=6;
				msg.obj = UseRedBagRecord;
				mHandler.sendMessage(msg);
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	@SuppressLint("SimpleDateFormat")
	private String getTime() {
		// Produces text such as "03-07 14:05", which is shown as the list's last refresh time.
		return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA)
				.format(new Date());
	}

	//刷新事件
	@Override
	public void onRefresh() {
		// Runs on the main thread after 2500 ms. onLoad closes the refresh header as soon as the
		// two request threads have started, not when their replies arrive.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				showRedbag();
				onLoad();
			}

		}, 2500);
	}

	@Override
	public void onLoadMore() {
		
	}
	
	@Override
	public void onResume() {
		super.onResume();		
		// Fetches both the list and the count again each time the fragment resumes, so returning
		// from the browser or payment screen reloads them.
		showRedbag();
	}
	
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(getTime());
	}
	
	private void saveRedInfoToCache(String resultString) {
		// The entry expires after 172800 seconds (two days); after that the cache readers find
		// nothing.
		aCache.put("cache.redinfolist", resultString, 172800);
	}
	
	private void saveRedCountToCache(String resultString) {
		aCache.put("cache.redcount", resultString, 172800);
	}
	
	@SuppressLint("HandlerLeak") Handler mHandler = new Handler()
	{
		@Override
		public void dispatchMessage(Message msg)
		{
			super.dispatchMessage(msg);
			
			// Replies can arrive after the fragment is detached; the isAdded check stops
			// getActivity and view calls from running then.
			if(MeRedBagFragmentTwo.this.isAdded()) {
				switch(msg.what)
				{
					case 0:
						GlobalMethod.alertMsg(getActivity(), (String)msg.obj);
						break;
					case 1:
						// Pull-to-refresh is enabled only once data exists, and each reload
						// replaces the list and adapter as a whole.
						showListView();
						redlist = (List<UserRed>)msg.obj;
						redadapter = new UserRedAdapter(getActivity(),redlist);
						mListView.setAdapter(redadapter);
						redadapter.notifyDataSetChanged();
						// Icons are fetched off the main thread and stored on each bean. Message 2
						// redraws once after all of them are loaded; an exception on any icon ends
						// the loop and skips that redraw.
						new Thread()
						{
							@Override
							public void run()
							{
								try
								{
									for(UserRed bean : redlist)
									{
										Bitmap bm = PictureUtil.getImageBitmap(bean.getRedIcon(), path_cache);
										bean.setBm(bm);
									}
									Message msg = mHandler.obtainMessage();
									msg.what = 2;
									msg.sendToTarget();
								}
								catch(Exception e)
								{
									e.printStackTrace();
								}
							}
						}.start();
						break;
					case 2:
						redadapter.notifyDataSetChanged();
						break;
					case 3:
						GlobalMethod.alertMsg(getActivity(), (String)msg.obj);
						// Reached only for the server's specific no-red-bag message. It shows the
						// message and switches the list background to freebg.
						meredbag_bg.setBackgroundResource(R.drawable.freebg);
						break;
					case 5:
						// A failed count request resets the count to -1, so paid bags stay blocked
						// in onItemClick.
						UseRedCount = -1;
						break;
					case 6:
						UseRedBagRecord = (RedBagUseCountBean)msg.obj;
						UseRedCount = UseRedBagRecord.getCount();
						break;
					default:
						break;
				}
			}
		}
	};
	
	private void showRedbag() {		
		// Drops the first two characters of the stored phone and inserts the rest unquoted, so the
		// body holds a JSON number: "xx13912345678" gives {"UserPhone":13912345678}.
		final String UserPhone = login.GetPhone().substring(2);
		final String params = "{\"UserPhone\":"+UserPhone+"}";
		new Thread(new Runnable()
		{
			@Override
	        public void run()
	        {	    		
	    		// The socket factory comes from an SSL context whose only trust manager is
	    		// myX509TrustManager; the POST below uses it.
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
					
				String resultString = HttpUtilsSimple.executeHttpPostJSONSSL("https://203.0.113.1/app_api/User/GetUserRedInfo", params,sf);				
	
				if(resultString!=null&&!resultString.equals("")) {
					Gson gson = new Gson();
					try {
						LogUtils.v(" 显示红包信息:" + resultString);
						// Parses in two stages. Error replies carry a string msg and parse here,
						// while a success reply whose msg is a list makes this parse throw, so the
						// catch re-parses it as APIUserRedList. A "success" reply that does parse
						// here posts nothing.
						APIResult<String> result = gson.fromJson(resultString, new TypeToken<APIResult<String>>(){}.getType());						
						if(!result.getState().equals("success"))
						{
							if(result.getMsg().equals("该用户没有红包信息"))
							{
								Message msg = new Message();
								msg.what = 3;
								msg.obj = result.getMsg();
								mHandler.sendMessage(msg);
							}
							else
							{
								Message msg = new Message();
								msg.what = 0;
								msg.obj = result.getMsg();
								mHandler.sendMessage(msg);
							}								
						}						
					}catch(Exception e) {
						try {
							APIUserRedList result = gson.fromJson(resultString, new TypeToken<APIUserRedList>(){}.getType());
							if(result.getState().equals("success")) {
								// The raw JSON is cached before message 1 is posted, so
								// getRedInfoFromCache can replay the same content.
								saveRedInfoToCache(resultString);
								Message msg = new Message();
								msg.what = 1;
								msg.obj = result.getMsg();
								mHandler.sendMessage(msg);
							}
						}catch(Exception ex) {
							ex.printStackTrace();
						}
					}						
				}
				else{
					// A null or empty reply is reported as a network failure through message 0.
					Message msg = new Message();
					msg.what = 0;
					msg.obj = "网络连接失败，请重试！";
					mHandler.sendMessage(msg);
				}
			}
		}).start();
		
		//////获取用户红包使用记录次数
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
					
				String resultString = HttpUtilsSimple.executeHttpPostJSONSSL("https://203.0.113.1/app_api/User/GetRedHistory", params,sf);				
	
				if(resultString!=null&&!resultString.equals("")) {
					Gson gson = new Gson();
					try {
						LogUtils.v(" 显示红包使用信息:" + resultString);
						// Uses the same two-stage parse as the list request. A failure state posts
						// message 5; the handler ignores its text and only resets the count.
						APIResult<String> result = gson.fromJson(resultString, new TypeToken<APIResult<String>>(){}.getType());						
						if(!result.getState().equals("success"))
						{							
							Message msg = new Message();
							msg.what = 5;
							msg.obj = "获取红包使用次数失败";
							mHandler.sendMessage(msg);
						}						
					}catch(Exception e) {
						try {
							RedBagUseBean result = gson.fromJson(resultString, new TypeToken<RedBagUseBean>(){}.getType());
							if(result.getState().equals("success")) {
								
								saveRedCountToCache(resultString);
								
								// Set here on the worker thread and set again by message 6 on the
								// main thread.
								UseRedBagRecord = result.getMsg();
								Message msg = new Message();
								msg.what = 6;
								msg.obj = UseRedBagRecord;
								mHandler.sendMessage(msg);
							}
						}catch(Exception ex) {
							ex.printStackTrace();
						}
					}						
				}
				else{
					Message msg = new Message();
					msg.what = 5;
					msg.obj = "网络连接失败，请重试！";
					mHandler.sendMessage(msg);
				}
			}
		}).start();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			// Row 0 of XListView is its pull-refresh header, so tapping row p reads redlist[p-1].
			// A header tap asks for index -1, and the exception is caught below.
			UserRed redbean = redlist.get((position-1));
			int RedShow = redbean.getRedShow();//红包的显示
			// RedEffectTime holds seconds, multiplied by 1000 into milliseconds. diff > 0 means
			// the expiry is still ahead: 1,700,000,000 s becomes 1,700,000,000,000 ms, compared
			// with the current time.
			Long time = redbean.getRedEffectTime();
			Date date1 = new Date();
			Date date2 = new Date(time * 1000);
			long diff = date2.getTime()-date1.getTime();
			new SimpleDateFormat("yyyy年MM月dd日").format(new Date(time * 1000));
			// RedShow 0 opens the bag's link in the browser, and 1 sends the bag to PayActivity;
			// any other value does nothing.
			switch(RedShow){
			case 0:
				//RedType为-1表示红包已使用
				if(redbean.getRedType()!=-1){
					if(diff>0){
						intent = new Intent(getActivity(),BrowserActivity.class);
						String url = redbean.getRedLink();
						// The stored link is passed through login.getRedURL before it is handed to
						// BrowserActivity.
						String redURL = login.getRedURL(url);
						String RedName = redbean.getRedName();
						intent.putExtra("title", RedName);
						intent.putExtra("url", redURL);
						startActivity(intent);
					}else{
						GlobalMethod.alertMsg(getActivity(), "亲~红包有效期时间已截止，不能再使用了~");
					}
					
				}else{
					GlobalMethod.alertMsg(getActivity(), "亲~此红包已经使用过了，不能再使用~");
				}
				break;
			case 1:
				if(redbean.getRedType()!=-1){
					if(diff>0){
						// Only a known count below 3 opens payment. A count of 2 opens
						// PayActivity, 3 shows the monthly-limit alert, and -1 shows the network
						// alert.
						if(UseRedCount != -1 && UseRedCount<3)
						{
								intent = new Intent(getActivity(),PayActivity.class);	
								// Both the ID and the price are passed as strings in the extras.
								intent.putExtra("BagID", String.valueOf(redbean.getID()));					
								intent.putExtra("Price",String.valueOf(redbean.getPrice()));
							
								startActivity(intent);						
						}
						else if(UseRedCount>=3)
						{
							GlobalMethod.alertMsg(getActivity(), "亲~红包一个月最多可使用3个");
						}
						else if(UseRedCount == -1)
						{
							GlobalMethod.alertMsg(getActivity(), "网络异常。。。");
						}						
					}else{
						GlobalMethod.alertMsg(getActivity(), "亲~红包有效期时间已截止，不能再使用了~");
					}
				}else{
					if(redbean.getRedType()==-1)
					GlobalMethod.alertMsg(getActivity(), "亲~此红包已经使用过了，不能再使用~");
				}					
				break;
			default:
				break;				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
}
