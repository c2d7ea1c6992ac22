/*
 * Shows the signed-in user's orders in a pull-to-refresh list, with swipe-to-delete and
 * tap-to-open detail. showOrders fetches the list over HTTPS and keeps the raw JSON in ACache.
 * Network callbacks and the delete thread never touch views directly; they post numbered messages
 * to mHandler, which updates the list on the main thread or falls back to the cached copy. Row
 * delete state lives in the fields cPosition and cIsDelete and in each bean's PID, which deleteRow
 * and delete update and the click handler clears.
 */
package com.tellevel.iframily.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.tellevel.iframily.R;
import com.tellevel.iframily.adapter.MeOrdersAdapter2;
import com.tellevel.iframily.bean.APIOrderList;
import com.tellevel.iframily.bean.APIResult;
import com.tellevel.iframily.bean.OrderInfoBean;
import com.tellevel.iframily.helper.LoginHelper;
import com.tellevel.iframily.helper.MySSLSocketFactory;
import com.tellevel.iframily.helper.myX509TrustManager;
import com.tellevel.iframily.util.GlobalMethod;
import com.tellevel.iframily.util.listview.MyListView;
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
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.SecureRandom;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

/**
 * 我的订单页面
 */
@ContentView(R.layout.me_orders2)
public class MeOrdersActivity2 extends Activity implements MyListView.MyListViewListener,MyListView.Delete,MeOrdersAdapter2.DeleteNow{
	
