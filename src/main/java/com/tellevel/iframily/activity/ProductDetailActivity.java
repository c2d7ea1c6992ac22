/*
 * Shows one product's detail screen. It reads image URLs and a price from the launching Intent and
 * builds an endlessly looping image carousel, which a background thread advances every 2 seconds
 * by posting to the UI thread. On each resume it loads product details from a cache, and it
 * submits an order as JSON over HTTPS on a worker thread. All results reach the UI through
 * mhandler: what 0 shows msg.obj as a toast, and what 1 carries a Product that fills the name,
 * price and option lists. The pick screens for area, colour, model and package get their choices
 * as comma-separated extras from product_parameter, and they write the chosen value straight into
 * this class's static TextViews.
 */
package com.tellevel.iframily.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tellevel.iframily.R;
import com.tellevel.iframily.bean.APIResult;
import com.tellevel.iframily.bean.OrderInfo;
import com.tellevel.iframily.bean.Product;
import com.tellevel.iframily.helper.LoginHelper;
import com.tellevel.iframily.helper.myX509TrustManager;
import com.tellevel.iframily.image.SmartImageView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.cache.ACache;
import com.lidroid.xutils.util.AppManager;
import com.lidroid.xutils.util.CommonUtil;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

@ContentView(R.layout.product_detail)
public class ProductDetailActivity extends Activity implements
		ViewPager.OnPageChangeListener {

	@ViewInject(R.id.product_detail_name)
	TextView product_name;
	@ViewInject(R.id.product_detail_price)
	TextView lessPrice;
	@ViewInject(R.id.product_detail_sprice)
	TextView product_sprice;
	Intent intent;
	/**
	 * Static so the pick screens can set the chosen text here without holding a reference to this
	 * activity; it refers to whichever view was last assigned.
	 */
	@ViewInject(R.id.product_detail_addr)
	static TextView product_address;
	@ViewInject(R.id.product_detail_colors)
	static TextView product_colors;
	@ViewInject(R.id.product_detail_models)
	static TextView product_models;
	@ViewInject(R.id.product_detail_areas)
	static TextView product_areas;
	@ViewInject(R.id.product_detail_packages)
	static TextView product_packages;

	private String ProductName;
	private double qytprice;
	private Product bean;

	private ViewPager mViewPager;//轮播图
	private String[] textArrays;
	private TextView tvImageDescription;
	private LinearLayout llPointGroup;
	private int previousPosition = 0;

	// 准备ImageView
	private List<ImageView> imageViewList;
	/**
	 * Replaced in mhandler case 1 once the cached product loads; until then the option clicks pass
	 * whatever the empty bean returns, and the pick screens show an empty list for null or empty
	 * extras.
	 */
	private Product.ProductTypeBean product_parameter = new Product.ProductTypeBean(); // 商品参数未载入时各选项为空

	private String[] imgs;

	ACache aCache;

	/**
	 * Written on the UI thread in onDestroy and read by the carousel thread; volatile makes the
	 * write visible there, so the loop ends after at most one more 2-second sleep.
	 */
	private volatile boolean isStop = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		ViewUtils.inject(this);
		// 轮播图片地址，以逗号分隔
		String urls = getIntent().getStringExtra("imageURLs");
		// Falls back to five empty URLs so the carousel still has pages and dots; init reads
		// textArrays[0] and dot 0, so at least one entry is needed. Example: "u1,u2,u3" gives
		// three pages.
		if(urls != null && !urls.equals(""))
			imgs = urls.split(",");
		else
			imgs = new String[]{"", "", "", "", ""};
		// Must run before the thread starts, because the thread reads mViewPager.
		init();
		// 每隔2秒自动切换到下一张轮播图
		new Thread(new Runnable() {
			@Override
			public void run() {
				while (!isStop) {
					SystemClock.sleep(2000);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							int position = mViewPager.getCurrentItem();
							// No wrap-around check is needed: the adapter's count is
							// Integer.MAX_VALUE, and pages are mapped onto images with a modulo.
							mViewPager.setCurrentItem(position + 1);
						}
					});
				}
			}
		}).start();
	}

	@Override
	protected void onResume() {
		// Reloads from the cache on every resume, including the first one right after onCreate.
		showDataFromCacheProduct();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		isStop = true;
		super.onDestroy();
	}

	private void init() {
		// Defaults to 0 when the extra is missing; the same value is sent as Amount when an order
		// is placed.
		qytprice = getIntent().getDoubleExtra("qytprice", 0);
		lessPrice.setText("\uFFE5" + qytprice);
		aCache = ACache.get(getApplication());

		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		tvImageDescription = (TextView) findViewById(R.id.tv_image_description);
		llPointGroup = (LinearLayout) findViewById(R.id.ll_point_group);

		// Must come before setAdapter and the two lines below, since instantiateItem and the dot
		// lookup index the lists built here.
		prepareData();

		mViewPager.setAdapter(new MyPagerAdapter());
		mViewPager.setOnPageChangeListener(this);

		tvImageDescription.setText(textArrays[0]);
		llPointGroup.getChildAt(0).setEnabled(true);

		// 从中间位置开始，以便可以向两个方向滑动
		int item = Integer.MAX_VALUE / 2 - 3;
		mViewPager.setCurrentItem(item);
	}

	@OnClick(R.id.detail_back)
	public void detailBackClick(View view) {
		finish();
	}

	@OnClick(R.id.basic_address)
	public void detailAddressClick(View view) {
		intent = new Intent(getApplication(), ProductDetailAdressActivity.class);
		startActivity(intent);
	}

	@OnClick(R.id.basic_colors)
	public void detailColorClick(View view) {
		intent = new Intent(getApplication(), ProductDetailColorActivity.class);
		intent.putExtra("detail_color", product_parameter.getColors());
		startActivity(intent);
	}

	@OnClick(R.id.basic_models)
	public void detailModelClick(View view) {
		intent = new Intent(getApplication(), ProductDetailModelActivity.class);
		intent.putExtra("detail_model", product_parameter.getModels());
		startActivity(intent);
	}

	@OnClick(R.id.basic_packages)
	public void detailPackagesClick(View view) {
		intent = new Intent(getApplication(), ProductDetailPackageActivity.class);
		intent.putExtra("detail_Taocan", product_parameter.getTaocan());
		startActivity(intent);
	}

	@OnClick(R.id.basic_areas)
	public void detailAreaClick(View view) {
		intent = new Intent(getApplication(), ProductDetailAreaActivity.class);
		intent.putExtra("detail_area", product_parameter.getCountry());
		startActivity(intent);
	}

	@OnClick(R.id.shoppingcart_submit)
	public void orderSubmitClick(View view) {
		int PID = getIntent().getIntExtra("PID", 0);
		LoginHelper login = new LoginHelper(getApplication());
		int UID = login.GetUid();
		String Address = "";
		// Address stays an empty string when the field shows no text.
		if(product_address.getText().toString() != null && !product_address.getText().toString().equals(""))
			Address = product_address.getText().toString();
		int GID = getIntent().getIntExtra("GID", 0);
		final String Name = login.GetName();
		final String Phone = login.GetPhone();
		// 字符串字段做JSON转义
		Gson jsonWriter = new Gson();
		// Each string goes through Gson.toJson, which adds quotes and escapes, so a"b becomes
		// "a\"b". String.valueOf turns a null name into the text null, so an order sent before the
		// product loads carries that as ProductName. Amount is the double's text, for example
		// 99.0.
		final String params = "{\"PID\":" + PID + ",\"ProductName\":" + jsonWriter.toJson(String.valueOf(ProductName)) + ",\"UID\":" + UID+",\"Address\":" + jsonWriter.toJson(Address) + ",\"Amount\":" + qytprice +
				",\"GID\":" + GID + ",\"Name\":" + jsonWriter.toJson(String.valueOf(Name)) + ",\"Phone\":" + jsonWriter.toJson(String.valueOf(Phone)) + "}";
		// With no network the order is not sent; only a toast is queued.
		if (!CommonUtil.isNetworkAvailable(getApplication())) {
			Message msg = new Message();
			msg.what = 0;
			msg.obj = getString(R.string.network_error);
			mhandler.sendMessage(msg);
		} else {
				new Thread(new Runnable() {
					@Override
					public void run() {
						// Builds an SSLContext whose only trust manager is myX509TrustManager and
						// hands its socket factory to the POST helper.
						SSLContext sslContext = null;
						myX509TrustManager xtm = new myX509TrustManager();
						try {
							sslContext = SSLContext.getInstance("SSL");
							X509TrustManager[] xtmArray = new X509TrustManager[] { xtm };
							sslContext.init(null, xtmArray, new java.security.SecureRandom());
						} catch (GeneralSecurityException e) {
							e.printStackTrace();
						}
						SSLSocketFactory sf = sslContext.getSocketFactory();
						String resultString = com.lidroid.xutils.HttpUtilsSimple.executeHttpPostJSONSSL("https://203.0.113.10/app_api/Order/AddOrder", params, sf);
						System.out.println("resultString:" + resultString);
						Gson gson = new Gson();
						try {
							// First tries to parse Msg as a String, and toasts it when the state
							// is not success. A success reply with a string Msg shows nothing.
							APIResult<String> result = gson.fromJson(resultString, new TypeToken<APIResult<String>>() {
							}.getType());
							// 提交订单
							if (!result.getState().equals("success")) {
								Message msg = new Message();
								msg.what = 0;
								msg.obj = result.getMsg();
								mhandler.sendMessage(msg);
							}
						} catch (Exception e) {
							try {
								// Reached when the string parse throws, for example when Msg is an
								// object. It parses the reply as OrderInfo and, on success, toasts
								// that the order has been created.
								OrderInfo result = gson.fromJson(resultString, OrderInfo.class);
								if (result.getState().equals("success")) {
									Message msg = new Message();
									msg.what = 0;
									msg.obj = "订单已生成";
									mhandler.sendMessage(msg);
								}
							} catch (Exception e2) {
								e2.printStackTrace();
							}
						}
					}
				}).start();
		}
	}
	/**
	 * Created while the activity is being constructed on the main thread, so it binds to the main
	 * Looper, and messages sent from the worker threads run on the UI thread. Overriding
	 * dispatchMessage and then calling super handles every message before the usual callback.
	 */
	Handler mhandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
				case 0:
					Toast.makeText(getApplication(), (CharSequence) msg.obj, Toast.LENGTH_SHORT).show();
					break;
				case 1:
					bean = (Product) msg.obj;
					ProductName = bean.getProductName();
					product_name.setText(ProductName);
					product_sprice.setText("\uFFE5" + Double.toString(bean.getPrice()));
					// From here on, the option clicks pass this product's colours, models,
					// packages and countries.
					product_parameter = bean.getProduct_Parameter();
					break;
				default:
					break;
			}
		}
	};
	/**
	 * Runs on the UI thread and only queues messages. It uses the same two-step parse as the order
	 * reply: a String Msg with a non-success state becomes a toast. A Product Msg makes the String
	 * parse throw, and the APIResult<Product> parse then sends the product as what 1. A missing or
	 * empty cache entry shows a timeout toast.
	 */
	private void showDataFromCacheProduct() {
		if (!CommonUtil.isNetworkAvailable(getApplication())) {
			Message msg = new Message();
			msg.what = 0;
			msg.obj = "网络连接失败，请重试！";
			mhandler.sendMessage(msg);
		} else {
			String resultString = aCache.getAsString("cache.productlist"); // 读取缓存
			if (resultString != null && !resultString.equals("")) {
				Gson gson = new Gson();
				try {
					APIResult<String> result = gson.fromJson(resultString, new TypeToken<APIResult<String>>() {
					}.getType());
					if (!result.getState().equals("success")) {
						Message msg = new Message();
						msg.what = 0;
						msg.obj = result.getMsg();
						mhandler.sendMessage(msg);
					}
				} catch (Exception e) {
					try {
						APIResult<Product> result = gson.fromJson(resultString,
								new TypeToken<APIResult<Product>>() {
								}.getType());
						if (result.getState().equals("success")) {
							Message msg = new Message();
							msg.what = 1;
							msg.obj = result.getMsg();
							mhandler.sendMessage(msg);
						}
					} catch (Exception e2) {
						e2.printStackTrace();
					}
				}
			} else {
				Message msg = new Message();
				msg.what = 0;
				msg.obj = "网络连接超时";
				mhandler.sendMessage(msg);
			}
		}
	}
	private void prepareData() {

		// One description per image, all blank, so indexes stay in step with imgs and the dots.
		textArrays = new String[imgs.length]; // 每张图一条说明
		Arrays.fill(textArrays, "");

		imageViewList = new ArrayList<ImageView>();

		for (int i = 0; i < imgs.length; i++) {
			SmartImageView iv = new SmartImageView(this);
			iv.setImageUrl(imgs[i]);
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			imageViewList.add(iv);

			View view = new View(this);
			view.setBackgroundResource(R.drawable.point_background);
			// Dots are 5×5 pixels with a 10-pixel left margin, and all start disabled;
			// onPageSelected enables one at a time.
			LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(5, 5);
			layoutParams2.leftMargin = 10;
			view.setLayoutParams(layoutParams2);

			view.setEnabled(false);
			llPointGroup.addView(view);
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int position) {
		// Maps the virtual page to an image index; previousPosition starts at 0 to match the dot
		// init enabled.
		int newPosition = position % imageViewList.size();
		tvImageDescription.setText(textArrays[newPosition]);
		llPointGroup.getChildAt(previousPosition).setEnabled(false);

		llPointGroup.getChildAt(newPosition).setEnabled(true);

		previousPosition = newPosition;

	}

	class MyPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// A near-endless count lets the user scroll in both directions from the middle start
			// page.
			return Integer.MAX_VALUE;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			mViewPager.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// A View can have only one parent. With two images, pages 10, 11 and 12 map to 0, 1, 0
			// while neighbours are still attached, so a fresh view replaces the list slot before
			// it is added again.
			int newPosition = position % imageViewList.size();
			if (imageViewList.get(newPosition).getParent() != null) { // 不足三张图时相邻页面对应同一张图：换一个新的视图
				SmartImageView iv = new SmartImageView(ProductDetailActivity.this);
				iv.setImageUrl(imgs[newPosition]);
				iv.setScaleType(ImageView.ScaleType.FIT_XY);
				imageViewList.set(newPosition, iv);
			}
			mViewPager.addView(imageViewList.get(newPosition));
			return imageViewList.get(newPosition);
		}

	}
}
