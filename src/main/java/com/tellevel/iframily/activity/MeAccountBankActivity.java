/*
 * Shows the logged-in user's bank cards in a swipeable list and refetches them every time the
 * screen resumes. onResume calls showBankCard, which sends an HTTPS GET carrying the user id. Its
 * callback parses the reply first as a string-message result and, if that parse throws, as a card
 * list, then posts what=1 to mHandler. The handler builds the adapter, applies swipe settings
 * through reload, and starts one thread per card to load its icon; each of those threads posts
 * what=2 to redraw the list. cardlist and cardadapter are shared by the handler, the icon threads
 * and the swipe listener, and both the list footer and a button open the add-card screen.
 */
package com.tellevel.iframily.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.tellevel.iframily.R;
import com.tellevel.iframily.adapter.UserBankcardAdapter;
import com.tellevel.iframily.bean.APIBankcardList;
import com.tellevel.iframily.bean.APIResult;
import com.tellevel.iframily.bean.BankCardBean;
import com.tellevel.iframily.helper.LoginHelper;
import com.tellevel.iframily.helper.MySSLSocketFactory;
import com.tellevel.iframily.helper.PictureUtil;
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
import com.lidroid.xutils.util.LogUtils;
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

@ContentView(R.layout.me_account_bankcard)
public class MeAccountBankActivity extends Activity {

	@ViewInject(R.id.meacc_bankcardlv)
	private SwipeListView lv_bankcard;

	/**
	 * Set in the network callback and again in the handler from the message; the dismiss listener
	 * later removes entries from it by position.
	 */
	private List<BankCardBean> cardlist;

	UserBankcardAdapter cardadapter;

	/**
	 * Static, written in onCreate and read by reload to size the swipe offset.
	 */
	public static int deviceWidth;
	/**
	 * Cache folder name passed to PictureUtil together with each card's icon address.
	 */
	public final static String path_cache = "/iframily_pictures";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		ViewUtils.inject(this);

		deviceWidth = getDeviceWidth();

		RelativeLayout listFooter = (RelativeLayout) LayoutInflater.from(getApplicationContext()).inflate(
				R.layout.me_account_bankcard_footer, null);

		// The footer is added here, before showBankCard sets any adapter, which older ListView
		// versions require for footers.
		lv_bankcard.addFooterView(listFooter);

