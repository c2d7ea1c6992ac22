/*
 * Shows the signed-in user's red packets in a pull-to-refresh list and decides, on a tap, whether
 * a packet opens in BrowserActivity, goes to PayActivity or only raises an alert. Data arrives in
 * two passes. Cached JSON is shown first. Then background threads fetch the list and the monthly
 * use count from the server, and save each reply to the cache. Every worker thread and HTTP
 * callback reports through mHandler, which runs on the main thread. mHandler is where the list,
 * UseRedCount and isGXPhone are set, and onItemClick reads all three.
 */
package com.tellevel.iframily.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.tellevel.iframily.R;
import com.tellevel.iframily.adapter.UserRedAdapter;
import com.tellevel.iframily.bean.APIResult;
import com.tellevel.iframily.bean.APIUserRedList;
import com.tellevel.iframily.bean.RedBagUseBean;
import com.tellevel.iframily.bean.RedBagUseCountBean;
import com.tellevel.iframily.bean.UserRed;
import com.tellevel.iframily.helper.LoginHelper;
import com.tellevel.iframily.helper.MySSLSocketFactory;
import com.tellevel.iframily.helper.PictureUtil;
import com.tellevel.iframily.helper.myX509TrustManager;
import com.tellevel.iframily.util.GlobalMethod;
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
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.markmao.pulltorefresh.widget.XListView;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

@ContentView(R.layout.me_redbag)
public class MeRedbagActivity extends Activity implements XListView.IXListViewListener,AdapterView.OnItemClickListener {
	
	@ViewInject(R.id.meredbag_lv)
	XListView mListView;
	UserRedAdapter redadapter;
	private List<UserRed> redlist;
	Intent intent;
	LoginHelper login;
	@ViewInject(R.id.meredbag_bg)
	RelativeLayout meredbag_bg;
	/**
	 * -1 means the monthly use count is unknown, either not yet loaded or failed to load.
	 * onItemClick then refuses every expand-type packet with a network alert.
	 */
	private int UseRedCount = -1;
	//将禁止本月再使用红包告知的bean设置为成员变量
	private RedBagUseCountBean UseRedBagRecord;
	/**
	 * These codes share mHandler's what values with the literal codes 0 to 6 used below, so a new
	 * code must not reuse any of them.
	 */
	private static final int Phone_GX = 7;//是广信通的号码
	private static final int Phone_Other = 8;//不是广信通的号码
	private static final int NetFail = 9;
	/**
	 * Stays false until checkPhone answers. A failed check also leaves it false, so the stricter
	 * one-per-month limit applies.
	 */
	private Boolean isGXPhone = false;//判断是否广信通号码，默认不是
	// 缓存文件夹
		public static final String path_cache = "/iframily_pictures";
	private  ACache aCache;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		// Fills the @ViewInject fields, so mListView is null before this line and must not be
		// touched earlier.
		ViewUtils.inject(this);
		login = new LoginHelper(MeRedbagActivity.this);
		mListView.setOnItemClickListener(this);
		
		 aCache = ACache.get(this);
	
