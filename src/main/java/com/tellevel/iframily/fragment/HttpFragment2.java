/*
 * Builds the personal-centre screen: it fills the nickname and UID from the user JSON held in
 * shared preferences, loads the avatar on a worker thread, and fires two background HTTPS posts,
 * one for the user's red-bag list and one for the red-bag usage record. Worker threads never touch
 * views; each posts a Message whose what code (1 list, 2 usage, 3 no red bags, 9 avatar ready, 0
 * and 5 failures) the shared handler turns into UI changes. Successful replies are stored in
 * ACache for two days under keys that the cache readers parse again. The click handlers only
 * launch the related activities.
 */
package com.tellevel.iframily.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tellevel.iframily.R;
import com.tellevel.iframily.activity.MeAccountActivity;
import com.tellevel.iframily.activity.MeInfoActivity;
import com.tellevel.iframily.activity.MeOrdersActivity2;
import com.tellevel.iframily.activity.MeRedbagActivity2;
import com.tellevel.iframily.activity.MeSettingActivity;
import com.tellevel.iframily.activity.PayActivity;
import com.tellevel.iframily.bean.APIResult;
import com.tellevel.iframily.bean.APIUserRedList;
import com.tellevel.iframily.bean.RedBagUseBean;
import com.tellevel.iframily.bean.RedBagUseCountBean;
import com.tellevel.iframily.bean.UserInfo;
import com.tellevel.iframily.bean.UserRed;
import com.tellevel.iframily.helper.LoginHelper;
import com.tellevel.iframily.helper.PictureUtil;
import com.tellevel.iframily.helper.myX509TrustManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtilsSimple;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.cache.ACache;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

/**
 * 个人设置中心
 */
public class HttpFragment2 extends Fragment {

	/**
	 * Static, so these injected views are shared by every instance of the fragment; handler case 1
	 * switches between this count row and img_more.
	 */
	@ViewInject(R.id.me_redbag_amountrl)
	public static RelativeLayout redbag_amountrl;
	@ViewInject(R.id.me_redbagmore)
	public static ImageView img_more;
	@ViewInject(R.id.me_redbag_amounttv)
	public static TextView redbag_amounttv;

	@ViewInject(R.id.me_avatarimg)
	ImageView avatar;
	@ViewInject(R.id.me_nicknametv)
	static TextView nicknametv;
	@ViewInject(R.id.me_uidtv)
	static TextView uidtv;

	UserInfo user;
	Bitmap bm_personimage;
	/**
	 * Default local avatar path, later overwritten by the avatar thread with the path PictureUtil
	 * returns for the user's photo.
	 */
	private String bm_path = PictureUtil.getSDCardDir(path_cache) + "/" + "faceImage.jpg";
	public static final String path_cache = "/iframily_pictures";

	Intent intent;
	private ACache aCache;
	LoginHelper login;
	private ArrayList<UserRed> redBagList = new ArrayList<UserRed>();
	private RedBagUseCountBean UseRedBagRecord;
	/**
	 * Stays -1 until a usage reply arrives and handler case 2 stores its count.
	 */
	private int UseRedCount = -1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The cache and login helper must exist before showUserinfo and getUserRedBag run, since
		// getUserRedBag reads the phone from login straight away.
		aCache = ACache.get(getActivity());
		login = new LoginHelper(getActivity());
		View view = inflater.inflate(R.layout.me, container, false);
		// Injection must come before showUserinfo, which writes to nicknametv and uidtv.
		ViewUtils.inject(this, view); // 注入view和事件

