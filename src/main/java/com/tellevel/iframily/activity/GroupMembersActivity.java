/*
 * Shows one buying group by fetching product info, the member list and the team score for the
 * group and product ids passed in the launching intent. Each fetch runs on its own worker thread,
 * stores the raw JSON reply in ACache, parses it and sends the result to the shared handler. The
 * message's what code picks the view update, so every view change happens on the main thread. When
 * the network is down, onCreate parses the cached replies with the same logic instead. Member
 * photos and the product image are then downloaded in further threads, and the buttons close the
 * screen, open a group popup or open the product page in BrowserActivity.
 */
package com.tellevel.iframily.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tellevel.iframily.R;
import com.tellevel.iframily.adapter.GroupMembersAdapter;
import com.tellevel.iframily.bean.APIResult;
import com.tellevel.iframily.bean.GroupMemberBean;
import com.tellevel.iframily.bean.PolicyPriceBean;
import com.tellevel.iframily.bean.Product;
import com.tellevel.iframily.helper.LoginHelper;
import com.tellevel.iframily.helper.MySSLSocketFactory;
import com.tellevel.iframily.helper.PictureUtil;
import com.tellevel.iframily.helper.myX509TrustManager;
import com.tellevel.iframily.widget.AppMsg;
import com.tellevel.iframily.widget.GroupPopWindow;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.HttpUtilsSimple;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.cache.ACache;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.AppManager;
import com.lidroid.xutils.util.CommonUtil;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

@ContentView(R.layout.group_members)
public class GroupMembersActivity extends Activity {

	@ViewInject(R.id.lv_group_members)
	ListView lv_members;
	@ViewInject(R.id.group_members_productimg)
	ImageView productimg;
	@ViewInject(R.id.group_members_insert)
	RelativeLayout members_insert;
	@ViewInject(R.id.group_members_buyattend)
	TextView attend;
	@ViewInject(R.id.group_members_account)
	TextView account;
	@ViewInject(R.id.group_members_yhprice)
	TextView yhprice;
	@ViewInject(R.id.group_members_pname)
	TextView productname;
	
	/**
	 * Read from the intent by initParamater, 0 when the extra is absent, and sent as-is inside
	 * request bodies.
	 */
	int GID;
	int PID;
	
	ACache aCache;
	/**
	 * Set only by handler case 2; productLink, productName and the product image thread all depend
	 * on it.
	 */
	private Product pbean;
	/**
	 * Shared with the adapter: photo threads write bitmaps into these beans and then ask the
	 * handler to redraw.
	 */
	private List<GroupMemberBean> mList;
	private GroupMembersAdapter mAdapter;
	double qytprice;
	String productName;
	String imageURLs;
	String productLink;
	String totalScore;
	/**
	 * Folder handed to PictureUtil for both member photos and the product image.
	 */
	public static final String path_cache = "/iframily_pictures";
	
