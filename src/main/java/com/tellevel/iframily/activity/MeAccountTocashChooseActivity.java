/*
 * Fetches the logged-in user's bank cards from the server, shows them in a list and, when one is
 * tapped, saves that card's number to shared preferences and closes the screen. onCreate injects
 * the views and starts the request. The HTTP callback parses the reply and passes the outcome to
 * mHandler as a message: 0 is alert text, 1 is the card list. For message 1 the handler builds the
 * adapter and starts one icon-loading thread per card, and each thread posts message 2 to redraw
 * the list. chooselist is shared by the callback, the handler and onItemClick.
 */
package com.tellevel.iframily.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.tellevel.iframily.R;
import com.tellevel.iframily.adapter.UserChooseCardAdapter;
import com.tellevel.iframily.bean.APIBankcardList;
import com.tellevel.iframily.bean.APIResult;
import com.tellevel.iframily.bean.BankCardBean;
import com.tellevel.iframily.helper.LoginHelper;

import com.tellevel.iframily.helper.PictureUtil;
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

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.List;

import org.apache.http.conn.ssl.SSLSocketFactory;

@ContentView(R.layout.me_account_tocash_choose)
public class MeAccountTocashChooseActivity extends Activity implements
		AdapterView.OnItemClickListener {
	/**
	 * Rebuilt on every message 1; message 2 refreshes it and is only sent by threads started after
	 * it is assigned.
	 */
	UserChooseCardAdapter chooseAdapter;
	@ViewInject(R.id.me_account_tocash_chooselv)
	ListView chooselv;
	private List<BankCardBean> chooselist;
	/**
	 * Passed to PictureUtil.getImageBitmap together with each card's icon value when loading card
	 * images.
	 */
	public static final String path_cache = "/iframily_pictures";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		ViewUtils.inject(this);
		showCardNumer();
		chooselv.setOnItemClickListener(this);
	}

	// 返回按钮
	@OnClick(R.id.me_account_tocash_choose_back)
	public void chooseCardtomatocash(View v) {
		this.finish();
	}

	// 显示提现添加的银行卡的数据
	private void showCardNumer() {
		try {
			try {
				LoginHelper login = new LoginHelper(this.getApplication());
				// The user id is sent as the UID query parameter of the GET request.
				int UID = login.GetUid();
				// The SSLSocketFactory constructor throws checked exceptions; they are caught
				// below and only printed, so no request is sent and the list stays empty.
				SSLSocketFactory sf = new SSLSocketFactory((KeyStore) null);
				HttpUtils httpUtils = new HttpUtils();
				httpUtils.configSSLSocketFactory(sf);
				httpUtils.send(
						HttpRequest.HttpMethod.GET,
						"https://203.0.113.10/app_api/User/GetCardListByUID?UID=" + UID,
						new RequestCallBack() {

							@Override
							public void onSuccess(ResponseInfo responseInfo) {
								String resultString = (String) responseInfo.result;
								Gson gson = new Gson();
								// First try the reply as a plain string result. A reply whose msg
								// is a card array does not fit the String type, so the parse
								// throws and the catch below retries with the list type. A success
								// reply whose msg is a string sends no message.
								try {
									APIResult<String> result = gson
											.fromJson(
													resultString,
													new TypeToken<APIResult<String>>() {
													}.getType());
									if (!result.getState()
											.equals("success")) {
										Message msg = new Message();
										msg.what = 0;
										msg.obj = result.getMsg();// 显示返回的错误信息
										mHandler.sendMessage(msg);
									}
								} catch (Exception e) {
									// Second attempt: read the reply as a card list and, on
									// "success", hand the list to the handler as message 1.
									try {
										APIBankcardList result = gson
												.fromJson(
														resultString,
														new TypeToken<APIBankcardList>() {
														}.getType());
										if (result.getState().equals(
												"success")) {
											chooselist = result.getMsg();
											Message msg = new Message();
											msg.what = 1;
											msg.obj = chooselist;
											mHandler.sendMessage(msg);
										}
									} catch (Exception e2) {
										// Both parse attempts failed, so show a fixed
										// refresh-failure alert.
										e2.printStackTrace();
										Message msg = new Message();
										msg.what = 0;
										msg.obj = "刷新数据失败";
										mHandler.sendMessage(msg);
									}
								}
							}

							@Override
							public void onFailure(HttpException error,
									String msg) {
								// Transport failures never reach parsing; the user only sees a
								// fixed retry alert.
								Message msg1 = new Message();
								msg1.what = 0;
								msg1.obj = "网络连接失败，请重试！";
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
	 * Created in a field initializer, so it runs on the activity's main thread; the icon threads
	 * reach the adapter only through message 2.
	 */
	Handler mHandler = new Handler() {
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			if (msg.what == 0) {
				GlobalMethod.alertMsg(MeAccountTocashChooseActivity.this,
						(String) msg.obj);
			}
			if (msg.what == 1) {
				chooselist = (List<BankCardBean>) msg.obj;
				chooseAdapter = new UserChooseCardAdapter(getApplication(),
						chooselist);
				chooselv.setAdapter(chooseAdapter);
				chooseAdapter.notifyDataSetChanged();
				// One thread per card. Each stores its bitmap on the bean and posts message 2, so
				// three cards cause three list refreshes, in whatever order the images finish.
				for (final BankCardBean bean : chooselist) {
					new Thread(new Runnable() {
						public void run() {
							Bitmap bm = PictureUtil.getImageBitmap(
									bean.getCard_icon(), path_cache);
							bean.setBm(bm);
							Message msg = new Message();
							msg.what = 2;
							mHandler.sendMessage(msg);
						}
					}).start();
				}
			}
			if (msg.what == 2) {
				chooseAdapter.notifyDataSetChanged();
			}
		}
	};

	// 实现listview的onItemilickListener接口
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The list view has no header rows here, so position indexes chooselist directly.
		BankCardBean bean = chooselist.get(position);
		String card_number = bean.getCard_number();
		SharedPreferences perference = getSharedPreferences(
				"com.tellevel.supergroup", Context.MODE_PRIVATE);
		// 存
		SharedPreferences.Editor editor = perference.edit();
		// commit writes synchronously, so the number is stored before finish returns control to
		// the previous screen.
		editor.putString("card_number", card_number);
		editor.commit();
		finish();
	}
}
