/*
 * Shows the user's cash-out records in a pull-to-refresh list. showCashList posts the user id as
 * JSON over HTTPS on a background thread and reports to mHandler with one of three codes: 0 is an
 * alert, 1 is the record list, 2 is the no-records text plus an empty-state background. Message 1
 * sets up the XListView and installs CashAdapter. The adapter shows each record's masked card
 * number, amount, time and state text. A pull waits 2.5 seconds, repeats the request and closes
 * the refresh header; load-more is switched off.
 */
package com.tellevel.iframily.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tellevel.iframily.R;
import com.tellevel.iframily.bean.APIResult;
import com.tellevel.iframily.bean.UserCashList;
import com.tellevel.iframily.bean.UserCashoutBean;
import com.tellevel.iframily.helper.LoginHelper;

import com.tellevel.iframily.util.GlobalMethod;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtilsSimple;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.AppManager;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.markmao.pulltorefresh.widget.XListView;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

@ContentView(R.layout.tocash_list)
public class MeAccountTocashRecordActivity extends Activity implements
		XListView.IXListViewListener, AdapterView.OnItemClickListener {
	/**
	 * Replaced with a new list on every successful load; CashAdapter keeps a reference to the same
	 * list.
	 */
	private List<UserCashoutBean> cashList;
	private CashAdapter cashAdapter;
	@ViewInject(R.id.me_cashlv)
	XListView mListView;
	@ViewInject(R.id.tocash_list_bg)
	RelativeLayout tocash_list_bg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		ViewUtils.inject(this);
		showCashList();
		mListView.setOnItemClickListener(this);
	}

	@OnClick(R.id.tocash_list_back)
	public void backOnClick(View v) {
		this.finish();
	}

	/**
	 * Only called from message 1, so pull-to-refresh is wired up only after the first successful
	 * load.
	 */
	private void showListView() {
		mListView.setPullRefreshEnable(true);
		mListView.setPullLoadEnable(false);
		mListView.setAutoLoadEnable(false);
		mListView.setXListViewListener(this);
		mListView.setRefreshTime(getTime());
	}

	/**
	 * Month-day hour:minute label shown as the list's last refresh time.
	 */
	private String getTime() {
		SimpleDateFormat refreshTimeFormat = new SimpleDateFormat("MM-dd HH:mm",
				Locale.CHINA);
		return refreshTimeFormat.format(new Date());
	}

	@Override
	public void onRefresh() {
		// After 2500 ms it starts a new background request and then closes the refresh header at
		// once, without waiting for the reply.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				showCashList();
				onLoad();
			}
		}, 2500);
	}

	/**
	 * Left empty because showListView disables load-more.
	 */
	@Override
	public void onLoadMore() {

	}

	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(getTime());
	}

	private void showCashList() {
		LoginHelper helper = new LoginHelper(getApplicationContext());
		int UID = helper.GetUid();
		// Builds the request body by hand; a UID of 42 gives {"UID":42}.
		final String params = "{\"UID\":" + UID + "}";
		new Thread(new Runnable() {
			public void run() {
				SSLContext sslContext = null;
				try {
					sslContext = SSLContext.getInstance("SSL");
					// Passing null key and trust managers makes the context use the platform
					// defaults.
					sslContext.init(null, null, new SecureRandom());
				} catch (GeneralSecurityException e) {
					e.printStackTrace();
				}
				SSLSocketFactory sf = sslContext.getSocketFactory();
				String resultString = HttpUtilsSimple.executeHttpPostJSONSSL(
						"https://203.0.113.10/app_api/User/GetUserCashoutRecordList",
						params, sf);
				// A null or empty response is treated as a network failure.
				if (resultString != null && !resultString.equals("")) {
					Gson gson = new Gson();
					try {
						// As in the card screen, parse as a string result first; a list-valued msg
						// makes this throw and falls through to the UserCashList parse.
						APIResult<String> result = gson.fromJson(resultString,
								new TypeToken<APIResult<String>>() {
								}.getType());
						if (!result.getState().equals("success")) {
							// This exact server text means the user has no records. It is routed
							// to message 2, which shows the text and swaps the background, instead
							// of the generic failure alert.
							if (result.getMsg().equals("该用户没有提现记录")) {
								Message msg = new Message();
								msg.what = 2;
								msg.obj = result.getMsg();
								mHandler.sendMessage(msg);
							} else {
								Message msg = new Message();
								msg.what = 0;
								msg.obj = "提现失败";
								mHandler.sendMessage(msg);
							}
						}
					} catch (Exception e) {
						// Second attempt: the reply holds the record list, which is delivered as
						// message 1.
						try {
							UserCashList result = gson.fromJson(resultString,
									new TypeToken<UserCashList>() {
									}.getType());
							if (result.getState().equals("success")) {
								Message msg = new Message();
								msg.what = 1;
								msg.obj = result.getMsg();
								mHandler.sendMessage(msg);
							}
						} catch (Exception e2) {
							e2.printStackTrace();
							Message msg = new Message();
							msg.what = 0;
							msg.obj = "刷新数据失败";
							mHandler.sendMessage(msg);
						}
					}
				} else {
					Message msg1 = new Message();
					msg1.what = 0;
					msg1.obj = "网络连接失败，请重试！";
					mHandler.sendMessage(msg1);
				}
			}
		}).start();
	}

	Handler mHandler = new Handler() {
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			if (msg.what == 0) {
				GlobalMethod.alertMsg(MeAccountTocashRecordActivity.this,
						(String) msg.obj);
			}
			if (msg.what == 1) {
				showListView();
				cashList = (List<UserCashoutBean>) msg.obj;
				cashAdapter = new CashAdapter(getApplication(), cashList);
				mListView.setAdapter(cashAdapter);
				cashAdapter.notifyDataSetChanged();
			}
			if (msg.what == 2) {
				GlobalMethod.alertMsg(MeAccountTocashRecordActivity.this,
						(String) msg.obj);
				// Gives the screen an empty-state background when there are no records.
				tocash_list_bg.setBackgroundResource(R.drawable.freebg);
			}
		}
	};

	/**
	 * time is in seconds since the epoch and is multiplied to milliseconds; 90 becomes 90000 ms,
	 * formatted in the device's default time zone.
	 */
	public String getStrTime(Long time) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String strTime = sdf.format(new Date(time * 1000L));
		return strTime;
	}

	/**
	 * Inner adapter that reads getStrTime from the enclosing activity; rows are rebuilt from list
	 * on every getView.
	 */
	public class CashAdapter extends BaseAdapter {
		private Context context;
		private List<UserCashoutBean> list;
		private LayoutInflater mInflater;

		public CashAdapter(Context context, List<UserCashoutBean> list) {
			this.context = context;
			this.list = list;
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the item id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			// Recycled rows are reused, and every text field is reset below so old data does not
			// show.
			if (convertView != null) {
				view = convertView;
			} else {
				view = mInflater.inflate(
						R.layout.me_account_cashrecord_item, null);
			}
			UserCashoutBean bean = list.get(position);
			TextView cardnum = (TextView) view
					.findViewById(R.id.meacc_cashrecord_cardnum);
			TextView price = (TextView) view
					.findViewById(R.id.meacc_cashrecord_price);
			TextView ctime = (TextView) view
					.findViewById(R.id.meacc_cashrecord_ctime);
			TextView statemsg = (TextView) view
					.findViewById(R.id.meacc_cashrecord_statemsg);
			// Set the bare label first, so the row still shows it if masking throws.
			cardnum.setText("卡号：");
			try {
				// Keeps the first three characters, "***", and everything from index 13 on; a
				// 19-digit number shows 3 digits, then the mask, then the last 6. A null or
				// shorter value throws, is caught, and leaves only the label.
				cardnum.setText("卡号："
						+ bean.getCard_number().substring(0, 3)
						+ "***"
						+ bean.getCard_number().substring(13));
			} catch (Exception e) {
				e.printStackTrace();
			}
			price.setText("金额：" + String.valueOf(bean.getPrice()));
			// ctime is in seconds; getStrTime converts it.
			ctime.setText("时间：" + getStrTime(bean.getCtime()));
			statemsg.setText(bean.getStateMsg());
			return view;
		}
	}

	/**
	 * Row taps are accepted but do nothing.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}
}