		showUserinfo();
		// 获取红包信息
		getUserRedBag();
		return view;

	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MainScreen"); // 统计页面
	}

	@OnClick(R.id.me_info)
	public void metoinfo(View v) {

		intent = new Intent(getActivity(), MeInfoActivity.class);
		startActivity(intent);

	}

	@OnClick(R.id.me_redbagrl)
	public void metoredbag(View v) {

		intent = new Intent(getActivity(), MeRedbagActivity2.class);
		startActivity(intent);

	}

	@OnClick(R.id.me_account)
	public void metoaccount(View v) {

		intent = new Intent(getActivity(), MeAccountActivity.class);
		startActivity(intent);

	}

	@OnClick(R.id.me_order)
	public void metoorder(View v) {

		intent = new Intent(getActivity(), MeOrdersActivity2.class);
		startActivity(intent);

	}

	@OnClick(R.id.me_waterflowrl)
	public void metoflow(View v) {
		// Uses a local intent rather than the field and opens the pay screen with fixed extras:
		// BagID "TuanPay" and Price "0.0".
		Intent intent = new Intent(getActivity(), PayActivity.class);
		intent.putExtra("BagID", "TuanPay");
		intent.putExtra("Price", "0.0");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);

	}

	@OnClick(R.id.me_setting)
	public void metosetting(View v) {

		intent = new Intent(getActivity(), MeSettingActivity.class);
		startActivity(intent);

	}

	// 将APIResult<String>的json存入缓存
	private void saveRedInfoToCache(String resultString) {
		// 172800 seconds is 48 hours, so a cached list expires after two days; MainFragment reads
		// and writes the same key.
		aCache.put("cache.redinfolist", resultString, 172800);
	}

	// 将RedBagUseBean 的json存入缓存
	private void saveRedCountToCache(String resultString) {
		aCache.put("cache.redcount", resultString, 172800);
	}

	// 从缓存中读取红包信息 获取APIResult<String>的json
	private void getRedInfoFromCache() {

		// Null when nothing is cached or the entry has expired; Gson then returns null, the
		// getState call throws, and the catch swallows it, so nothing is posted.
		String resultString = aCache.getAsString("cache.redinfolist");

		Gson gson = new Gson();
		try {

			APIUserRedList result = gson.fromJson(resultString, new TypeToken<APIUserRedList>() {
			}.getType());

			// Only a "success" state posts what=1 with the list, reusing the same display path as
			// a fresh network reply.
			if (result.getState().equals("success")) {

				Message msg = new Message();
				msg.what = 1;
				msg.obj = result.getMsg();
				handler.sendMessage(msg);
			}

		} catch (Exception ex) {
			ex.printStackTrace();

		}

	}

	// 从缓存中读取红包使用次数 RedBagUseBean的json
	private void getRedCountCache() {

		String resultString = aCache.getAsString("cache.redcount");

		Gson gson = new Gson();
		try {

			RedBagUseBean result = gson.fromJson(resultString, new TypeToken<RedBagUseBean>() {
			}.getType());

			// A cached success posts what=2, the same message the usage thread sends after a live
			// fetch.
			if (result.getState().equals("success")) {

				Message msg = new Message();
				msg.what = 2;
				msg.obj = result.getMsg();
				handler.sendMessage(msg);
			}

		} catch (Exception ex) {
			ex.printStackTrace();

		}

	}

	/**
	 * 获取红包信息，包括两个线程 1：获取红包信息 2：获取本期红包使用信息
	 */

	public void getUserRedBag() {
		/**
		 * 1.获取用户电话（去掉前两位）
		 * */

		String UserPhone = login.GetPhone().substring(2);

		/**
		 * 2.拼接json参数（数字时需要去掉引号）
		 */
		final String params = "{\"UserPhone\":" + UserPhone + "}";

		/**
		 * 开启新的线程获取用户红包信息
		 */
		new Thread(new Runnable() {

			@Override
			public void run() {

				// Each request builds its own SSLContext initialised with a myX509TrustManager;
				// the socket factory taken from it is what the JSON post uses.
				SSLContext sslContext = null;
				myX509TrustManager xtm = new myX509TrustManager();
				try {
					sslContext = SSLContext.getInstance("SSL");

					// 使用TrustManager来初始化该上下文，TrustManager只是被SSL的Socket所使用
					X509TrustManager[] xtmArray = new X509TrustManager[] { xtm };
					sslContext.init(null, xtmArray, new SecureRandom());
				} catch (GeneralSecurityException e) {

					e.printStackTrace();
				}

				// 创建SSLSocketFactory
				SSLSocketFactory sf = sslContext.getSocketFactory();

				// 2)向服务器提交JSON数据--通过URL
				String resultString = HttpUtilsSimple.executeHttpPostJSONSSL(
						"https://203.0.113.10/app_api/User/GetUserRedInfo", params, sf);

				// A null or empty reply is treated as a connection failure and posted as what=0
				// with a retry message.
				if (resultString != null && !resultString.equals("")) {

					Gson gson = new Gson();
					try {
						// 红包信息以List的json格式返回，故不能用APIResult的json格式解析
						LogUtils.v(" 显示红包信息:" + resultString);
						// The reply is parsed as APIResult<String> first. An error reply whose msg
						// is a string parses, while a success reply whose msg is a list throws,
						// which sends control to the catch that parses it as APIUserRedList. The
						// catch is therefore the normal success path.
						APIResult<String> result = gson.fromJson(resultString,
								new TypeToken<APIResult<String>>() {
								}.getType());

						// Inside the try, only non-success replies act; a success reply that
						// parsed with a string msg falls through and nothing is posted.
						if (!result.getState().equals("success")) {
							// The no-red-bag reply is still cached under cache.redinfolist and
							// posted as what=3; any other failure message is posted as what=0.
							if (result.getMsg().equals("该用户没有红包信息")) {
								Message msg = new Message();
								saveRedInfoToCache(resultString);
								msg.what = 3;
								msg.obj = result.getMsg();
								handler.sendMessage(msg);

							} else {
								Message msg = new Message();
								msg.what = 0;
								msg.obj = result.getMsg();
								handler.sendMessage(msg);
							}

						}

					} catch (Exception e) {

						try {

							// This is the second attempt, using the list shape. Only a success
							// reply is cached and posted as what=1, carrying the UserRed list.
							APIUserRedList result = gson.fromJson(resultString,
									new TypeToken<APIUserRedList>() {
									}.getType());

							if (result.getState().equals("success")) {
								// 将json存入缓存
								Message msg = new Message();
								saveRedInfoToCache(resultString);
								msg.what = 1;
								msg.obj = result.getMsg();
								handler.sendMessage(msg);
							}

						} catch (Exception ex) {
							ex.printStackTrace();

						}
					}

				} else {

					Message msg = new Message();
					msg.what = 0;
					msg.obj = "网络连接失败，请重试！";
					handler.sendMessage(msg);
				}
			}
		}).start();

		// 开启一个新的线程获取用户红包使用记录
		new Thread(new Runnable() {

			@Override
			public void run() {

				SSLContext sslContext = null;
				myX509TrustManager xtm = new myX509TrustManager();
				try {
					sslContext = SSLContext.getInstance("SSL");

					// 使用TrustManager来初始化该上下文，TrustManager只是被SSL的Socket所使用
					X509TrustManager[] xtmArray = new X509TrustManager[] { xtm };
					sslContext.init(null, xtmArray, new SecureRandom());
				} catch (GeneralSecurityException e) {

					e.printStackTrace();
				}

				// 创建SSLSocketFactory
				SSLSocketFactory sf = sslContext.getSocketFactory();

				// Same pattern as the list thread, sharing the same phone params but posting to
				// the history endpoint.
				String resultString = HttpUtilsSimple.executeHttpPostJSONSSL(
						"https://203.0.113.10/app_api/User/GetRedHistory", params, sf);

				if (resultString != null && !resultString.equals("")) {

					Gson gson = new Gson();
					try {
						// 红包使用信息不是APIResult的json格式时，改用RedBagUseBean解析
						LogUtils.v(" 显示红包使用信息:" + resultString);
						// A non-success reply with a string msg posts what=5. A success reply
						// fails this parse and falls to the RedBagUseBean parse in the catch.
						APIResult<String> result = gson.fromJson(resultString,
								new TypeToken<APIResult<String>>() {
								}.getType());
						if (!result.getState().equals("success")) {
							Message msg = new Message();
							msg.what = 5;
							msg.obj = "获取红包使用次数失败";
							handler.sendMessage(msg);

						}

					} catch (Exception e) {

						try {
							RedBagUseBean result = gson.fromJson(resultString,
									new TypeToken<RedBagUseBean>() {
									}.getType());

							// On success the raw JSON is cached under cache.redcount and msg is
							// posted as what=2; the handler casts it to RedBagUseCountBean.
							if (result.getState().equals("success")) {
								// 将json存入缓存
								Message msg = new Message();
								saveRedCountToCache(resultString);
								msg.what = 2;
								msg.obj = result.getMsg();
								handler.sendMessage(msg);
							}

						} catch (Exception ex) {
							ex.printStackTrace();

						}

					}

				} else {

					Message msg = new Message();
					msg.what = 5;
					msg.obj = "网络连接失败，请重试！";
					handler.sendMessage(msg);
				}

			}
		}).start();

	}

	/**
	 * Created with the fragment on the main thread, so the view updates in dispatchMessage run
	 * there. Cases 0 and 3 do nothing, and what=5 matches no case.
	 */
	Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case 0:// 提示信息

				break;
			case 1:// 显示红包信息
				redBagList = (ArrayList<UserRed>) msg.obj;
				// Counts the entries whose red type is not -1. For example, types [0, -1, 2] give
				// 2, shown as "2个红包" with img_more hidden; a count of zero hides the count row and
				// shows img_more.
				int unusedCount = 0;
				for (UserRed userred : redBagList) {
					if (userred.getRedType() != -1) {
						unusedCount = unusedCount + 1;
					}
				}
				if (unusedCount > 0) {
					img_more.setVisibility(View.GONE);
					redbag_amountrl.setVisibility(View.VISIBLE);
					redbag_amounttv.setText(unusedCount + "个红包");
				} else {
					redbag_amountrl.setVisibility(View.GONE);
					img_more.setVisibility(View.VISIBLE);
				}
				break;

			case 2:// 显示红包的使用次数
				UseRedBagRecord = (RedBagUseCountBean) msg.obj;
				// Stores the count in UseRedCount; nothing else in this class reads it.
				UseRedCount = UseRedBagRecord.getCount();

				break;

			case 3:// 该用户没有红包信息

				break;
			case 9:// 显示头像

				// The avatar is set only when the worker thread produced a bitmap.
				if (bm_personimage != null) {
					avatar.setImageBitmap(bm_personimage);

				}

				break;
			}
		}
	};

	private void showUserinfo() {
		try {

			// With the empty default or missing data, Gson yields null and the getNickName call
			// throws; the catch leaves the text views unchanged, and the avatar thread then fails
			// on user as well.
			String json = getActivity().getSharedPreferences("com.tellevel.supergroup", Context.MODE_PRIVATE).getString(
					"userinfo_json", "");

			Gson gson = new Gson();
			user = gson.fromJson(json, UserInfo.class);

			String nickname = user.getNickName();
			int uid = user.getUID();
			nicknametv.setText(nickname);
			uidtv.setText(uid + "");

		} catch (Exception e) {

			e.printStackTrace();
		}
		// 头像
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// Runs on its own thread and reports back only through what=9; if user is null
					// or loading throws, the catch prints the trace and no message is sent.
					bm_personimage = PictureUtil.getImageBitmap(user.getPhoto(), path_cache);

					bm_path = PictureUtil.getImagePath(user.getPhoto(), path_cache);
					Message msg = new Message();
					msg.what = 9;
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

}