	@ViewInject(R.id.me_orderslv)
	private MyListView me_orderslv;
	/**
	 * Background container, switched to a placeholder drawable when the server reports the user
	 * has no orders.
	 */
	@ViewInject(R.id.me_ordersbg)RelativeLayout me_ordersbg;
	private MeOrdersAdapter2 meOrderAdapter;
	private List<OrderInfoBean> orderlist;
	/**
	 * Set by a long press so that deleteRow ignores the gesture; the next item click clears it.
	 */
	private boolean cIsLongClick = false;
	/**
	 * Index in orderlist of the row currently marked for deletion, or -1 when no row is marked.
	 */
	private int cPosition = -1;
	/**
	 * False while one row is marked for deletion and not yet deleted; delete sets it back to true.
	 */
	private boolean cIsDelete = true;
	private ACache aCache;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		ViewUtils.inject(this);
		showOrders();
		aCache = ACache.get(this);
	}
	
	@Override
	public void onRefresh(int id) {
		// Pull-to-refresh repeats the full network fetch; init then builds a fresh adapter.
		showOrders();
	}

	@Override
	public void onLoadMore(int id) {
		
	}
	
	@OnClick(R.id.tv_nav_back) public void orderstome(View v){
		finish();
	}
	
	/**
	 * Message codes: 0 delete request failed, 1 list received, 2 user has no orders, 3 delete
	 * confirmed, 4 delete rejected, 5 list fetch failed.
	 */
	Handler mHandler  = new Handler(){
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case 0:
				GlobalMethod.alertMsg(MeOrdersActivity2.this, (String)msg.obj);
				// Sends an empty message 0 to the list view's own cHandler, as case 1 does after a
				// load.
				me_orderslv.cHandler.sendEmptyMessage(0);
				showOrders();	// 删除未成功：重新取列表，订单回到列表
				break;
				
			case 1:
				// msg.obj comes either from the server response or from the cache, and it becomes
				// the list that every later position lookup indexes.
				orderlist = (List<OrderInfoBean>)msg.obj;
				me_orderslv.cHandler.sendEmptyMessage(0);
				init();
				break;
				
			case 2:
				GlobalMethod.alertMsg(MeOrdersActivity2.this,(String)msg.obj);
				me_ordersbg.setBackgroundResource(R.drawable.freebg);
				break;
				
			case 3:
				GlobalMethod.alertMsg(MeOrdersActivity2.this, "删除成功");
				break;
			
			case 4:
				GlobalMethod.alertMsg(MeOrdersActivity2.this, "删除失败");
				// The row was already removed locally in delete, so reloading brings it back.
				showOrders();
				break;
				
			case 5:
				// A failed fetch falls back to the last cached response, which re-enters this
				// handler as message 1.
				getOrderFromCache();
				break;
			}
		}
	};
	
	/**
	 * 调用刚开始时初始化一些东西
	 */
    private void init() {
    	//这里的配置会给用户带来不一样的体验，可以根据自己的喜好重新配置这些属性
		if(orderlist.size() > 0)
		{
			// 设置禁止上拉
			me_orderslv.setPullLoadEnable(false);
			// Runs only for a non-empty list; an empty result leaves the previous adapter and
			// listeners in place. Listeners are registered again on each load.
			me_orderslv.setPullRefreshEnable(true);
			
			me_orderslv.setMyListViewListenerAndDownloadID(this, 0);
			me_orderslv.setDeleteListene(this);
			me_orderslv.setRefreshTime();

			fillMyListViewAdapter();
			meOrderAdapter.setDeleteNowListener(this);
			me_orderslv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

				@Override
				public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {

					cIsLongClick = true;
					// Returning false leaves the event unconsumed, so the item click listener can
					// still run and clear the flag.
					return false;
				}
			});
			me_orderslv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long arg3) {
					try
					{
						Intent intent = new Intent(getApplication(),MeOrdersDetailActivity.class);
						// Positions are treated as one ahead of the list index: position 1 opens
						// orderlist[0]. An out-of-range position throws and is only logged.
						OrderInfoBean bean = orderlist.get(position - 1);
						String OID = bean.getOID();
						intent.putExtra("OID", OID);
						startActivity(intent);
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
					cIsLongClick = false;
					// Tapping any row also clears a pending delete mark on the previously marked
					// row.
					if(cIsDelete == false && cPosition != -1)
					{
						orderlist.get(cPosition).setPID(1234);	//任意非 -1 值，取消该行的删除状态
						meOrderAdapter.setData(orderlist);
						meOrderAdapter.notifyDataSetChanged();
					}
				}
			});
		}
	}
    
	@Override
	public void deleteRow(int position) {
		
		// Only one row is marked at a time: any earlier mark is cleared before the new row gets
		// PID -1.
		if(orderlist.size() > 0 )
		{
			if(cIsDelete == false && cPosition != -1)
			{
				orderlist.get(cPosition).setPID(1234);	//任意非 -1 值，取消该行的删除状态
			}
			
			if(cIsLongClick == false)
			{
				cPosition = position;
				cIsDelete = false;
				orderlist.get(position).setPID(-1);
				meOrderAdapter.setData(orderlist);
				meOrderAdapter.notifyDataSetChanged();
			}
		}
	}
	
	@Override
	public void delete(int position) {
		// The request runs in the background, but the row is removed at once; a failure answer
		// (message 0 or 4) reloads the list.
		deleteOrder(orderlist.get(position).getOID());
		cIsDelete = true;
		cPosition = -1;
		
		orderlist.remove(position);
		meOrderAdapter.setData(orderlist);
		meOrderAdapter.notifyDataSetChanged();
	}
    
	private void fillMyListViewAdapter() {
		// 设置 Adapter 用于 MyListView 展示
		meOrderAdapter = new MeOrdersAdapter2(getApplication(),orderlist);
		me_orderslv.setAdapter(meOrderAdapter);
		// When the whole list fits on screen, the footer's load-more view is hidden.
		if (me_orderslv.getLastVisiblePosition() == meOrderAdapter.getCount() - 1) {
			me_orderslv.cMyListViewFooter
					.hideLoadMore();
		}
	}
	
	private void getOrderFromCache()
	{	
		// If nothing is cached, Gson returns null, the getState call throws, and the exception is
		// only logged.
		String resultString = aCache.getAsString("cache.orderlist");
		Gson gson = new Gson();
		
		try
		{
			APIOrderList result = gson.fromJson(resultString, new TypeToken<APIOrderList>(){}.getType());
			if(result.getState().equals("success"))
			{
				orderlist = result.getMsg();
				Message msg = new Message();
				msg.what = 1;
				msg.obj = orderlist;
				mHandler.sendMessage(msg);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public void deleteOrder(final String oid)
	{
		// The OID is inserted without quotes, so oid "42" sends {"OID":42}.
		final String params = "{\"OID\":"+ oid +"}";
		new Thread(new Runnable() {
			
			@Override
			public void run() {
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

				String resultString =  HttpUtilsSimple.executeHttpPostJSONSSL("https://203.0.113.10/app_api/Order/DeleteOrder", params, sf);
				// A null or empty reply counts as a network failure and goes to message 0.
				if(resultString == null || resultString.equals(""))
				{
					Message msg = new Message();
					msg.what = 0;
					msg.obj = "网络连接失败，请重试！";
					mHandler.sendMessage(msg);
				}
				else
				{
					Gson gson = new Gson();
					try{
						// Both the success and failure replies carry a string message, posted as
						// msg.obj.
						APIResult<String> result = gson.fromJson(resultString, new TypeToken<APIResult<String>>(){}.getType());
						Message msg = new Message();
						if(result.getState().equals("success"))
							msg.what = 3;
						else
							msg.what = 4;
						
						msg.obj = result.getMsg();
						mHandler.sendMessage(msg);
					}catch(Exception e)
					{
						e.printStackTrace();
					}
				}
				
			}
		}).start();
	}
	
	/**
	 * Stores the raw response text so getOrderFromCache can parse it again as APIOrderList.
	 */
	private void saveOrderToCache(String resultString)
	{
		// 缓存两天（秒）
		aCache.put("cache.orderlist", resultString, 172800);
	}
	
	private void showOrders()
	{
		try
		{
			// An empty key store is loaded and passed to MySSLSocketFactory for the HTTPS request.
			KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
	        try {
	            trustStore.load(null, null);
	        } catch (Exception e) {
	            e.printStackTrace();
	        } 
	        try{
	        	LoginHelper login = new LoginHelper(this.getApplication()); 
				// The user id from LoginHelper is the only request parameter.
				int UID = login.GetUid();

		        // XUtils获取网络请求的返回值
		        org.apache.http.conn.ssl.SSLSocketFactory sf = new MySSLSocketFactory(trustStore);
		        HttpUtils httpUtils = new HttpUtils();
		        httpUtils.configSSLSocketFactory(sf);
		        String url = "https://203.0.113.10/app_api/Order/GetOrderListByUID?UID=" + UID;
		        httpUtils.send(HttpRequest.HttpMethod.GET, url,
		                new RequestCallBack() {
		                    @Override
		                    public void onSuccess(ResponseInfo responseInfo) {
		                        String resultString = (String) responseInfo.result;
		                        Gson gson = new Gson();
		        				try{
		        					// Parsing as a string message works only when msg is a string
		        					// (an error reply); a list in msg makes Gson throw, which
		        					// sends control to the catch branch.
		        					APIResult<String> result = gson.fromJson(resultString, new TypeToken<APIResult<String>>(){}.getType());
		        					if(!result.getState().equals("success"))
		        					{
		        						// Only this exact "no orders" text produces message 2; any
		        						// other error text is dropped silently.
		        						if(result.getMsg().equals("该用户没有订单信息"))
		        						{
		        							Message msg = new Message();
		        							msg.what = 2;
		        							msg.obj = result.getMsg();
		        							mHandler.sendMessage(msg);
		        						}
		        					}
		        				}catch(Exception e)
		        				{
		        					try
		        					{
		        						// Second attempt: msg is read as the order list, cached,
		        						// and posted as message 1.
		        						APIOrderList result = gson.fromJson(resultString, new TypeToken<APIOrderList>(){}.getType());
			        					if(result.getState().equals("success"))
			        					{
			        						saveOrderToCache(resultString);
			        						Message msg = new Message();		        						
			        						msg.what = 1;
			        						msg.obj = result.getMsg();
			        						mHandler.sendMessage(msg);
			        					}
		        					}catch(Exception e3)
		        					{
		        						e3.printStackTrace();
		        					}
		        				}
		                    }

		                    @Override
		                    public void onFailure(HttpException error, String msg) {
		                    	Message msg1 = new Message();
								// The text is attached, but case 5 ignores it and only loads the
								// cache.
								msg1.what = 5;
								msg1.obj = "网络连接失败，请重试！";
								mHandler.sendMessage(msg1);
		                    }
		                });
			}catch(Exception e1)
			{
				e1.printStackTrace();
			}
			
		}catch(KeyStoreException e2)
		{
			e2.printStackTrace();
		}
	}
}
