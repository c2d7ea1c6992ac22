/*
 * Shows the user's product cards in a JazzyViewPager and keeps the red-bag list cache filled. On
 * first creation it posts the uid to the product-list endpoint on a worker thread, caches the raw
 * JSON for two days, then parses the cache and posts what=1 to build one MainViewPagerFragment per
 * product. When offline or on an empty reply it posts what=0, which alerts and falls back to
 * whatever list is cached. onResume fetches the red-bag list again only when the cache lacks a
 * successful one.
 */
package com.tellevel.iframily.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tellevel.iframily.R;
import com.tellevel.iframily.adapter.MainViewPagerAdapter;
import com.tellevel.iframily.adapter.MainViewPagerOutsideContainer;
import com.tellevel.iframily.bean.APIResultProduct;
import com.tellevel.iframily.bean.APIUserRedList;
import com.tellevel.iframily.bean.Product;
import com.tellevel.iframily.bean.UserRed;
import com.tellevel.iframily.helper.LoginHelper;
import com.tellevel.iframily.helper.myX509TrustManager;
import com.tellevel.iframily.util.GlobalMethod;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtilsSimple;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.cache.ACache;
import com.lidroid.xutils.util.CommonUtil;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.util.UnitUtil;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

public class MainFragment extends Fragment {
	MainViewPagerAdapter mAdapter;
	@ViewInject(R.id.pager_container)
	MainViewPagerOutsideContainer mContainer;
	@ViewInject(R.id.header_title)
	TextView header_title;

	Handler handler;
	Context mAppContext;
	View rootView;
	LoginHelper loginHelper;
	JazzyViewPager vp;
	List<Product> pList;
	ACache aCache;
	List<MainViewPagerFragment> cards = new ArrayList<MainViewPagerFragment>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view and all setup are made once and reused. On later calls the kept rootView is
		// removed from its old parent so it can be returned again, since a view that already has a
		// parent cannot be added elsewhere.
		if (rootView == null) { // 避免重复创建新视图
			rootView = inflater.inflate(R.layout.fragment_main, container, false);
			ViewUtils.inject(this, rootView);
			loginHelper = new LoginHelper(getActivity());
			mAppContext = inflater.getContext().getApplicationContext();
			aCache = ACache.get(getActivity());
			pList = new ArrayList<Product>();
			// The handler must exist before getCard, which posts to it directly when the network
			// is unavailable.
			initHandler();
			getCard();

		}
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();