	/**
	 * Worker threads only send messages here. Case 0 shows msg.obj as an info notice, 1 redraws
	 * the member list, 2 fills the product views, 3 installs a member list and 5 shows the team
	 * score. The handler is created with the activity on the main thread, so dispatchMessage runs
	 * there.
	 */
	Handler handler= new Handler()
	{
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case 0:
				AppMsg appMsg = AppMsg.makeText(GroupMembersActivity.this,(CharSequence)msg.obj, AppMsg.STYLE_INFO);
				appMsg.setAnimation(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
				appMsg.setDuration(2500);
				appMsg.show();
				break;
			case 1:
				// Only sent by photo threads that case 3 starts after creating mAdapter, so
				// mAdapter is set whenever this runs.
				mAdapter.notifyDataSetChanged();
				break;
			case 2:
				pbean = (Product)msg.obj;
				imageURLs = pbean.getProductImgs();
				productName = pbean.getProductName();
				attend.setText("立即参与");
				// The participant count comes from the gmAccount intent extra, not from the server
				// reply, and shows 0 when that extra is missing.
				account.setText("已参与人数："+getIntent().getIntExtra("gmAccount", 0));
				productLink = pbean.getProductLink();
				productname.setText(productName+":编号"+GID);
				// Called only after pbean is assigned above, because the download thread reads
				// pbean.getProductImg().
				productImgage();
				break;
			case 3:
				mList = (List<GroupMemberBean>)msg.obj;
				// Each list that arrives gets a fresh adapter, replacing any earlier one.
				mAdapter = new GroupMembersAdapter(getApplication(), mList);
				lv_members.setAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();
				// Starts one download thread per member. With 10 members, 10 downloads run at once
				// and each success sends one what=1, so the list redraws up to 10 times as photos
				// arrive. A failed photo only prints a stack trace and leaves that bean without a
				// bitmap.
				for (final GroupMemberBean bean : mList) {
					new Thread(new Runnable()
					{
						public void run()
						{
							try {
								Bitmap bm = PictureUtil.getImageBitmap(bean.getUserPhoto(),path_cache);
								bean.setBm(bm);
								Message msg = new Message();
								msg.what = 1;
								handler.sendMessage(msg);
							}catch(Exception e)
							{
								e.printStackTrace();
							}
						}
					}).start();
				}
				break;
			case 4:
				PolicyPriceBean priceBean = (PolicyPriceBean)msg.obj;
				qytprice = priceBean.getPrice();
				break;
			case 5:
				String totalScore = (String)msg.obj;
				try{
					yhprice.setText("团队总得分："+totalScore);
				} catch(Exception e){
					e.printStackTrace();
				}
				
			default:
				break;
			}
		}

