/*
 * Shows the user's bank cards in a SwipeListView with the card number, a bank image and a type
 * label, and a delete button in each row. Delete closes and dismisses the row, then sends the UID
 * and card number to the server on a background thread. The reply is parsed with Gson and a toast
 * is shown through mHandler on the thread that created the adapter.
 */
package com.tellevel.iframily.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tellevel.iframily.R;
import com.tellevel.iframily.bean.APIResult;
import com.tellevel.iframily.bean.BankCardBean;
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

public class UserBankcardAdapter extends BaseAdapter {
	private Context context;
	private List<BankCardBean> list;
	private LayoutInflater mInflater;
	private SwipeListView mSwipeListView;

	public UserBankcardAdapter(Context context, int textViewResourceId, List<BankCardBean> list,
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

	public View getView(final int position, View convertView, ViewGroup parent) {
		View cView;
		if (convertView != null) {
			cView = convertView;
		} else {
			cView = mInflater.inflate(R.layout.me_account_bankcard_item, null);
		}
		BankCardBean bean = list.get(position);
		ImageView image = (ImageView) cView.findViewById(R.id.meacc_bankcard_img);
		TextView cardnum = (TextView) cView.findViewById(R.id.meacc_bankcarsnum);
		TextView cardtype = (TextView) cView.findViewById(R.id.meacc_bankcard_type);
		Button delete_bankcard = (Button) cView.findViewById(R.id.delete_bankcard);
		cardnum.setText(bean.getCard_number());
		// The image comes from a bitmap already stored on the bean; nothing is downloaded here.
		if (bean.getBm() != null) {
			image.setImageBitmap(bean.getBm());
		}
		// Card types 0, 1 and 2 map to the debit, credit and unknown labels.
		switch (bean.getCard_type()) {
		case 0:
			cardtype.setText("借记卡");
			break;
		case 1:
			cardtype.setText("信用卡");
			break;
		case 2:
			cardtype.setText("未知卡");
			break;
		}
		delete_bankcard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The row is closed and dismissed in the list view before the server call. The
				// list is not modified, and the card is chosen by reading list.get at click time.
				mSwipeListView.closeAnimate(position);
				mSwipeListView.dismiss(position);
				deleteBankCard(list.get(position).getUID(), list.get(position).getCard_number());
			}
		});
		return cView;
	}

	/**
	 * Builds the JSON by concatenation, so uid 5 and card "6222" give
	 * {"UID":5,"card_number":"6222"}. The method is public and runs the POST on a new thread.
	 */
	public void deleteBankCard(final int uid, final String card_number) {
		final String params = "{\"UID\":" + uid + ",\"card_number\":\"" + card_number
				+ "\"}";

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
				String url = "https://203.0.113.10/app_api/User/DelUserCardInfo";
				String result = HttpUtilsSimple.executeHttpPostJSONSSL(url, params, sf);
				// An empty or null reply shows the connection-failure toast.
				if (result != null && !result.equals("")){
					Gson gson = new Gson();
					// The reply is first read with String data, where a non-success state toasts
					// the server msg. If that throws, it is read with BankCardBean data, and only
					// a success state there shows the success toast.
					try{
					APIResult<String> cAPIResult = gson.fromJson(result,
							new TypeToken<APIResult<String>>() {
							}.getType());
					if (!cAPIResult.getState().equals("success")) {
						Message msg = new Message();
						msg.what = 0;
						msg.obj = cAPIResult.getMsg();
						mHandler.sendMessage(msg);
					}
				}catch(Exception e){
					try {
						APIResult<BankCardBean> cAPIResult = gson.fromJson(result,
								new TypeToken<APIResult<BankCardBean>>() {
								}.getType());
						if(cAPIResult.getState().equals("success")){
							Message msg = new Message();
							msg.what = 0;
							msg.obj = "删除成功";
							mHandler.sendMessage(msg);
						}
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					
				}
				}else {
					Message msg = new Message();
					msg.what = 0;
					msg.obj = "网络连接失败，请重试！";
					mHandler.sendMessage(msg);
				}
			}

		}).start();
	}

	/**
	 * Toasts each what == 0 message on the looper of the thread that built the adapter.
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
