/*
 * Loads one order, selected by the OID extra from the order list screen, and fills the detail text
 * views. showOrderDetail sends an HTTPS GET through xUtils. Its callback parses the reply and
 * posts message 0 (an error text to show) or message 1 (an OrderInfoBean) to mHandler, which
 * writes to the views on the main thread. getStrTime turns the order's seconds timestamp into
 * display text.
 */
package com.tellevel.iframily.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.tellevel.iframily.R;
import com.tellevel.iframily.bean.APIResult;
import com.tellevel.iframily.bean.OrderInfoBean;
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

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * 订单详情页面
 */
@ContentView(R.layout.me_orders_detail)
public class MeOrdersDetailActivity extends Activity {
	/**
	 * Each field is bound by ViewUtils.inject in onCreate; it must run before any handler message
	 * touches these views.
	 */
	@ViewInject(R.id.meorders_detail_person)TextView person;
	@ViewInject(R.id.meorders_detail_phone) TextView phone;
	@ViewInject(R.id.meorders_detail_address)TextView address;
	@ViewInject(R.id.meorders_detail_productname)TextView productname;
	@ViewInject(R.id.meorders_detail_account)TextView account;
	@ViewInject(R.id.meorders_detail_totalprice)TextView totalprice;
	@ViewInject(R.id.meorders_detail_ordernum)TextView ordernum;
	@ViewInject(R.id.meorders_detail_ordertime)TextView ordertime;
	@ViewInject(R.id.meorders_detail_orderstatue)TextView statue;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		ViewUtils.inject(this);
		// Starts the request right after view injection, so the callback always finds the views
		// bound.
		showOrderDetail();
	}

	@OnClick(R.id.return_tomycol) public void orderdetailtomeorder(View view)
	{
		finish();
	}
	
	Handler mHandler  = new Handler(){
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			// Message 0 only shows a toast text and leaves the fields empty.
			if(msg.what == 0)
				GlobalMethod.alertMsg(MeOrdersDetailActivity.this, (String)msg.obj);
			if(msg.what == 1)
			{
				OrderInfoBean bean = (OrderInfoBean) msg.obj;
				person.setText(bean.getName());
				phone.setText(bean.getPhone());
				address.setText(bean.getAddress());
				productname.setText(bean.getProductName());
				// The quantity text is always set to "1", whatever the bean holds.
				account.setText("1");
				totalprice.setText(String.valueOf(bean.getAmount()));
				ordernum.setText(bean.getOID());
				// OrderTime is parsed as a whole number of seconds before formatting.
				ordertime.setText(getStrTime(Long.valueOf(bean.getOrderTime())));
				statue.setText(bean.getOrderStatue());
			}
		}
	};
	
	private void showOrderDetail()
	{
		try {
			
			KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
	        try {
	            trustStore.load(null, null);
	        } catch (Exception e) {
	            e.printStackTrace();
	        } 
	        try{
	        	
				// MeOrdersActivity2 stores the OID as a String extra, so the cast matches.
				String OID = (String) getIntent().getSerializableExtra("OID");
				
		        // XUtils获取网络请求的返回值
		        SSLSocketFactory sf = new MySSLSocketFactory(trustStore);
		        HttpUtils httpUtils = new HttpUtils();
		        httpUtils.configSSLSocketFactory(sf);
		        String url = "https://203.0.113.10/app_api/Order/GetOrderInfo?OID=" + OID;
		        httpUtils.send(HttpRequest.HttpMethod.GET, url,
		                new RequestCallBack() {
		                    @Override
		                    public void onSuccess(ResponseInfo responseInfo) {
		                        String resultString = (String) responseInfo.result;
		                        Gson gson = new Gson();
		        				try{
		        					// A string msg means the server sent an error text; an order
		        					// object in msg makes this parse throw and falls into the
		        					// catch branch.
		        					APIResult<String> result = gson.fromJson(resultString, new TypeToken<APIResult<String>>(){}.getType());
		        					if(!result.getState().equals("success"))
		        					{
		        							Message msg = new Message();
		        							msg.what = 0;
		        							msg.obj = result.getMsg();
		        							mHandler.sendMessage(msg);
		        					}
		        				}catch(Exception e)
		        				{
		        					try {
		        						// Second attempt reads msg as an order object; a reply
		        						// that fits neither shape becomes the "fetch failed"
		        						// message.
		        						APIResult<OrderInfoBean> result = gson.fromJson(resultString, new TypeToken<APIResult<OrderInfoBean>>(){}.getType());
			        					if(result.getState().equals("success"))
			        					{
			        						OrderInfoBean bean = result.getMsg();
		        							Message msg = new Message();
		        							msg.what = 1;
		        							msg.obj = bean;
		        							mHandler.sendMessage(msg);
			        					}
									} catch (Exception e2) {
										e2.printStackTrace();
										Message msg = new Message();
										msg.what = 0;
										msg.obj = "订单信息获取失败，请重试!";
										mHandler.sendMessage(msg);
									}
		        				}
		                    	
		                    }

		                    @Override
		                    public void onFailure(HttpException error, String msg) {
		                    	Message msg1 = new Message();
		                    	msg1.what = 0;
		                    	msg1.obj = "网络连接失败，请重试!";
		                    	mHandler.sendMessage(msg1);
		                    }
		                });
			}catch (KeyManagementException e3)
			{
				e3.printStackTrace();
			}catch (UnrecoverableKeyException e4)
			{
				e4.printStackTrace();
			}catch (NoSuchAlgorithmException e5){ 
				e5.printStackTrace();
			}
	        
		}catch (KeyStoreException e6)
		{
			e6.printStackTrace();
		}
    }
	
	public String getStrTime(Long time)  
    {  
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
        // Input is in seconds and Date wants milliseconds: 60 becomes 60000 ms, one minute after
        // the epoch, shown in the device's default time zone.
        String strTime = sdf.format(new Date(time*1000L));
        return strTime;
    } 

}
