/*
 * Shows the user's services in a grid. Creating the view starts an HTTPS request for the logged-in
 * uid's service list. The network callback posts its results to mHandler with one of three codes:
 * 0 for toast text, 1 for a loaded list and 2 for a downloaded icon. Code 1 installs the adapter
 * and starts one thread per service to fetch its icon, and each finished icon triggers a grid
 * refresh. Clicking a grid item opens either the backup screen or a browser screen.
 */
package com.tellevel.iframily.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.tellevel.iframily.R;
import com.tellevel.iframily.activity.BrowserActivity;
import com.tellevel.iframily.activity.ServiceBackupActivity;
import com.tellevel.iframily.adapter.ServiceCardListAdapter;
import com.tellevel.iframily.bean.APIResult;
import com.tellevel.iframily.bean.APIServiceList;
import com.tellevel.iframily.bean.SerCardListBean;
import com.tellevel.iframily.helper.LoginHelper;
import com.tellevel.iframily.helper.MySSLSocketFactory;
import com.tellevel.iframily.helper.PictureUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.List;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class BitmapFragment extends Fragment implements
		AdapterView.OnItemClickListener {

	@ViewInject(R.id.gv_service)
	private GridView gv_service;
	private ServiceCardListAdapter cardadapter;
	/**
	 * Cache location handed to PictureUtil.getImageBitmap for every icon download.
	 */
	public static final String path_cache = "/iframily_pictures";
	/**
	 * Set by the network callback and again by the handler; onItemClick indexes it by grid
	 * position.
	 */
	private List<SerCardListBean> cardlist;
	Intent intent;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.bitmap_fragment, container, false);
		// Fills gv_service from its @ViewInject annotation, so it must run before
		// setOnItemClickListener touches the grid.
		ViewUtils.inject(this, view);
		update();
		gv_service.setOnItemClickListener(this);
		return view;
	}

	
	@Override
	public void onResume() {

		super.onResume();
		MobclickAgent.onPageStart("MainScreen"); // 统计页面
	}

	@Override
	public void onPause() {

		super.onPause();
		MobclickAgent.onPageEnd("MainScreen");
	}

	/**
	 * Bound to the looper of the thread that builds the fragment. Every grid and toast change goes
	 * through here, including those from the network callback and the icon threads.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {

			// The default dispatch only calls the empty handleMessage, so the real work is the
			// code below.
			super.dispatchMessage(msg);
			// Drops replies that arrive after the fragment has left its activity, since every
			// branch needs a context or the adapter.
			if (getActivity() == null) // 回应到达前已离开页面
				return;
			// 将信息显示到Toast上
			if (msg.what == 0) {
					Toast.makeText(getActivity().getApplicationContext(),
							(String) msg.obj, Toast.LENGTH_SHORT).show();
			}
			// 服务列表加载成功，逐个下载图标
			if (msg.what == 1) {
				cardlist = (List<SerCardListBean>) msg.obj;	
				cardadapter = new ServiceCardListAdapter(getActivity(), cardlist);
				gv_service.setAdapter(cardadapter);
				cardadapter.notifyDataSetChanged();
				// One thread per service, so ten services start ten downloads at once. Each thread
				// stores its bitmap on the bean and then posts code 2.
				for(final SerCardListBean bean:cardlist){		
					new Thread(){			
						public void run() {
							Bitmap bm = PictureUtil.getImageBitmap(bean.getService_icon(), path_cache);
							bean.setBm(bm);
							Message msg = mHandler.obtainMessage();
							msg.what = 2;
							msg.sendToTarget();
							}
					}.start();
				}
			}
			//刷新图片
			if(msg.what ==2){
				// Runs once per finished icon, so n services cause n redraws in whatever order the
				// downloads end.
				cardadapter.notifyDataSetChanged();
			}	
		};
	};
	
	public void update() {

		try {
			// Loading the default-type keystore with a null stream gives an empty store, and
			// MySSLSocketFactory is built from it.
			KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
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
				LoginHelper login= new LoginHelper(getActivity().getApplicationContext());
				int uid = login.GetUid();
				
				SSLSocketFactory sf = new MySSLSocketFactory(trustStore);

				HttpUtils httpUtils = new HttpUtils();
				httpUtils.configSSLSocketFactory(sf);
				String url = "https://203.0.113.10/app_api/user/GetServiceListByUID?uid="
					+ uid;
				httpUtils.send(HttpRequest.HttpMethod.GET,url,
						new RequestCallBack() {
							@Override
							public void onSuccess(ResponseInfo responseInfo) {
								
								String resultString = (String) responseInfo.result;
								final Gson gson = new Gson();
								// a plain-string result means an error state; otherwise parse as service list
								try {
									APIResult<String> resultbean = gson
											.fromJson(resultString,
													new TypeToken<APIResult<String>>() {
													}.getType());
									// A state other than "success" is shown as the toast text. A
									// "success" reply with a string message sends nothing, so the
									// grid stays empty.
									if (!resultbean.getState().equals("success")) {
										Message msg = new Message();
										msg.what = 0;
										msg.obj = resultbean.getState();
										mHandler.sendMessage(msg);
									
									}
								
								} catch (Exception e1) {
								
									try {
								
										// Second attempt, reading the reply as a list. A
										// non-success state here sends nothing, and any parse or
										// null error ends in the generic failure toast.
										APIServiceList  resultbean = gson.fromJson(resultString, new TypeToken<APIServiceList >() {}.getType());
										if (resultbean.getState().equals("success")) {
											cardlist = resultbean.getMsg();
											Message msg = new Message();
											msg.what = 1;
											msg.obj = cardlist;
											mHandler.sendMessage(msg);
										}
									} catch (Exception e) {
										e.printStackTrace();
										Message msg = new Message();
										msg.what = 0;
										msg.obj = "获取服务列表失败";
										mHandler.sendMessage(msg);
									}
								}
								
								
							}

							@Override
							public void onFailure(HttpException error,
									String msg) {
								// The library's error message is ignored; the user always sees the
								// same retry text.
								Message msg2 = new Message();
								msg2.what = 0;
								msg2.obj = "网络连接失败，请重试!";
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
		} catch (KeyStoreException e1) {
			e1.printStackTrace();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {	
		// Position 0 always opens the backup screen, whatever item sits there. Other positions
		// read cardlist.get(position), so list item 0 never reaches the browser.
		if(position ==0){
			intent = new Intent(getActivity(), ServiceBackupActivity.class);	
		}else{
			intent = new Intent(getActivity(), BrowserActivity.class);
			SerCardListBean bean=cardlist.get(position);
			// The service title, not a separate field, is what the browser receives as its "url"
			// extra.
			String url=bean.getService_title();
			intent.putExtra("url", url);
			intent.putExtra("title", bean.getService_name());
		}
		startActivity(intent);
	}
}