		// Downloads the product image off the main thread; it is started only from case 2, so
		// pbean is non-null when the thread reads it.
		private void productImgage()
		{
			new Thread(new Runnable()
			{
				public void run()
				{
					try {
						final Bitmap bm = PictureUtil.getImageBitmap(pbean.getProductImg(),path_cache);
						// views may only be touched on the UI thread
						productimg.post(new Runnable()
						{
							public void run()
							{
								productimg.setImageBitmap(bm);
							}
						});
					}catch(Exception e)
					{
						e.printStackTrace();
					}
				}
			}).start();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		AppManager.getAppManager().addActivity(this);
		
		// Must run before any view field is used; it also wires the @OnClick methods below.
		ViewUtils.inject(this);
		
		aCache = ACache.get(getApplication());
		
		// Every request body uses GID or PID, so the ids must be read before any fetch starts.
		initParamater();
		
		// When offline, the error notice is queued first and the cached replies are then parsed
		// synchronously. Their messages queue behind the notice, so the views fill just after
		// onCreate returns.
		if(!CommonUtil.isNetworkAvailable(getApplication()))
		{
			Message msg = new Message();
			msg.what = 0;
			msg.obj = getString(R.string.network_error);
			handler.sendMessage(msg);
			
			try
			{
				productFromCache();
				groupMembersFromCache();
				getScoreFromCache();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			// When online, three independent threads run. Their replies may arrive in any order,
			// which works because each handler case updates its own views.
			productImgName();
			showGroupMembers();
			getScore();
		}
	}	
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@OnClick({R.id.group_members_back})
	public void memberBackClick(View v)
	{
		finish();
	}
	
	@OnClick({R.id.group_members_insert})
	public void insertOnclick(View v)
	{
		// Position of the group in the launching screen, or -1 when absent; it is passed through
		// to GroupPopWindow unchanged.
		int gListPos = getIntent().getIntExtra("position", -1);
		GroupPopWindow dialog = new GroupPopWindow(GroupMembersActivity.this, findViewById(R.id.group_members_insert), GID, gListPos);
		dialog.showShareDialog();
	}
	
	@OnClick({R.id.group_members_buy})
	public void buyOnclick(View v)
	{
		try
		{
			LoginHelper login = new LoginHelper(getApplication());
			Intent intent = new Intent(getApplication(), BrowserActivity.class);
			// productLink is set only by handler case 2, so a click before the product reply is
			// handled builds the URL from a null link. Any exception here is only printed.
			String url = login.getRedURL(productLink) + "&supergroup_gid=" + GID;
			intent.putExtra("url", url);
			intent.putExtra("title", productName);
			startActivity(intent);
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Posts the group id, caches the raw reply under cache.totalscore and, on a success state,
	 * sends msg as what=5.
	 */
	private void getScore()
	{
		// Builds the JSON body by concatenation; for example, GID 42 gives {"GID":42}.
		String params = "{\"GID\":"+GID+"}";
		if(CommonUtil.isNetworkAvailable(getApplication()))
		{
			new Thread(new Runnable()
			{
				public void run()
				{
					SSLContext sslContext = null;
					myX509TrustManager xtm = new myX509TrustManager();
					try {
						sslContext = SSLContext.getInstance("SSL");
						X509TrustManager[] xtmArray = new X509TrustManager[] {xtm};
					     	
					    sslContext.init(null, xtmArray, new SecureRandom());   
					     
					} catch (GeneralSecurityException e) {
						e.printStackTrace();
					} 
					// The socket factory of the SSLContext built around myX509TrustManager is what
					// HttpUtilsSimple uses for this request.
					SSLSocketFactory sf = sslContext.getSocketFactory();
					String resultStringService = HttpUtilsSimple.executeHttpPostJSONSSL("https://203.0.113.10/app_api/Group/GetScoreByID", params, sf);
					 
					saveDataToCache("cache.totalscore",resultStringService);
					
					Gson gson = new Gson();
					
					try
					{
						// Here msg is plain text, so one parse is enough; a non-success reply is
						// dropped without a notice.
						APIResult<String> result = gson.fromJson(resultStringService, new TypeToken<APIResult<String>>(){}.getType());
						if(result.getState().equals("success"))
						{
							Message msg = new Message();
							msg.what = 5;
							msg.obj = result.getMsg();
							handler.sendMessage(msg);
						}
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
			}).start();
		}
	}
	
	/**
	 * Runs the same parse as getScore on the cached reply. If nothing usable is cached, the
	 * exception is printed and the score view stays empty.
	 */
	private void getScoreFromCache()
	{
		String resultStringService = aCache.getAsString("cache.totalscore");
		
		Gson gson = new Gson();
		
		try
		{
			APIResult<String> result = gson.fromJson(resultStringService, new TypeToken<APIResult<String>>(){}.getType());
			if(result.getState().equals("success"))
			{
				Message msg = new Message();
				msg.what = 5; 
				msg.obj = result.getMsg();
				handler.sendMessage(msg);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	private void getPolicyPrice()
	{
		try
		{
			KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
			try
			{
				trustStore.load(null, null);
			}
			catch(NoSuchAlgorithmException e1)
			{
				e1.printStackTrace();
			}
			catch(CertificateException e)
			{
				e.printStackTrace();
			}
			catch(IOException e)
			{
				e.printStackTrace();
			}
		    
		    try {
		    	org.apache.http.conn.ssl.SSLSocketFactory sf = new MySSLSocketFactory(trustStore);
		    	HttpUtils httpUtils = new HttpUtils();
		    	httpUtils.configSSLSocketFactory(sf);
		    	httpUtils.send(HttpRequest.HttpMethod.GET,"https://203.0.113.10/app_api/Group/GetPolicyPrice?PID="+PID+"&GID="+GID,new RequestCallBack()
				{
					@Override
					public void onFailure(HttpException error, String msg) 
					{
						Message msg2 = new Message();
						msg2.what = 0;
						msg2.obj = getString(R.string.network_error);
						handler.sendMessage(msg2);
					}

					@Override
					public void onSuccess(ResponseInfo responseInfo)
					{
						String resultString =(String) responseInfo.result;
						
						Gson gson = new Gson();
						
						try
						{
							APIResult<String> result = gson.fromJson(resultString, new TypeToken<APIResult<String>>(){}.getType());
							if(!result.getState().equals("success"))
							{
								Message msg = new Message();
								msg.what = 0;
								msg.obj = result.getMsg();
								handler.sendMessage(msg);
							}
						}
						catch(Exception e)
						{
							try
							{
								APIResult<PolicyPriceBean> result = gson.fromJson(resultString, new TypeToken<APIResult<PolicyPriceBean>>(){}.getType());
								if(result.getState().equals("success"))
								{
									Message msg = new Message();
									msg.what = 4;
									msg.obj = result.getMsg();
									handler.sendMessage(msg);
								}
							}
							catch(Exception e1)
							{
								e1.printStackTrace();
							}
						}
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
	
	//加载商品名称和商品图片相对路径
	private void productImgName()
	{
		// PID 7, for example, gives the body {"PID":7}.
		String params = "{\"PID\":"+PID+"}";
		if(!CommonUtil.isNetworkAvailable(getApplication()))
		{
			//无网情况
			Message msg = new Message();
			msg.what = 0;
			msg.obj = getString(R.string.network_error);
			handler.sendMessage(msg);
		}
		else
		{
			new Thread(new Runnable()
			{
				public void run()
				{
					String resultString = null;
					SSLContext sslContext = null;
					myX509TrustManager xtm = new myX509TrustManager();
					try {
						sslContext = SSLContext.getInstance("SSL");
						X509TrustManager[] xtmArray = new X509TrustManager[] {xtm};
					     	
					    sslContext.init(null, xtmArray, new SecureRandom());   
					     
					} catch (GeneralSecurityException e) {
						e.printStackTrace();
					} 
					SSLSocketFactory sf = sslContext.getSocketFactory();
					String resultStringService = HttpUtilsSimple.executeHttpPostJSONSSL("https://203.0.113.10/app_api/Product/GetProductInfo", params, sf);
					// A null reply leaves resultString null, so both parses below fail and only a
					// stack trace is printed.
					if(resultStringService!=null)
					{
						// Renames certain reply keys to the ASCII names colors, taocan, models and
						// country before caching and parsing, so the cached copy already carries
						// them. replaceFirst changes only the first occurrence of each of the
						// first three, while replace changes every occurrence of the fourth.
						resultString = resultStringService.replaceFirst("颜色", "colors").replaceFirst("套餐", "taocan").replaceFirst("机型", "models").replace("地区", "country");
						saveDataToCache("cache.productlist",resultString);
					}
						
					Gson gson = new Gson();
				
					try
					{
						// Two-step parse. An error reply carries text in msg, which reads as a
						// string, so a non-success state shows it via what=0. A success reply
						// carries a Product object, which cannot be read as a string, so Gson
						// throws and the catch block reparses it as APIResult<Product> and sends
						// what=2.
						APIResult<String> result = gson.fromJson(resultString, new TypeToken<APIResult<String>>(){}.getType());
						if(!result.getState().equals("success"))
						{
							Message msg = new Message();
							msg.what = 0;
							msg.obj = result.getMsg();
							handler.sendMessage(msg);
						}
					}
					catch(Exception e)
					{
						try
						{
							APIResult<Product> result = gson.fromJson(resultString, new TypeToken<APIResult<Product>>(){}.getType());
							if(result.getState().equals("success"))
							{
								Message msg = new Message();
								msg.what = 2;
								msg.obj = result.getMsg();
								handler.sendMessage(msg);
							}
						}
						catch(Exception e1)
						{
							e1.printStackTrace();
						}
					}
				}
			}).start();
		}
	}
	
	/**
	 * Offline twin of productImgName: the cached text was renamed before it was stored, so it
	 * parses into Product the same way.
	 */
	private void productFromCache()
	{
		String resultString = aCache.getAsString("cache.productlist");
		
		Gson gson = new Gson();
	
		try
		{
			APIResult<String> result = gson.fromJson(resultString, new TypeToken<APIResult<String>>(){}.getType());
			if(!result.getState().equals("success"))
			{
				Message msg = new Message();
				msg.what = 0;
				msg.obj = result.getMsg();
				handler.sendMessage(msg);
			}
		}
		catch(Exception e)
		{
			try
			{
				APIResult<Product> result = gson.fromJson(resultString, new TypeToken<APIResult<Product>>(){}.getType());
				if(result.getState().equals("success"))
				{
					Message msg = new Message();
					msg.what = 2;
					msg.obj = result.getMsg();
					handler.sendMessage(msg);
				}
			}
			catch(Exception e1)
			{
				e1.printStackTrace();
			}
		}
	}
	
	/**
	 * Follows the two-step pattern of productImgName: a success reply's msg is a JSON array, so
	 * the string parse throws and the catch block reads it as a list of GroupMemberBean.
	 */
	private void showGroupMembers()
	{
		String params = "{\"GID\":"+GID+"}";
		if(CommonUtil.isNetworkAvailable(getApplication()))
		{
			new Thread(new Runnable()
			{
				public void run()
				{
					SSLContext sslContext = null;
					myX509TrustManager xtm = new myX509TrustManager();
					try {
						sslContext = SSLContext.getInstance("SSL");
						X509TrustManager[] xtmArray = new X509TrustManager[] {xtm};
					     	
					    sslContext.init(null, xtmArray, new SecureRandom());   
					     
					} catch (GeneralSecurityException e) {
						e.printStackTrace();
					} 
					SSLSocketFactory sf = sslContext.getSocketFactory();
					String resultString = HttpUtilsSimple.executeHttpPostJSONSSL("https://203.0.113.10/app_api/GroupMember/GetGroupMembersByGid", params, sf);
					
					// The raw reply is cached before parsing, so groupMembersFromCache can later
					// repeat exactly the same parse.
					saveDataToCache("cache.membersbygid",resultString);
					
					Gson gson = new Gson();
					
					try
					{
						APIResult<String> result = gson.fromJson(resultString, new TypeToken<APIResult<String>>(){}.getType());
						// Comparing from the literal side avoids calling equals on a null state. A
						// null result still throws, and that sends control to the list parse
						// below.
						if(!"success".equals(result.getState()))
						{
							Message msg = new Message();
							msg.what = 0;
							msg.obj = result.getMsg();
							handler.sendMessage(msg);
						}
					}
					catch(Exception e)
					{
						try
						{
							APIResult<List<GroupMemberBean>> result = gson.fromJson(resultString, new TypeToken<APIResult<List<GroupMemberBean>>>(){}.getType());
							if(result.getState().equals("success"))
							{
								Message msg = new Message();
								msg.what = 3;
								msg.obj = result.getMsg();
								handler.sendMessage(msg);
							}
						}
						catch(Exception e1)
						{
							e1.printStackTrace();
						}
					}
				}
			}).start();
		}
	}
	
	/**
	 * Offline twin of showGroupMembers; it runs on the main thread from onCreate and reports
	 * through the same what codes 0 and 3.
	 */
	public void groupMembersFromCache()
	{
		String resultString = aCache.getAsString("cache.membersbygid");
		
		Gson gson = new Gson();
		
		try
		{
			APIResult<String> result = gson.fromJson(resultString, new TypeToken<APIResult<String>>(){}.getType());
			if(!"success".equals(result.getState()))
			{
				Message msg = new Message();
				msg.what = 0;
				msg.obj = result.getMsg();
				handler.sendMessage(msg);
			}
		}
		catch(Exception e)
		{
			try
			{
				APIResult<List<GroupMemberBean>> result = gson.fromJson(resultString, new TypeToken<APIResult<List<GroupMemberBean>>>(){}.getType());
				if(result.getState().equals("success"))
				{
					Message msg = new Message();
					msg.what = 3;
					msg.obj = result.getMsg();
					handler.sendMessage(msg);
				}
			}
			catch(Exception e1)
			{
				e1.printStackTrace();
			}
		}
	}
	
	/**
	 * Both ids default to 0 when the launching intent lacks them.
	 */
	private void initParamater()
	{
		GID = getIntent().getIntExtra("GID", 0);
		PID = getIntent().getIntExtra("PID", 0);
	}
	
	/**
	 * Every fetch stores its raw reply through here under a fixed key; the third argument is the
	 * lifetime in seconds, so 21600 equals 6 × 3600.
	 */
	private void saveDataToCache(String cacheKey,String resultString)
	{
		//缓存6小时
		aCache.put(cacheKey, resultString,21600);
	}
}
