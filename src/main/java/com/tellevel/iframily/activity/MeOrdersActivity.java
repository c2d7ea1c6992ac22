/*
 * Lists the user's orders in a pull-to-refresh XListView and opens MeOrdersDetailActivity for a
 * tapped row. showOrders sends an asynchronous GET carrying the uid. Its callback classifies the
 * JSON and posts a Message to mHandler, which shows an alert (0), binds the list (1) or shows the
 * empty-state background (2). Pull-to-refresh calls showOrders again. orderlist is shared by the
 * callback, the handler and the click listener.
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
import com.tellevel.iframily.adapter.MeOrdersAdapter;
import com.tellevel.iframily.bean.APIOrderList;
import com.tellevel.iframily.bean.APIResult;
import com.tellevel.iframily.bean.OrderInfoBean;
import com.tellevel.iframily.helper.LoginHelper;
import com.tellevel.iframily.helper.MySSLSocketFactory;
import com.tellevel.iframily.util.GlobalMethod;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.AppManager;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.markmao.pulltorefresh.widget.XListView;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.conn.ssl.SSLSocketFactory;

@ContentView(R.layout.me_orders)
public class MeOrdersActivity extends Activity implements XListView.IXListViewListener,AdapterView.OnItemClickListener {
	@ViewInject(R.id.me_ordersbg)
	RelativeLayout me_ordersbg;

	@ViewInject(R.id.me_orderslv)
	XListView mListView;
	private MeOrdersAdapter orderadapter;
	private List<OrderInfoBean> orderlist;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		ViewUtils.inject(this);
		showOrders();
		mListView.setOnItemClickListener(this);
	}
	/**
	 * 返回我的爱家
	 * @param v
	 */
	@OnClick(R.id.me_orders_back)
	public void orderstome(View v){
		finish();
	}

	private void showOrders(){
		try {
			KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());

			try {
				// Loading with a null stream gives an empty keystore, which is then passed to
				// MySSLSocketFactory. A load error is only printed.
				trustStore.load(null,null);

			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (CertificateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				LoginHelper login =new LoginHelper(this.getApplication());
				int UID = login.GetUid();
				SSLSocketFactory sf = new MySSLSocketFactory(trustStore);
				HttpUtils httpUtils = new HttpUtils();
				httpUtils.configSSLSocketFactory(sf);
				// The uid is appended as a query parameter, so every call, including each refresh,
				// refetches the whole list.
				httpUtils.send(HttpRequest.HttpMethod.GET, "https://203.0.113.10/app_api/Order/GetOrderListByUID?UID="+UID, new RequestCallBack() {
					@Override
					public void onSuccess(ResponseInfo responseInfo) {
						String resultString = (String) responseInfo.result;
						Gson gson = new Gson();
						try {
							// This first parse only succeeds when msg is a string. A reply with an
							// order array for msg throws here and falls into the catch, which
							// reparses it as APIOrderList. A success reply whose msg is a string
							// sends no message.
							APIResult<String> result = gson.fromJson(resultString, new TypeToken<APIResult<String>>(){}.getType());
							if (!result.getState().equals("success")) {
								//失败 则显示 没有orderList  显示 背景图片
								if (result.getMsg().equals("该用户没有订单信息")){
									Message msg = new Message();
									msg.what = 2;
									msg.obj = result.getMsg();
									mHandler.sendMessage(msg);
								}else{
									Message msg = new Message();
									msg.what = 0;
									msg.obj = result.getMsg();
									mHandler.sendMessage(msg);
								}
							}
						} catch (Exception e) {
							//订单获取
							try {
								// Reached only after the string-typed parse fails. A success state
								// yields code 1 with the list; any other state or a parse failure
								// posts nothing.
								APIOrderList result = gson.fromJson(resultString, new TypeToken<APIOrderList>(){}.getType());
								if (result.getState().equals("success")) {
									orderlist = result.getMsg();
									Message msg = new Message();
									msg.what = 1;
									msg.obj = orderlist;
									mHandler.sendMessage(msg);
								}
							} catch (Exception e2) {
								e2.printStackTrace();

							}
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Message msg2 = new Message();
						msg2.what = 0;
						msg2.obj = "网络连接失败，请重试！";
						mHandler.sendMessage(msg2);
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

	Handler mHandler = new Handler(){
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			// The three checks are separate ifs on distinct codes, so at most one branch runs per
			// message.
			if (msg.what == 0) {
				GlobalMethod.alertMsg(MeOrdersActivity.this, (String)msg.obj);
			}
			if (msg.what == 1){
				// Listeners and refresh settings are configured before binding, and a new adapter
				// replaces the old one on every successful load.
				showListView();
				orderlist = (List<OrderInfoBean>)msg.obj;
				orderadapter = new MeOrdersAdapter(getApplication(),orderlist);
				mListView.setAdapter(orderadapter);
				orderadapter.notifyDataSetChanged();
			}
			if(msg.what ==2){
				GlobalMethod.alertMsg(MeOrdersActivity.this, (String)msg.obj);
				// Only the background changes; an adapter bound by an earlier load stays in place.
				me_ordersbg.setBackgroundResource(R.drawable.freebg);
			}
		}
	};

	/**
	 * 显示 listView列表
	 */
	private void showListView() {
		// 设置可以刷新
		mListView.setPullRefreshEnable(true);
		// 设置不能加载更多
		mListView.setPullLoadEnable(false);
		// 设置滚动到底不自动加载
		mListView.setAutoLoadEnable(false);
		//设置XListView的监听事件
		mListView.setXListViewListener(this);
		//刷新时间
		mListView.setRefreshTime(getTime());
	}

	@Override
	public void onRefresh() {
		// Waits 2500 ms before asking again. onLoad runs as soon as showOrders returns, before the
		// asynchronous reply arrives, so the refresh header stops when the request is sent.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				showOrders();
				onLoad();
			}
		}, 2500);
	}
	private void onLoad(){
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(getTime());
	}

	/**
	 * Left empty because showListView turns load-more off.
	 */
	@Override
	public void onLoadMore() {
	}
	//获取 刷新时间
	private String getTime() {
		// Formats the current time as month-day hour:minute for the refresh header.
		return new SimpleDateFormat("MM-dd HH:mm",Locale.CHINA).format(new Date());
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
		try {
			Intent intent  = new Intent(getApplication(),MeOrdersDetailActivity.class);
			// Subtracts 1 because XListView's header takes position 0, so the first order row
			// (position 1) maps to orderlist index 0. A null list or an out-of-range index is
			// caught, and nothing opens.
			OrderInfoBean singleOrders = orderlist.get(position-1);
			String OID = singleOrders.getOID();
			intent.putExtra("OID", OID);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
