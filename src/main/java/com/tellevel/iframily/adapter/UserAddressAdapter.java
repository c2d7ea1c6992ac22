/*
 * Shows the user's addresses in a SwipeListView whose rows carry delete and edit buttons. Delete
 * closes and dismisses the row in the list view, then posts the address id to the server on a
 * background thread. The reply is parsed with Gson and any message is sent to mHandler, which
 * shows it as a toast on the thread that created the adapter. Edit opens MeInfoAddressEditActivity
 * with the address fields passed as string extras.
 */
package com.tellevel.iframily.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.tellevel.iframily.R;
import com.tellevel.iframily.activity.MeInfoAddressEditActivity;
import com.tellevel.iframily.bean.APIResult;
import com.tellevel.iframily.bean.UserAddressBean;
import com.tellevel.iframily.helper.myX509TrustManager;
import com.fortysevendeg.swipelistview.SwipeListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtilsSimple;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

public class UserAddressAdapter extends BaseAdapter {
	private Context context;
	private List<UserAddressBean> list;
	private LayoutInflater mInflater;
	private SwipeListView mSwipeListView;

	public UserAddressAdapter(Context context, int textViewResourceId, List<UserAddressBean> list,
			SwipeListView mSwipeListView) {
		this.context = context;
		this.list = list;
		this.mSwipeListView = mSwipeListView;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Each bind looks up all views again and sets new click listeners, so the listeners always use
	 * this row's current position.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		View cView;
		if (convertView != null) {
			cView = convertView;
		} else {
			cView = mInflater.inflate(R.layout.me_info_address_item, null);
		}
		UserAddressBean bean = list.get(position);
		TextView name = (TextView) cView.findViewById(R.id.meinfo_addr_name);
		TextView phone = (TextView) cView.findViewById(R.id.meinfo_addr_tel);
		TextView province = (TextView) cView.findViewById(R.id.meinfo_addr_province);
		TextView city = (TextView) cView.findViewById(R.id.meinfo_addr_city);
		TextView area = (TextView) cView.findViewById(R.id.meinfo_addr_area);
		Button delete_address = (Button) cView.findViewById(R.id.delete_address);
		Button edit_address = (Button) cView.findViewById(R.id.edit_address);

		name.setText(bean.getName());
		// Long.toString turns the numeric phone into text, because setText takes a CharSequence.
		phone.setText(Long.toString(bean.getPhone()));
		province.setText(bean.getProvince());
		city.setText(bean.getCity());
		area.setText(bean.getArea());

		delete_address.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The row is closed and dismissed in the list view before the request starts. The
				// backing list is left unchanged here.
				mSwipeListView.closeAnimate(position);
				mSwipeListView.dismiss(position);
				deleteAddress(list.get(position).getID());
			}
		});
		edit_address.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSwipeListView.closeAnimate(position);
				mSwipeListView.dismiss(position);
				Intent gotoAddressEdit = new Intent(context, MeInfoAddressEditActivity.class);
				// The ID and phone are sent as strings, so the edit screen reads every extra as a
				// String.
				gotoAddressEdit.putExtra("edit_ID", String.valueOf(list.get(position).getID()));
				gotoAddressEdit.putExtra("edit_name", list.get(position).getName());
				gotoAddressEdit.putExtra("edit_tel", Long.toString(list.get(position).getPhone()));
				gotoAddressEdit.putExtra("edit_City", list.get(position).getCity());
				gotoAddressEdit.putExtra("edit_Province", list.get(position).getProvince());
				gotoAddressEdit.putExtra("edit_detail", list.get(position).getArea());
				gotoAddressEdit.putExtra("edit_code", list.get(position).getCode());
				// FLAG_ACTIVITY_NEW_TASK lets startActivity work when context is not an Activity.
				gotoAddressEdit.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(gotoAddressEdit);
			}
		});
		return cView;
	}

	/**
	 * Builds the JSON body by concatenation, so id 7 gives {"id":7}. The request runs on a new
	 * thread because Android forbids network calls on the main thread.
	 */
	private void deleteAddress(final int id) {
		final String params = "{\"id\":" + id + "}";

		new Thread(new Runnable() {

			@Override
			public void run() {
				SSLContext sslContext = null;
				myX509TrustManager xtm = new myX509TrustManager();
				try {
					sslContext = SSLContext.getInstance("SSL");
					X509TrustManager[] xtmArray = new X509TrustManager[] { xtm };
					sslContext.init(null, xtmArray, new SecureRandom());
				} catch (GeneralSecurityException e) {
					e.printStackTrace();
				}
				SSLSocketFactory sf = sslContext.getSocketFactory();
				String url = "https://203.0.113.10/app_api/User/DelUserAddressInfo";
				String result = HttpUtilsSimple.executeHttpPostJSONSSL(url, params, sf);
				// A null or empty reply is treated as a connection failure and shows the retry
				// message.
				if (result != null && !result.equals("")) {
					Gson gson = new Gson();
					// The reply is first parsed with String data, and only a non-success state
					// shows the server's msg. If that parse throws, it is parsed again with
					// UserAddressBean data, and the success toast appears only on that second
					// path.
					try {
						APIResult<String> cAPIResult = gson.fromJson(result,
								new TypeToken<APIResult<String>>() {
								}.getType());
						if (!cAPIResult.getState().equals("success")) {
							Message msg = new Message();
							msg.what = 0;
							msg.obj = cAPIResult.getMsg();
							mHandler.sendMessage(msg);
						}
					} catch (Exception e) {
						try {
							APIResult<UserAddressBean> cAPIResult = gson.fromJson(result,
									new TypeToken<APIResult<UserAddressBean>>() {
									}.getType());
							if (cAPIResult.getState().equals("success")) {
								Message msg = new Message();
								msg.what = 0;
								msg.obj = "删除成功";
								mHandler.sendMessage(msg);
							}
						} catch (Exception e1) {
							e1.printStackTrace();
						}

					}
				} else {
					Message msg = new Message();
					msg.what = 0;
					msg.obj = "网络连接失败，请重试！";
					mHandler.sendMessage(msg);
				}
			}
		}).start();
	}

	/**
	 * A Handler built with no arguments binds to the looper of the thread that constructs the
	 * adapter, so toasts posted from the worker thread run there.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			if (msg.what == 0) {
				Toast.makeText(context, (CharSequence) msg.obj, Toast.LENGTH_SHORT).show();
			}
		}
	};
}
