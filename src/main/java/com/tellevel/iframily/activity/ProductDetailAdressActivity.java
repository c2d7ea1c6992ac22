/*
 * Loads the signed-in user's delivery addresses from the server and lists them. Tapping one writes
 * province, city and area into ProductDetailActivity's static product_address text view and closes
 * the screen. The HTTP callbacks post Messages to mHandler: what 0 carries alert text, what 1
 * carries the address list to show.
 */
package com.tellevel.iframily.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.tellevel.iframily.R;
import com.tellevel.iframily.adapter.ProductDetailAdressAdapter;
import com.tellevel.iframily.bean.APIAddressList;
import com.tellevel.iframily.bean.APIResult;
import com.tellevel.iframily.bean.UserAddressBean;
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

import java.security.KeyStore;
import java.util.List;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * 选择收货地址
 *
 */
@ContentView(R.layout.product_detail_address)
public class ProductDetailAdressActivity extends Activity {
	@ViewInject(R.id.product_detail_addresslv)
	ListView lv_address;
	/**
	 * Set only by a what-1 message, the same moment the adapter is installed, so item clicks index
	 * the list on screen.
	 */
	private List<UserAddressBean> addresses;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		ViewUtils.inject(this);
		lv_address.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				UserAddressBean bean = addresses.get(position);
				// The three parts are joined with no separator.
				ProductDetailActivity.product_address.setText(bean.getProvince() + bean.getCity() + bean.getArea());
				finish();
			}
		});
		showUserAddress();
	}

	//回退
	@OnClick(R.id.product_detail_address_back)
	public void addressBack(View v) {
		finish();
	}

	private void showUserAddress() {
		try {
			// A default-type KeyStore loaded with no stream, handed to MySSLSocketFactory, which
			// HttpUtils then uses for this request.
			KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
			trustStore.load(null, null);
			LoginHelper helper = new LoginHelper(ProductDetailAdressActivity.this);
			// The UID from LoginHelper goes into the query string of the GET.
			int UID = helper.GetUid();
			SSLSocketFactory sf = new MySSLSocketFactory(trustStore);
			HttpUtils httpUtils = new HttpUtils();
			httpUtils.configSSLSocketFactory(sf);
			httpUtils.send(HttpRequest.HttpMethod.GET,
					"https://203.0.113.10/app_api/User/GetAddressListByUID?UID=" + UID,
					new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String resultString = responseInfo.result;
							Gson gson = new Gson();
							try {
								// First tries the response as APIResult with a String msg; a
								// non-success state sends msg as an alert. When msg is not a
								// string, as for a list, Gson throws and the catch reparses it as
								// APIAddressList. Only a "success" state there sends the list. A
								// string-shaped success, or a failed fallback, posts nothing.
								APIResult<String> result = gson.fromJson(resultString, new TypeToken<APIResult<String>>(){}.getType());
								if (!result.getState().equals("success")) {
									Message msg = new Message();
									msg.what = 0;
									msg.obj = result.getMsg();
									mHandler.sendMessage(msg);
								}
							} catch (Exception e) {
								try {
									APIAddressList result = gson.fromJson(resultString, APIAddressList.class);
									if (result.getState().equals("success")) {
										Message msg = new Message();
										msg.what = 1;
										msg.obj = result.getMsg();
										mHandler.sendMessage(msg);
									}
								} catch (Exception e1) {
									e1.printStackTrace();
								}
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							// Any transport failure shows a fixed retry message.
							Message msg1 = new Message();
							msg1.what = 0;
							msg1.obj = "网络连接失败，请重试！";
							mHandler.sendMessage(msg1);
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Created while the activity is constructed on the main thread, so messages run on its looper,
	 * where views may be changed.
	 */
	final Handler mHandler = new Handler() {
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			if (msg.what == 0)
				GlobalMethod.alertMsg(ProductDetailAdressActivity.this, (String) msg.obj);
			if (msg.what == 1) {
				// Relies on APIAddressList.getMsg() returning a List of UserAddressBean; the cast
				// is unchecked.
				addresses = (List<UserAddressBean>) msg.obj;
				lv_address.setAdapter(new ProductDetailAdressAdapter(getApplicationContext(), addresses));
			}
		}
	};
}