		listFooter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getApplication(), MeAccountBankAddActivity.class);
				startActivity(intent);
			}
		});
	}

	private int getDeviceWidth() {
		return getResources().getDisplayMetrics().widthPixels;
	}

	@Override
	protected void onResume() {
		// Because the fetch runs in onResume, coming back from the add-card screen reloads the
		// list with the new card.
		showBankCard();
		super.onResume();
	}

	@OnClick(R.id.mabank_toaccount)
	public void mabanktoaccount(View v) {
		finish();
	}

	@OnClick(R.id.mabank_toaccountadd)
	public void mabanktoaccountadd(View v) {

		Intent intent = new Intent(this,MeAccountBankAddActivity.class);
		startActivity(intent);
	}

	@SuppressWarnings("deprecation")
	private void showBankCard() {
		try {
			KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
			try {
				// Loading with a null stream initialises an empty key store, which is then handed
				// to MySSLSocketFactory.
				trustStore.load(null, null);
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (CertificateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			try {
				LoginHelper help = new LoginHelper(getApplication());
				int UID = help.GetUid();

				SSLSocketFactory sf = new MySSLSocketFactory(trustStore);
				HttpUtils httpUtils = new HttpUtils();

				httpUtils.configSSLSocketFactory(sf);

				httpUtils.send(HttpRequest.HttpMethod.GET, "https://203.0.113.10/app_api/User/GetCardListByUID?UID=" + UID, new RequestCallBack() {

					@Override
					public void onFailure(HttpException error, String errorMsg) {
						Message msg = new Message();
						msg.what = 0;
						msg.obj = "网络连接失败，请重试！";
						mHandler.sendMessage(msg);
					}

					@Override
					public void onSuccess(ResponseInfo responseInfo) {
						String resultString = (String) responseInfo.result;
						Gson gson = new Gson();

						try {
							// 如果调用接口返回数据是string类型
							LogUtils.v(" 显示用户银行卡信息" + resultString);
							// First attempt: when the msg field is a string, a non-success state
							// is shown as an alert, and a success state posts nothing. When msg is
							// a JSON array, Gson throws and the catch below retries.
							APIResult<String> result = gson.fromJson(resultString, new TypeToken<APIResult<String>>() {
							}.getType());
							if (!result.getState().equals("success")) {
								Message msg = new Message();
								msg.what = 0;
								msg.obj = result.getMsg();
								mHandler.sendMessage(msg);
							}
						} catch (Exception e) {
							try {
								// 如果调用接口返回的是list类型
								APIBankcardList result = gson.fromJson(resultString,new TypeToken<APIBankcardList>() {
											}.getType());
								if (result.getState().equals("success")) {
									cardlist = result.getMsg();
									Message msg = new Message();
									msg.what = 1;
									msg.obj = cardlist;
									mHandler.sendMessage(msg);
								}
							} catch (Exception ex) {
								ex.printStackTrace();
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
		} catch (KeyStoreException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Created during activity construction on the main thread, so its messages run on the UI
	 * thread. super.dispatchMessage runs first, then what selects: 0 alerts with a text, 1 binds a
	 * new card list, 2 redraws rows after an icon arrives.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			if (msg.what == 0) {
				GlobalMethod.alertMsg(MeAccountBankActivity.this, (String) msg.obj);
			}
			if (msg.what == 1) {
				cardlist = (List<BankCardBean>) msg.obj;

				// A new adapter is built on every load rather than reusing the old one.
				cardadapter = new UserBankcardAdapter(getApplicationContext(), R.layout.me_account_bankcard_item, cardlist,lv_bankcard);
				lv_bankcard.setAdapter(cardadapter);

				reload();

				lv_bankcard.setSwipeListViewListener(new TestBaseSwipeListViewListener());

				cardadapter.notifyDataSetChanged();

				// 每张卡的图标在单独的线程中加载
				for (final BankCardBean bean : cardlist) {
					// Each card gets its own thread, so three cards produce three what=2 messages,
					// and each of them redraws the list once its bitmap is stored on the bean.
					new Thread(new Runnable() {
						public void run() {
							Bitmap bm = PictureUtil.getImageBitmap(bean.getCard_icon(), path_cache);
							bean.setBm(bm);
							Message msg = new Message();
							msg.what = 2;
							mHandler.sendMessage(msg);
						}
					}).start();
				}
			}

			if (msg.what == 2) {
				// Only redraws; it relies on cardadapter already having been set by a what=1
				// message.
				cardadapter.notifyDataSetChanged();// 激活绑定数据源的所有控件更新
			}
		}
	};

	protected void reload() {
		lv_bankcard.setSwipeMode(3);
		lv_bankcard.setSwipeActionLeft(0);
		// The offset is the integer two-thirds of the screen width, so a 1080-pixel width gives
		// 720.
		lv_bankcard.setOffsetLeft(deviceWidth*2/3);
		lv_bankcard.setAnimationTime(0);
		lv_bankcard.setSwipeOpenOnLongPress(false);
        lv_bankcard.setAnimationCacheEnabled(true);
	}

	class TestBaseSwipeListViewListener extends BaseSwipeListViewListener {

		@Override
		public void onDismiss(int[] reverseSortedPositions) {
			System.out.println("onDismiss");
			// Positions are removed in array order. With the descending order the parameter name
			// indicates, for example [4, 1], removing index 4 first leaves index 1 still pointing
			// at the intended card.
			for (int position : reverseSortedPositions) {
				cardlist.remove(position);
			}
			cardadapter.notifyDataSetChanged();
		}

		@Override
		public void onStartOpen(int position, int action, boolean right) {
			// Opening one row first closes any other open row, so at most one row is open.
			lv_bankcard.closeOpenedItems();
		}
	}
}
