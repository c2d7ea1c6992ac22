/*
 * Shows one Product as a pager page: title, policy subtitle, a big image loaded on a worker
 * thread, and buttons that lead to login, payment, a browser page or group creation depending on
 * login state and product fields. Products in state 2 are shown dimmed and locked, with a
 * per-second countdown to their begin time. Worker threads never touch views; they post codes to
 * the shared handler: 1 hides the countdown, 2 shows the bitmap left in bm, 3 shows the fetched
 * cash total, 4 falls back to the product name. The click handlers rely on product, context and
 * login, which onCreateView restores from the arguments when the no-argument constructor was used.
 */
package com.tellevel.iframily.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tellevel.iframily.R;
import com.tellevel.iframily.activity.BrowserActivity;
import com.tellevel.iframily.activity.GroupCreateActivity;
import com.tellevel.iframily.activity.PayActivity;
import com.tellevel.iframily.activity.QuickLoginActivity;
import com.tellevel.iframily.bean.APIResult;
import com.tellevel.iframily.bean.CashBagBean;
import com.tellevel.iframily.bean.Product;
import com.tellevel.iframily.bean.UserRed;
import com.tellevel.iframily.helper.LoginHelper;
import com.tellevel.iframily.helper.PictureUtil;
import com.tellevel.iframily.helper.myX509TrustManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtilsSimple;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.cache.ACache;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Date;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

public class MainViewPagerFragment extends Fragment {

	/**
	 * Never read; the countdown uses its own local tDiff.
	 */
	private long tDiff;
	Product product;
	LoginHelper login;
	@ViewInject(R.id.item_top)
	RelativeLayout item_top;
	@ViewInject(R.id.item_bottom)
	RelativeLayout item_bottom;
	@ViewInject(R.id.tv_item_title)
	TextView tv_item_title;
	@ViewInject(R.id.tv_item_subtitle)
	TextView tv_item_subtitle;
	@ViewInject(R.id.item_center_img)
	ImageView item_center_img;
	@ViewInject(R.id.item_center_suoimg)
	ImageView item_center_suo;
	@ViewInject(R.id.btn_group)
	Button btn_group;
	@ViewInject(R.id.group)
	LinearLayout group;
	@ViewInject(R.id.btn_left)
	Button btn_left;
	@ViewInject(R.id.btn_right)
	Button btn_right;
	@ViewInject(R.id.ll_time)
	LinearLayout ll_time;
	@ViewInject(R.id.hour_time)
	TextView hour_time;
	@ViewInject(R.id.min_time)
	TextView min_time;
	@ViewInject(R.id.ss_time)
	TextView ss_time;
	@ViewInject(R.id.day_time)
	TextView day_time;
	private Boolean counting = false;
	private Thread thread;
	Intent intent;
	Context context;

	private ACache aCache;
	private List<UserRed> redlist;

	public static final String path_cache = "/iframily_pictures";

	public MainViewPagerFragment(Context context, Product product,
			LoginHelper login) {
		this.context = context;
		this.product = product;
		this.login = login;
		// The product is stored in the arguments so that onCreateView can read it back when the
		// system re-creates the page through the no-argument constructor.
		setArguments(new Bundle()); // 系统重建时用无参构造，商品从参数中取回
		getArguments().putSerializable("product", product);
	}

	@OnClick(R.id.btn_group)
	public void onButtonClick(View v) {
		// Only product type 0 with IfGroup "0" reacts; any other combination makes the tap do
		// nothing. A logged-out user goes to login first.
		if (product.getProductType() == 0) {
			if (product.getIfGroup().equals("0")) {
				if (!login.isLogin()) {
					intent = new Intent(context, QuickLoginActivity.class);
					startActivity(intent);
				} else if (product.getRID().equals("8888")) {
					Intent intent = new Intent(getActivity(),
							PayActivity.class);
					intent.putExtra("BagID", "TuanPay");
					intent.putExtra("Price", "0.0");
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				} else {
					intent = new Intent(getActivity(), BrowserActivity.class);
					String url = login.getRedURL(product.getProductLink());
					intent.putExtra("url", url); // 传递所需信息
					intent.putExtra("title", product.getProductName());
					startActivity(intent);
				}
			}
		}
	}