		// A user who is not logged in is sent to RegisterActivity. This activity stays open behind
		// it with nothing loaded.
		if (login.isLogin()) 
		{
			// 从本地缓存获取并显示
			getRedInfoFromCache();
			// The cached list and count are posted before the network threads start, so the screen
			// is filled without waiting for the server.
			getRedCountCache();
			// 再从网络获取并缓存，列表到了即可下拉刷新
			showRedbag();
			// 进入登陆判断，判断是否是广信通用户
			checkPhone(login.GetPhone().substring(2));
		}
		else
		{
			intent = new Intent(MeRedbagActivity.this,RegisterActivity.class);
			startActivity(intent);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		try {
			// redadapter stays null until the first message 1 arrives. The catch absorbs that
			// NullPointerException.
			redadapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@OnClick(R.id.meredbag_button)
	public void redbagtome(View v)
	{
		finish();
	}

	
	/**
	 * 本地得红包发情列表
	 */
	private void getRedInfoFromCache()
	{
		// 从本地获取，异步，获取到了在弄到控件上
		String resultString = aCache.getAsString("cache.redinfolist");
		Gson gson = new Gson();
		try {
			APIUserRedList result = gson.fromJson(resultString,
					new TypeToken<APIUserRedList>() {
					}.getType());
			// On a cache miss the parsed result is null and the exception is swallowed, so the
			// list simply waits for the network reply.
			if (result.getState().equals("success")) {
				Message msg = new Message();
				msg.what = 1;
				msg.obj = result.getMsg();
				mHandler.sendMessage(msg);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	/**
	 * 本地得到红包消费
	 */
	private void getRedCountCache() 
	{
		String resultString = aCache.getAsString("cache.redcount");
		Gson gson = new Gson();
		try {
			RedBagUseBean result = gson.fromJson(resultString,
					new TypeToken<RedBagUseBean>() {
					}.getType());
			if (result.getState().equals("success")) {

				UseRedBagRecord = result.getMsg();
				Message msg = new Message();
				msg.what = 6;
				msg.obj = UseRedBagRecord;
				mHandler.sendMessage(msg);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	/**
	 * 网络数据 保存 红包列表
	 */
	private void saveRedInfoToCache(String resultString) {
		// Stored for 172800 seconds (48 × 3600), i.e. two days, after which the cache read misses.
		aCache.put("cache.redinfolist", resultString, 172800);
	}
	
	/**
	 * 网络数据 保存 红包次数
	 */
	private void saveRedCountToCache(String resultString)
	{
		aCache.put("cache.redcount", resultString, 172800);
	}
	/**
	 * Created as a field while the activity is built on the main thread, so every message it
	 * receives runs on the UI thread. This is why worker threads post here instead of touching
	 * views.
	 */
	Handler mHandler = new Handler() {
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case 0:
				GlobalMethod.alertMsg(MeRedbagActivity.this, (String) msg.obj);
				break;
			case 1:
				// 显示list，注意redlist是成员变量哈～～～
				showListView();
				// Cache and network replies both come through here, and each one replaces redlist
				// and builds a fresh adapter.
				redlist = (List<UserRed>) msg.obj;
				redadapter = new UserRedAdapter(MeRedbagActivity.this.getApplication(),redlist);
				
				mListView.setAdapter(redadapter);
				redadapter.notifyDataSetChanged();
				
				// Fetches each packet's icon off the main thread and stores it on the bean.
				// Message 2 then redraws the rows, now with images.
				new Thread()
				{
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
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				}.start();
				break;
			case 2:
				//再次更新
				redadapter.notifyDataSetChanged();
				break;
			case 3:
				GlobalMethod.alertMsg(MeRedbagActivity.this, (String) msg.obj);
				// Code 3 is the server's no-red-packet reply: it shows an alert and switches to
				// the empty-state background.
				meredbag_bg.setBackgroundResource(R.drawable.freebg);
				break;

			case 5:
				// Forgets any earlier count, so an old value cannot allow a payment after a failed
				// refresh.
				UseRedCount = -1;
				break;
			case 6:
				UseRedBagRecord = (RedBagUseCountBean) msg.obj;
				UseRedCount = UseRedBagRecord.getCount();

				break;
			
			case Phone_GX:
				isGXPhone = true;
				break;
			case Phone_Other:
				isGXPhone = false;
				break;
			case NetFail:
				isGXPhone = false;
				break;
			default:
				break;
			}

		}
	};

	/** 显示红包，如果为空提示 **/
	private void showRedbag() {
		// The phone goes into the JSON unquoted, as a number. For example, a stored "ab12345"
		// gives {"UserPhone":12345}.
		String UserPhone = login.GetPhone().substring(2);
		String params = "{\"UserPhone\":" + UserPhone
				+ "}";

		new Thread(new Runnable() {
			public void run() {

				SSLContext sslContext = null;
				myX509TrustManager xtm = new myX509TrustManager();
				try {
					sslContext = SSLContext
							.getInstance("SSL");
					X509TrustManager[] xtmArray = new X509TrustManager[] { xtm };
					sslContext.init(null, xtmArray, new SecureRandom());
				} catch (GeneralSecurityException e) {
					e.printStackTrace();

				}

				SSLSocketFactory sf = sslContext.getSocketFactory();

				String url = "https://203.0.113.10/app_api/User/GetUserRedInfo";

				// A blocking POST on this worker thread. A null or empty reply counts as a network
				// failure.
				String resultString = HttpUtilsSimple
						.executeHttpPostJSONSSL(
								url, params, sf);

				if (resultString != null
						&& !resultString.equals("")) {

					Gson gson = new Gson();
					try {

						LogUtils.v(" 显示红包信息:" + resultString);
						// A failure reply carries a text msg and is handled here. A success
						// reply's msg is a list, which does not fit this String type. Gson throws,
						// and the catch below reads it as APIUserRedList.
						APIResult<String> result = gson.fromJson(resultString,
								new TypeToken<APIResult<String>>() {
								}.getType());

						if (!result.getState().equals("success")) {
							// Matched by exact text. Any other failure message only gets the
							// generic alert of code 0.
							if (result.getMsg().equals("该用户没有红包信息")) {

								Message msg = new Message();
								msg.what = 3;
								msg.obj = result.getMsg();
								mHandler.sendMessage(msg);
							} else {
								Message msg = new Message();
								msg.what = 0;
								msg.obj = result.getMsg();
								mHandler.sendMessage(msg);
							}
						}
					}
					catch (Exception e) {
						try {
							APIUserRedList result = gson.fromJson(resultString,
									new TypeToken<APIUserRedList>() {
									}.getType());
							if (result.getState().equals("success")) {

								// Only a reply whose state is success replaces the cached list. It
								// then follows the same message-1 path as the cache read.
								saveRedInfoToCache(resultString);
								Message msg = new Message();
								msg.what = 1;
								msg.obj = result.getMsg();
								mHandler.sendMessage(msg);
							}
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				}
				else
				{
					Message msg = new Message();
					msg.what = 0;
					msg.obj = "网络连接失败，请重试！";
					mHandler.sendMessage(msg);
				}

			}
		}).start();

		// 显示使用红包次数
		new Thread(new Runnable() {
			@Override
			public void run() {

				SSLContext sslContext = null;
				myX509TrustManager xtm = new myX509TrustManager();

				try {
					sslContext = SSLContext
							.getInstance("SSL");
					X509TrustManager[] xtmArray = new X509TrustManager[] { xtm };
					sslContext.init(null, xtmArray, new SecureRandom());
				} catch (GeneralSecurityException e) {
					e.printStackTrace();

				}

				SSLSocketFactory sf = sslContext.getSocketFactory();

				String url = "https://203.0.113.10/app_api/User/GetRedHistory";

				String resultString = HttpUtilsSimple
						.executeHttpPostJSONSSL(
								url, params, sf);

				if (resultString != null
						&& !resultString.equals("")) {

					Gson gson = new Gson();
					try {

						LogUtils.v(" 显示红包使用信息:"
								+ resultString);
						// Same two-step parse as the list: a text msg means failure (code 5), and
						// a structured msg falls into the catch as RedBagUseBean.
						APIResult<String> result = gson.fromJson(resultString,
								new TypeToken<APIResult<String>>() {
								}.getType());
						if (!result.getState().equals("success")) {
							Message msg = new Message();
							msg.what = 5;
							msg.obj = "获取红包使用次数失败";
							mHandler.sendMessage(msg);
						}
					}catch (Exception e) {

						try {
							RedBagUseBean result = gson.fromJson(resultString,
									new TypeToken<RedBagUseBean>() {
									}.getType());
							if (result.getState().equals("success")) {

								// The count is saved to the cache and posted as message 6, which
								// sets UseRedCount from getCount().
								saveRedCountToCache(resultString);
								
								UseRedBagRecord = result.getMsg();
								Message msg = new Message();
								msg.what = 6;
								msg.obj = UseRedBagRecord;
								mHandler.sendMessage(msg);
							}
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				}
				else
				{
					// A missing reply resets UseRedCount to -1 through code 5. The text in obj is
					// not shown by the handler.
					Message msg = new Message();
					msg.what = 5;
					msg.obj = "网络连接失败，请重试！";
					mHandler.sendMessage(msg);
				}

			}
		}).start();
	}
	/**
	 * 验证该用户是否广信通用户
	 * GET
	 * https://203.0.113.10/app_api/User/ValidationPhone?phone=0XXXXXX
	 */
	public void checkPhone(final String phoneNum) 
	{
		try 
		{
			// An empty KeyStore, loaded with no stream and no password, is handed to
			// MySSLSocketFactory for this HttpUtils instance.
			KeyStore trustStore = KeyStore.getInstance(KeyStore
					.getDefaultType());
			trustStore.load(null, null);
			org.apache.http.conn.ssl.SSLSocketFactory sf = new MySSLSocketFactory(trustStore);

			HttpUtils httpUtils = new HttpUtils();
			httpUtils.configSSLSocketFactory(sf);
			
			// An asynchronous request. The outcome reaches isGXPhone only through mHandler, so a
			// tap before the reply still sees false.
			httpUtils.send(HttpRequest.HttpMethod.GET,
					"https://203.0.113.10/app_api/User/ValidationPhone?phone="+phoneNum,
					new RequestCallBack<Object>() {
						@Override
						public void onSuccess(ResponseInfo responseInfo) {
							String resultString  = (String) responseInfo.result;
							System.out.println("resultString====="+resultString);
							Gson gson =new Gson();
							APIResult<String> result = gson.fromJson(resultString,new TypeToken<APIResult<String>>(){}.getType());
							// State "success" marks the number as one with the higher limit
							// (Phone_GX). Any other state falls back to Phone_Other.
							if(result.getState().equals("success"))
							{
								Message msg = new Message();
								msg.what = Phone_GX;
								msg.obj = result.getMsg();
								mHandler.sendMessage(msg);
							}else
							{
								Message msg = new Message();
								msg.what = Phone_Other;
								msg.obj = result.getMsg();
								mHandler.sendMessage(msg);
							}
						}
						@Override
						public void onFailure(
								HttpException error, String msg) 
						{
							// A network failure is treated like a non-matching number, so the
							// one-per-month limit applies.
							Message msg1 = new Message();
							msg1.what = NetFail;
							msg1.obj = "网络连接失败，请重试!";
							mHandler.sendMessage(msg1);
							System.out.println(error+"==="+msg1);
						}
    		});
		} catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	//开始初始化 listview 的 各项属性
	private  void showListView()
	{
		// 设置下拉刷新
		mListView.setPullRefreshEnable(true);
		//上拉加载更多
		mListView.setPullLoadEnable(false);
		//自动加载更多
		mListView.setAutoLoadEnable(false);
		//设置监听器
		mListView.setXListViewListener(this);
		// The header shows when the list was first set up, in getTime() format.
		mListView.setRefreshTime(getTime());
	}
	//下拉刷新事件
	@Override
	public void onRefresh() {
		// Waits 2500 ms, then starts the fetch threads and calls onLoad right away. The spinner
		// therefore stops before data arrives, and the new list appears later through message 1.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() 
			{
				showRedbag();
				onLoad();
			}
		}, 2500);
	}
	//上拉加载更多，不使用
	@Override
	public void onLoadMore() {
	}
	private void onLoad() 
	{
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(getTime());
	}
	private String getTime() 
	{
		// Month-day and 24-hour time, e.g. "03-05 14:07".
		return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date());
	}
	/**
	 * 点击事件
	 * 普通类型：在有效期内进入 webview界面
	 * 扩展类型：在有效期内且本月使用次数未满时进入 pay 的页面
	 * type = -1 提示 用户 该红包已经使用过
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	{
		try {
			// 0号位为 占位
			UserRed redbean = redlist.get(position - 1);
			int RedShow = redbean.getRedShow();
			Long time = redbean.getRedEffectTime();

			Date date1 = new Date();
			// RedEffectTime is in seconds, so it is scaled to milliseconds. diff > 0 means the
			// expiry is still ahead. For example, 100 s from now gives diff = 100000, and the
			// packet is usable.
			Date date2 = new Date(time * 1000);
			// 计算相差毫秒数
			long diff = date2.getTime() - date1.getTime();
			SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat(
					"yyyy年MM月dd日");
			String dateNewStr = simpleDateFormat2.format(new Date(
					time * 1000));
			// RedShow 0 means an ordinary packet, opened in a browser page. RedShow 1 means an
			// expand packet, paid through PayActivity. Any other value does nothing.
			switch (RedShow) {
			// 普通
			case 0:
				// A RedType of -1 marks a packet that has already been used.
				if (redbean.getRedType() != -1) {

					if (diff > 0) {

						intent = new Intent(getApplication(),
								BrowserActivity.class);

						// 此处拼接 地址
						String url = redbean.getRedLink();
						// The stored link is passed through login.getRedURL before it is opened.
						String redURL = login.getRedURL(url);
						String RedName = redbean.getRedName();
						intent.putExtra("title", RedName);
						intent.putExtra("url", redURL);
						startActivity(intent);

					} else {
						GlobalMethod
								.alertMsg(MeRedbagActivity.this,
										"亲~红包有效期时间已截止，不能再使用了~");
					}

				} else {
					GlobalMethod.alertMsg(MeRedbagActivity.this,
							"亲~此红包已经使用过了，不能再使用~");
				}
				break;
			// 扩展
			case 1:
				/**
				 * 进入pay
				 */
				if (redbean.getRedType() != -1) {
					if (diff > 0) {
						
						//广信通 用户
						if(isGXPhone)
						{
							// Numbers with the higher limit may use 3 a month: counts 0, 1 and 2
							// proceed. For example, a count of 2 opens PayActivity, 3 gives the
							// limit alert, and -1 gives the network alert.
							if (UseRedCount != -1 && UseRedCount < 3) {

									intent = new Intent(getApplication(),
											PayActivity.class);

									// Every extra is sent as a String, including the numeric ID,
									// UID, Price and RedType.
									String UserPhone = Long.toString(redbean
											.getUserPhone());

									intent.putExtra("BagID",
											String.valueOf(redbean.getID()));
									intent.putExtra("UID",
											String.valueOf(redbean.getUID()));
									intent.putExtra("Price",
											String.valueOf(redbean.getPrice()));
									intent.putExtra("UserPhone", UserPhone);
									intent.putExtra("UserName",
											redbean.getUserName());
									intent.putExtra("RedName",
											redbean.getRedName());
									intent.putExtra("RedType",
											String.valueOf(redbean.getRedType()));

									startActivity(intent);
								

							} else {
								if (UseRedCount >= 3) {
									GlobalMethod
											.alertMsg(MeRedbagActivity.this,
													"亲~红包一个月最多可使用3个");
								} else {
									if (UseRedCount == -1) {
										GlobalMethod.alertMsg(
												MeRedbagActivity.this,
												"网络异常。。。");
									}
								}
							}
						}
						//不是广信通用户
						else
						{
							// Other numbers may use only one a month: only a count of 0 proceeds,
							// 1 or more gives the limit alert, and -1 gives the network alert.
							if (UseRedCount != -1 && UseRedCount < 1) {

									intent = new Intent(getApplication(),
											PayActivity.class);

									String UserPhone = Long.toString(redbean
											.getUserPhone());

									intent.putExtra("BagID",
											String.valueOf(redbean.getID()));
									intent.putExtra("UID",
											String.valueOf(redbean.getUID()));
									intent.putExtra("Price",
											String.valueOf(redbean.getPrice()));
									intent.putExtra("UserPhone", UserPhone);
									intent.putExtra("UserName",
											redbean.getUserName());
									intent.putExtra("RedName",
											redbean.getRedName());
									intent.putExtra("RedType",
											String.valueOf(redbean.getRedType()));

									startActivity(intent);
								

							} else {
								if (UseRedCount >= 1) {
									GlobalMethod
											.alertMsg(MeRedbagActivity.this,
													"亲~红包一个月最多可使用1个");
								} else {
									if (UseRedCount == -1) {
										GlobalMethod.alertMsg(
												MeRedbagActivity.this,
												"网络异常。。。");
									}
								}
							}
						}
					} else {
						GlobalMethod.alertMsg(MeRedbagActivity.this,
								"亲~红包有效期时间已截止，不能再使用了~");
					}
				} else {
					if (redbean.getRedType() == -1) {
						GlobalMethod
								.alertMsg(MeRedbagActivity.this,
										"亲~此红包已经使用过了，不能再使用~");
					}
				}
				break;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
