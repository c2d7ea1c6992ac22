/*
 * Lists the signed-in user's saved addresses in a swipeable list, and opens the add screen from a
 * button or from a list footer. Each onResume fetches the list again over HTTPS, so coming back
 * from the add or edit screens redraws it. The network callback never touches views. It posts
 * messages to mHandler: what 0 shows an alert with the string in obj, and what 1 carries the
 * parsed list, which rebuilds the adapter, the swipe settings and the listener. addlist is shared
 * between that handler and the swipe listener, which removes dismissed rows from it.
 */
package com.tellevel.iframily.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.tellevel.iframily.R;
import com.tellevel.iframily.adapter.UserAddressAdapter;
import com.tellevel.iframily.bean.APIAddressList;
import com.tellevel.iframily.bean.APIResult;
import com.tellevel.iframily.bean.UserAddressBean;
import com.tellevel.iframily.helper.LoginHelper;
import com.tellevel.iframily.helper.MySSLSocketFactory;
import com.tellevel.iframily.util.GlobalMethod;
import com.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.swipelistview.SwipeListView;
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

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.List;

import org.apache.http.conn.ssl.SSLSocketFactory;

@ContentView(R.layout.me_info_address)
public class MeInfoAddressActivity extends Activity{
	@ViewInject(R.id.meinfo_addlv)
	private SwipeListView lv_address;
	/**
	 * Screen width in pixels, captured in onCreate and read by reload to size the swipe offset. It
	 * is static, so it holds whatever value the last instance wrote.
	 */
	public static int deviceWidth;
	Intent intent;
	/**
	 * Backing list for addrAdapter. Each successful fetch replaces it, and onDismiss shrinks it in
	 * place, so the adapter and the listener must work on the same instance.
	 */
	private List<UserAddressBean> addlist;
	UserAddressAdapter addrAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		ViewUtils.inject(this);
		deviceWidth = getDeviceWidth();
        LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
        // The footer is added once here, while a new adapter is set on every refresh in mHandler.
        RelativeLayout listFooter = (RelativeLayout) inflater.inflate(R.layout.me_info_address_footer, null);
        lv_address.addFooterView(listFooter);
        //添加联系人
        listFooter.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				intent=new Intent(MeInfoAddressActivity.this,MeInfoAddressAddAvtivity.class);
				startActivity(intent);	
			}
		});
		
	}
	private int getDeviceWidth() {
        return getResources().getDisplayMetrics().widthPixels;
    }
	@Override
	public void onResume()
	{

		super.onResume();
		// Fetching here rather than in onCreate reloads the list every time this screen returns to
		// the foreground, for example after saving on the add screen.
		showUserAddress();
	}
	//添加地址
	@OnClick(R.id.meaddtomeaddradd)
	public void meaddrtoadd(View v)
	{
		intent=new Intent(MeInfoAddressActivity.this,MeInfoAddressAddAvtivity.class);
		startActivity(intent);
	}
	//回退
	@OnClick(R.id.meaddrbacktome)
	public void madbacktome(View v)
	{
		finish();
	}
	private void showUserAddress() {
			KeyStore trustStore;
			try {
				// An empty store. load(null, null) initializes it without reading anything, and it
				// must be loaded before MySSLSocketFactory is built from it.
				trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
				try {
					trustStore.load(null, null);
				} catch (NoSuchAlgorithmException e1) {
					e1.printStackTrace();
				} catch (CertificateException e1) {
					e1.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				
				try {
					LoginHelper helper = new LoginHelper(MeInfoAddressActivity.this);
					// The int UID is appended to the query as is, so it only ever adds digits and
					// possibly a minus sign.
					int UID = helper.GetUid();
					SSLSocketFactory sf = new MySSLSocketFactory(trustStore);
					HttpUtils httpUtils = new HttpUtils();
					httpUtils.configSSLSocketFactory(sf);
					httpUtils.send(HttpRequest.HttpMethod.GET,
							"https://203.0.113.10/app_api/User/GetAddressListByUID?UID="+UID
							, new RequestCallBack<String>() {

								@Override
								public void onSuccess (ResponseInfo < String > responseInfo){
									String resultString = responseInfo.result;
									Gson gson = new Gson();
									try{
										// Two-stage parse. An error reply carries a plain string
										// in msg and parses here. A list reply makes this Gson
										// call throw, which sends control to the catch that parses
										// it as APIAddressList. A success reply whose msg is a
										// string posts nothing.
										APIResult<String> result = gson.fromJson(resultString, new TypeToken<APIResult<String>>(){}.getType());
										if(!result.getState().equals("success"))
										{
											Message msg = new Message();
											msg.what=0;
											msg.obj = result.getMsg();
											mHandler.sendMessage(msg);
										}
									}catch(Exception e)
									{
										try{
											// Reached only when msg was not a string. A success
											// posts the list with what 1, and any other state
											// posts nothing.
											APIAddressList result = gson.fromJson(resultString,new TypeToken<APIAddressList>(){}.getType());
											if(result.getState().equals("success"))
											{
												addlist = result.getMsg();
												Message msg = new Message();
												msg.what=1;
												msg.obj=addlist;
												mHandler.sendMessage(msg);
											}
										}catch(Exception e1)
										{
											e1.printStackTrace();
											// Both parses failed, so a generic refresh-failure
											// alert is posted instead of leaving the screen
											// silent.
											Message msg = new Message();
											msg.what=0;
											msg.obj="刷新数据失败";
											mHandler.sendMessage(msg);
										}
									}
								}

								@Override
								public void onFailure(HttpException error, String msg) {
									Message msg1 = new Message();
									msg1.what=0;
									msg1.obj="网络连接失败，请重试！";
									mHandler.sendMessage(msg1);
								}
							});

				} catch (KeyManagementException e) {
					e.printStackTrace();
				} catch (UnrecoverableKeyException e) {
					e.printStackTrace();
				} catch (NoSuchAlgorithmException e) {
					e.printStackTrace();
				}
			} catch (KeyStoreException e1) {
				e1.printStackTrace();
			}
	}
	
	/**
	 * Applies the swipe configuration each time a new adapter is installed. The offset is a third
	 * of the width in integer arithmetic: a 1080-pixel screen gives 1080 * 1 / 3 = 360, and a
	 * 1000-pixel screen gives 333.
	 */
	protected void reload() {
		
        lv_address.setSwipeMode(3);
        lv_address.setSwipeActionLeft(0);
        lv_address.setOffsetLeft(deviceWidth * 1 / 3);
        lv_address.setAnimationTime(0);
        lv_address.setSwipeOpenOnLongPress(false);
        lv_address.setAnimationCacheEnabled(false);
	}
	//滑动监听
	class TestBaseSwipeListViewListener extends BaseSwipeListViewListener {
	    /**
	     * Positions arrive sorted from high to low, so removing them in that order keeps the lower
	     * indices valid. For [5, 2], removing 5 first leaves the item at 2 where it was. The
	     * adapter is then told to redraw once.
	     */
	    @Override
	    public void onDismiss(int[] reverseSortedPositions) {
	        System.out.println("onDismiss");
	        for (int position : reverseSortedPositions) {
	            addlist.remove(position);
	        }
	        addrAdapter.notifyDataSetChanged();
	    }

	    /**
	     * Closing every open row before another starts opening keeps at most one row swiped open.
	     */
	    @Override
	    public void onStartOpen(int position, int action, boolean right) {
	        lv_address.closeOpenedItems();
	    }
	}
	/**
	 * Created in a field initializer, so it binds to the looper of the thread that builds the
	 * activity, the main thread. Messages posted from the request callback are therefore handled
	 * where views may be touched.
	 */
	final Handler mHandler=new Handler(){
		//处理消息
		public void dispatchMessage(Message msg){
			super.dispatchMessage(msg);
			if(msg.what==0)
				GlobalMethod.alertMsg(MeInfoAddressActivity.this, (String)msg.obj);
			if(msg.what==1)
			{
				// A fresh adapter over the new list replaces the old one on each refresh. The
				// swipe setup and the listener are reapplied before setAdapter so the new rows use
				// them.
				addlist = (List<UserAddressBean>)msg.obj;
				addrAdapter = new UserAddressAdapter(getApplicationContext(),R.layout.me_info_address_item,addlist,lv_address);
				reload();
				lv_address.setSwipeListViewListener(new TestBaseSwipeListViewListener());
				lv_address.setAdapter(addrAdapter);
				addrAdapter.notifyDataSetChanged();
			}
		}
	};
}