	@OnClick(R.id.btn_left)
	public void groupInvite(View v) {
		if (!login.isLogin()) {
			intent = new Intent(context, QuickLoginActivity.class);
			startActivity(intent);
		} else {
			intent = new Intent(getActivity(), GroupCreateActivity.class);
			// Saves pid, name and state before starting GroupCreateActivity. commit() writes them
			// synchronously, so they are stored before the activity starts. onCreateView writes
			// the same keys for group products.
			SharedPreferences preferences = context.getSharedPreferences(
					"com.tellevel.supergroup", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit(); // 获取Editor
			editor.putInt("pid", product.getPID());
			editor.putString("ProductName", product.getProductName());
			editor.putInt("ProductState", product.getState());
			editor.commit();
			startActivity(intent);
		}

	}

	@OnClick(R.id.btn_right)
	public void groupJoin(View v) {
		if (!login.isLogin()) {
			intent = new Intent(context, QuickLoginActivity.class);
			startActivity(intent);
		} else {
			intent = new Intent(getActivity(), BrowserActivity.class);
			String url = login.getRedURL(product.getProductLink());
			intent.putExtra("url", url); // 传递所需信息
			intent.putExtra("title", product.getProductName());
			startActivity(intent);
		}
	}

	public MainViewPagerFragment() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(
				R.layout.fragment_main_viewpager_item, // fragment所依赖的xml布局.
				container, false);
		ViewUtils.inject(this, view);
		aCache = ACache.get(getActivity());
		// A null product means the page was re-created by the system, so product, context and
		// login are rebuilt from the arguments and the host activity.
		if (product == null) {
			product = (Product) getArguments().getSerializable("product");
			context = getActivity();
			login = new LoginHelper(context);
		}
		// A failure while reading product fields is only logged, so the rest of the page is still
		// set up.
		try {
			if (product.getRID().equals("8888")) {
				tv_item_title.setText("现金红包总额 ￥ 0.00");
				if (login.isLogin()) {
					getRedTotal();
				}
			} else {
				tv_item_title.setText(product.getProductName());
			}
		} catch (Exception e) {
			e.printStackTrace(); // 输出异常信息
		}
		try {
			tv_item_subtitle.setText(product.getPolicy());
			getBigImage();
		} catch (Exception e) {
			e.printStackTrace(); // 输出异常信息
		}

		// IfGroup "1" swaps the single button for the two-button group row. IfGroup "0" keeps the
		// single button with the red-button text.
		if (product.getIfGroup().equals("1")) {
			btn_group.setVisibility(View.GONE);
			group.setVisibility(View.VISIBLE);
			btn_left.setText(product.getGroupBtnText());
			btn_right.setText(product.getRedBtnText());

			// sharedPreferences存储
			SharedPreferences preferences = context.getSharedPreferences(
					"com.tellevel.supergroup", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit(); // 获取Editor
			editor.putInt("pid", product.getPID());
			editor.putString("ProductName", product.getProductName());
			editor.putInt("ProductState", product.getState());
			editor.commit();
		} else if (product.getIfGroup().equals("0")) {
			btn_group.setText(product.getRedBtnText());
		}
		if (product.getState() == 2) {
			// 倒计时
			Date date1 = new Date(product.getBeginTime() * 1000L);
			Date date2 = new Date();

			// A begin time already passed hides the row right away. The countdown still starts,
			// and its first tick also hides the row through message 1.
			if (date1.getTime() - date2.getTime() <= 0) {
				ll_time.setVisibility(View.GONE);
			} else {
				ll_time.setVisibility(View.VISIBLE);
			}

			item_top.setBackgroundColor(0x4f333333);
			item_bottom.setBackgroundColor(0x4f333333);
			tv_item_title.setTextColor(0x3f000000);
			tv_item_subtitle.setTextColor(0x4fff8000);
			item_center_suo.setVisibility(View.VISIBLE);
			btn_group.setBackgroundColor(0x3fff8000);
			btn_group.setTextColor(0x4fffffff);
			// Clicks are disabled on all three buttons, so a locked product cannot start login,
			// payment or group actions.
			btn_group.setClickable(false);
			btn_left.setBackgroundColor(0x4fff8000);
			btn_left.setTextColor(0x4fffffff);
			btn_left.setClickable(false);
			btn_right.setBackgroundColor(0x4fff8000);
			btn_right.setTextColor(0x4fffffff);
			btn_right.setClickable(false);
			startCountdown();
		}
		return view;
	}

	private void startCountdown() {
		counting = true;
		// The first tick is posted rather than called, so it runs on the handler's thread after
		// view creation finishes.
		handler.post(new MyThread());
	}

	/**
	 * Updates the countdown to the product's begin time and re-posts itself
	 * every second until the time is reached.
	 */
	public class MyThread implements Runnable {
		/**
		 * Captured once, when the runnable is created by startCountdown.
		 */
		long product_time = product.getBeginTime();

		@Override
		public void run() {
			if (counting == true) {
				// 倒计时模式
				Date date1 = new Date(product_time * 1000);
				Date date2 = new Date();

				long tDiff = date1.getTime() - date2.getTime();

				// Splits the remaining milliseconds into units. For tDiff = 90,061,000: day = 1,
				// hour = 25 - 24 = 1, min = 1501 - 1440 - 60 = 1, ss = 90061 - 86400 - 3600 - 60 =
				// 1.
				long day = tDiff / (1000 * 60 * 60 * 24);

				long hour = tDiff / (1000 * 60 * 60) - (24 * day);
				long min = tDiff / (1000 * 60) - (24 * day * 60) - (60 * hour);
				long ss = tDiff / (1000) - (24 * day * 60 * 60) - (60 * hour
						* 60) - (60 * min);

				String strday = String.format("%02d%n", day);
				day_time.setText(strday);

				String strhour = String.format("%02d%n", hour);
				hour_time.setText(strhour);

				String strmin = String.format("%02d%n", min);
				min_time.setText(strmin);

				String strss = String.format("%02d%n", ss);
				ss_time.setText(strss);

				// The tick is re-posted before the end check. Once counting is set to false, that
				// last queued run does nothing, which ends the loop.
				handler.postDelayed(this, 1000);
				if (tDiff <= 0) {
					ll_time.setVisibility(View.GONE);
					Message message = new Message();
					message.what = 1;
					handler.sendMessage(message);
					counting = false;
				}
			}
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Drops the pending tick and any queued result messages, so none of them update views that
		// no longer exist.
		handler.removeCallbacksAndMessages(null); // 离开页面后倒计时不再重发
	}

	/**
	 * Written by the image thread and read by handler case 2, which only runs after that thread
	 * sends message 2.
	 */
	private Bitmap bm;

	private void getBigImage() {
		// 拼团图片显示
		new Thread() {
			@Override
			public void run() {
				bm = PictureUtil.getImageBitmap(
						product.getProductBigImg(), path_cache);
				Message msg = handler.obtainMessage();
				msg.what = 2;
				msg.sendToTarget();
			}
		}.start();
	}

	public void getRedTotal() {
		// Drops the first two characters of the stored phone value; a value shorter than two
		// characters throws here, on the calling thread.
		String params = "{\"userphone\":" + login.GetPhone().substring(2)
				+ "}";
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
				final SSLSocketFactory sf = sslContext.getSocketFactory();
				String resultString = HttpUtilsSimple
						.executeHttpPostJSONSSL(
								"https://203.0.113.133/app_api/Red/GetRedTotal",
								params, sf);
				// An empty or missing response sends code 4, which puts the product name back in
				// place of the cash-total title.
				if (resultString == null || resultString.equals("")) {
					Message msg = new Message();
					msg.what = 4;
					msg.obj = "网络连接失败，请重试！";
					handler.sendMessage(msg);
				} else {
					Gson gson = new Gson();
					try {
						APIResult<CashBagBean> result = gson.fromJson(
								resultString,
								new TypeToken<APIResult<CashBagBean>>() {
								}.getType());
						if (result.getState().equals("success")) {
							Message msg = new Message();
							msg.what = 3;
							// Handler case 3 casts this object to CashBagBean, so getMsg must
							// yield that bean on success.
							msg.obj = result.getMsg();
							handler.sendMessage(msg);
						} else {
							Message msg = new Message();
							msg.what = 4;
							msg.obj = result.getMsg();
							handler.sendMessage(msg);
						}
					} catch (Exception e) {
						Message msg = new Message();
						msg.what = 4;
						msg.obj = "获取红包金额失败~";
						handler.sendMessage(msg);
					}
				}

			}
		}).start();
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the fragment, which is
	 * where all view updates below run.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				ll_time.setVisibility(LinearLayout.GONE);
				break;
			case 2:
				item_center_img.setImageBitmap(bm);
				break;
			case 3:
				CashBagBean cashBag = (CashBagBean) msg.obj;
				Double total = cashBag.getTotal();
				// The Double is appended with its default string form, so a total of 12.5 shows as
				// "￥12.5".
				tv_item_title.setText("现金红包总额 ￥" + total);
				break;
			case 4:
				tv_item_title.setText(product.getProductName());
				break;
			default:
				break;
			}
		}
	};

}