		// redBagisExist returns false for a missing, expired, unparsable or non-success cache
		// entry, which triggers a refetch.
		if (!redBagisExist()) {
			getRedbagList();
		}
		MobclickAgent.onPageStart("MainScreen"); // 统计页面
	}

	

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MainScreen");
	}

	private void initHandler() {
		handler = new Handler() {
			@Override
			public void dispatchMessage(Message msg) {
				super.dispatchMessage(msg);
				try {
					// what=0 shows the message, then falls back to the cached product list.
					if (msg.what == 0) {
						GlobalMethod.alertMsg(getActivity(), (String) msg.obj);
						getCardFromCache();
					}

					else if (msg.what == 1) {
						showCard();
					}

				} catch (Exception e) {
					e.printStackTrace();

				}
			}
		};
	}

	/**
	 * Called both on the main thread (after what=0) and on the worker thread (after a fetch). It
	 * sets pList before posting what=1 so that showCard reads the new list.
	 */
	private void getCardFromCache() {

		String resultString = aCache.getAsString("cache.cardlist");

		Gson gson = new Gson();
		try {

			APIResultProduct result = gson.fromJson(resultString,
					APIResultProduct.class);

			if (result.getState().equals("success")) {
				pList = result.getMsg();
				Message msg = new Message();
				msg.what = 1;

				handler.sendMessage(msg);
			}

		} catch (Exception ex) {
			ex.printStackTrace();

		}

	}

	private void saveDataToCache(String resultString) {
		aCache.put("cache.cardlist", resultString, 172800);
	}

	private void getCard() {

		if (!CommonUtil.isNetworkAvailable(getActivity())) {
			Message msg = new Message();
			msg.what = 0;
			msg.obj = getString(R.string.network_error);
			handler.sendMessage(msg);
		} else {

			int uid = loginHelper.GetUid();
			final String params = "{\"uid\":" + uid + "}";
			LogUtils.v(params);

			new Thread(new Runnable() {
				@Override
				public void run() {

					/**
					 * 2.用myX509TrustManager类来获取SSLContext
					 */
					SSLContext sslContext = null;
					myX509TrustManager xtm = new myX509TrustManager();
					try {
						sslContext = SSLContext.getInstance("SSL");
						// 使用TrustManager来初始化SSLContext
						X509TrustManager[] xtmArray = new X509TrustManager[] { xtm };
						sslContext.init(null, xtmArray, new SecureRandom());
					} catch (GeneralSecurityException e) {

						e.printStackTrace();
					}
					// 3.创建SSLSocketFactory
					SSLSocketFactory sf = sslContext.getSocketFactory();

					String resultString = HttpUtilsSimple
							.executeHttpPostJSONSSL(
									"https://203.0.113.10/app_api/Product/GetProductListByUid",
									params, sf);
					if (resultString == null || resultString.equals("")) {
						Message msg = new Message();
						msg.what = 0;
						msg.obj = "刷新数据失败";
						handler.sendMessage(msg);
					} else {
						// The raw reply is cached before it is parsed, so even a non-success reply
						// replaces the previous entry; getCardFromCache then posts what=1 only for
						// a success state.
						saveDataToCache(resultString);
						getCardFromCache();
					}

				}
			}).start();

		}
	}

	private void showCard() {
		vp = mContainer.getViewPager();
		// Cards are built only when the list is empty, and later calls reuse them. For example, 3
		// products give 3 fragments, and the offscreen limit of 3 keeps every page alive.
		if (cards.size() == 0) {
			for (int i = 0; i < pList.size(); i++) {
				MainViewPagerFragment f = new MainViewPagerFragment(
						getActivity(), pList.get(i), loginHelper);

				cards.add(f);
			}
		}

		mAdapter = new MainViewPagerAdapter(getActivity()
				.getSupportFragmentManager(), cards);
		vp.setTransitionEffect(JazzyViewPager.TransitionEffect.ZoomIn);
		vp.setAdapter(mAdapter);
		vp.setCurrentItem(0);
		// A 16dp page margin is converted to pixels for the device.
		vp.setPageMargin(UnitUtil.dip2px(mAppContext, 16));
		vp.setOffscreenPageLimit(cards.size());
	}

	private List<UserRed> redlist;

	/**
	 * On success it also fills redlist as a side effect; any exception, including a null cache
	 * string, yields false.
	 */
	private Boolean redBagisExist() {

		try {

			String resultString = aCache.getAsString("cache.redinfolist");

			Gson gson = new Gson();

			APIUserRedList result = gson.fromJson(resultString,
					new TypeToken<APIUserRedList>() {
					}.getType());

			if (result.getState().equals("success")) {
				redlist = result.getMsg();
				return true;
			}
			return false;
		} catch (Exception e1) {

			return false;

		}
	}

	// 将APIResult<String>的json存入缓存
	private void saveRedInfoToCache(String resultString) {
		aCache.put("cache.redinfolist", resultString, 172800);
	}

	private void getRedbagList() {

		// Runs only for a logged-in user. The phone from the login helper, with its first two
		// characters dropped, goes unquoted into a numeric JSON field.
		if (loginHelper.isLogin()) {
			String Phone = loginHelper.GetPhone().substring(2);
			final String params = "{\"UserPhone\":" + Phone + "}";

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
					String resultString = HttpUtilsSimple
							.executeHttpPostJSONSSL(
									"https://203.0.113.10/app_api/User/GetUserRedInfo",
									params, sf);

					// Only a success reply is cached and no message is posted, so this fetch
					// reaches screens only through the cache.redinfolist entry.
					Gson gson = new Gson();
					try {

						APIUserRedList result = gson.fromJson(resultString,
								new TypeToken<APIUserRedList>() {
								}.getType());

						if (result.getState().equals("success")) {
							// 将json存入缓存
							saveRedInfoToCache(resultString);

						}
					} catch (Exception ex) {
						ex.printStackTrace();

					}

				}
			}).start();
		}
	}
}
