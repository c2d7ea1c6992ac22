/*
 * Shows the user's groups in a pull-to-refresh list, with a banner that counts pending group
 * invites. Group data is fetched on a worker thread and stored as the raw response string in
 * ACache under "cache.grouplist" for six hours. It is then read back from that cache and parsed,
 * and the parsed list reaches the UI thread as handler message 1, which replaces gList and
 * refreshes the adapter. Invites follow a parallel path and arrive as message 2, while message 0
 * shows a short text notice. initHandler must run before any fetch, because every worker posts to
 * handler.
 */
package com.tellevel.iframily.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tellevel.iframily.R;
import com.tellevel.iframily.activity.GroupInviteActivity;
import com.tellevel.iframily.activity.GroupMembersActivity;
import com.tellevel.iframily.bean.APIResult;
import com.tellevel.iframily.bean.InviteInfoBean;
import com.tellevel.iframily.bean.UserGroup;
import com.tellevel.iframily.bean.UserRed;
import com.tellevel.iframily.helper.LoginHelper;
import com.tellevel.iframily.helper.myX509TrustManager;
import com.tellevel.iframily.util.GlobalMethod;
import com.tellevel.iframily.widget.AppMsg;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtilsSimple;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.cache.ACache;
import com.lidroid.xutils.util.CommonUtil;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.markmao.pulltorefresh.widget.XListView;
import com.umeng.analytics.MobclickAgent;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

public class GroupFragment0910 extends Fragment implements XListView.IXListViewListener,
		AdapterView.OnItemClickListener {

	/**
	 * Application context that the adapter uses to inflate rows and load images, so rows hold no
	 * reference to the activity.
	 */
	Context mAppContext;
	/**
	 * Created only in onRefresh to delay the reload; it is separate from handler, which receives
	 * the worker results.
	 */
	Handler mHandler;

	View rootView;
	ViewGroup parent;
	GrougListAdapter mAdapter;

	/*
	 * 数据缓存
	 */
	ACache aCache;

	/**
	 * Starts empty so the adapter can be built before any data arrives; message 1 replaces the
	 * whole list rather than adding to it.
	 */
	List<UserGroup> gList = new ArrayList<UserGroup>();
	List<UserRed> rList;
	LoginHelper loginHelper;

	@ViewInject(R.id.xlv_group)
	XListView mListView;
	/*
	 * 新加邀请组建绑定
	 */
	@ViewInject(R.id.group_fragment_amountrl)
	RelativeLayout amountrl;
	@ViewInject(R.id.group_fragment_amounttv)
	TextView amounttv;

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept across calls, so returning to this fragment reuses the same
		// list and data instead of rebuilding and refetching them.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.group_fragment, container,
					false);
			ViewUtils.inject(this, rootView);

			mAppContext = inflater.getContext().getApplicationContext();
			aCache = ACache.get(getActivity());
			loginHelper = new LoginHelper(getActivity());

			// Must come before the fetches below, which post to handler from their worker threads.
			initHandler();

			// When offline, only a response cached in an earlier session is shown; if nothing is
			// cached, the 刷新数据失败 notice appears instead.
			if (!CommonUtil.isNetworkAvailable(getActivity())) {
				try {
					getDataFromCacheGroup();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				getDataFromServer();
				GroupInviteFromService();
				// Builds the adapter over the still empty list; the rows appear when message 1
				// arrives.
				showListView();
			}
		}
		// A reused rootView may still be attached to the container from the previous view
		// creation, and a view can have only one parent, so it is detached before being returned.
		parent = (ViewGroup) rootView.getParent();

		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			// Runs on every resume, so the group list is fetched again each time the fragment
			// comes back to the foreground.
			getDataFromServer();
			showListView();
		} catch (Exception e) {
			e.printStackTrace();
		}
		MobclickAgent.onPageStart("MainScreen");// 统计页面，"MainScreen"为页面名称，可自定义
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MainScreen");
	}

	// 新加点击邀请事件
	@OnClick(R.id.group_fragment_amountrl)
	public void showInviteOnclick(View v) {
		// The banner hides as soon as it is tapped and reappears only when a later invite fetch
		// reports a nonzero count.
		amountrl.setVisibility(View.GONE);
		Intent intent = new Intent(getActivity(), GroupInviteActivity.class);
		startActivity(intent);
	}

	// 初始化handler；
	Handler handler;

	private void initHandler() {
		// Created on the main thread during onCreateView, so messages posted from worker threads
		// are handled on the UI thread, where views may be touched.
		handler = new Handler() {
			@Override
			public void dispatchMessage(Message msg) {
				super.dispatchMessage(msg);
				switch (msg.what) {
				// msg.obj carries the text to show, either a string resource or a literal.
				case 0:
					AppMsg appMsg = AppMsg.makeText(getActivity(),
							(CharSequence) msg.obj, AppMsg.STYLE_INFO);
					appMsg.setAnimation(android.R.anim.slide_in_left,
							android.R.anim.slide_out_right);
					appMsg.setDuration(2500);
					appMsg.show();
					break;
				// msg.obj is the List<UserGroup> parsed from the cached response.
				case 1:
					gList = (List<UserGroup>) msg.obj;
					showListView();
					break;
				case 2:

					List<InviteInfoBean> list = (List<InviteInfoBean>) msg.obj;
					int inviteCount = list.size();
					// For example, three invites show the banner with 3个邀请, while zero hides it.
					if (inviteCount > 0) {
						amountrl.setVisibility(View.VISIBLE);
						amounttv.setText(inviteCount + "个邀请");
					} else {
						amountrl.setVisibility(View.GONE);
					}
					break;
				default:
					break;
				}

			}
		};
	}

	/*
	 * 获取群邀请信息
	 */
	private void GroupInviteFromService() {
		String params;
		if (!CommonUtil.isNetworkAvailable(getActivity())) {
			Message msg = new Message();
			msg.what = 0;
			msg.obj = getString(R.string.network_error);
			handler.sendMessage(msg);
		} else {
			LoginHelper loginHelper = new LoginHelper(getActivity());
			// The stored phone value has its first two characters dropped before use.
			String Phone = loginHelper.GetPhone().substring(2);

			// The phone is concatenated without quotes, so the body carries it as a bare JSON
			// value.
			params = "{\"Phone\":" + Phone + "}";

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
							.executeHttpPostJSONSSL("https://203.0.113.10/app_api/Inviter/GetAllGroupList",
									params, sf);
					Gson gson = new Gson();

					// First tries to read msg as a plain string; Gson throws when msg is a JSON
					// array, and only then does the catch block parse the response as an invite
					// list. A string msg means there is no list, so nothing is posted.
					try {
						@SuppressWarnings("unused")
						APIResult<String> result = gson
								.fromJson(
										resultString,
										new TypeToken<APIResult<String>>() {
										}.getType());

					} catch (Exception e) {

						try {
							APIResult<List<InviteInfoBean>> result = gson
									.fromJson(
											resultString,
											new TypeToken<APIResult<List<InviteInfoBean>>>() {
											}.getType());
							// Only a success state updates the banner; any other state leaves it
							// as it was.
							if (result.getState().equals("success")) {
								Message msg = new Message();
								msg.what = 2;
								msg.obj = result.getMsg();
								handler.sendMessage(msg);
							}
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					}
				}
			}).start();
		}
	}

	private void getDataFromCacheGroup() {
		// Returns null when nothing is stored under the key, in which case both parses below throw
		// and the failure notice is sent.
		String resultString = aCache.getAsString("cache.grouplist");
		Gson gson = new Gson();

		try {
			// Same two-step parse as the invite request: a string msg is a reply without a list
			// and is ignored, while the exception from an array msg leads to the list parse below.
			APIResult<String> result = gson.fromJson(resultString,
					new TypeToken<APIResult<String>>() {
					}.getType());
			if (result.getState().equals("success")) {

			}
		} catch (Exception e) {

			try {
				APIResult<List<UserGroup>> result = gson.fromJson(resultString,
						new TypeToken<APIResult<List<UserGroup>>>() {
						}.getType());
				if (result.getState().equals("success")) {
					Message msg = new Message();
					msg.what = 1;
					msg.obj = result.getMsg();
					handler.sendMessage(msg);
				}
			} catch (Exception e1) {
				// Reached when the cache is empty or the text is not a valid group list response.
				Message msg = new Message();
				msg.what = 0;
				msg.obj = "刷新数据失败";
				handler.sendMessage(msg);
				e1.printStackTrace();
			}
		}

	}

	/**
	 * 保存结果
	 * 
	 * @param cacheKey
	 * @param resultString
	 */
	private void saveDataToCache(String cacheKey, String resultString) {
		// 缓存存活时间（单位秒）
		final int cacheTime = 6 * 60 * 60;
		// 将结果进行二次缓存
		aCache.put(cacheKey, resultString, cacheTime);
	}

	private void getDataFromServer() {
		String params;
		if (!CommonUtil.isNetworkAvailable(getActivity())) {
			Message msg = new Message();
			msg.what = 0;
			msg.obj = getString(R.string.network_error);
			handler.sendMessage(msg);
		} else {
			// Uses the UID from LoginHelper, unquoted, as the request body.
			params = "{\"UID\":" + loginHelper.GetUid() + "}";
			new Thread(new Runnable() {

				@Override
				public void run() {
					String key = "cache.grouplist";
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
									"https://203.0.113.10/app_api/GroupMember/GetGroupByUid/", params,
									sf);
					Gson gson = new Gson();
					// A null or empty reply counts as failure.
					Boolean requestSuccess = resultString != null && !resultString.equals("");
					try {
						// If this parse succeeds, msg is a string, and a state other than success
						// marks failure. When msg is a list the parse throws and requestSuccess
						// keeps its value, so a non-empty list reply passes.
						APIResult<String> result = gson
								.fromJson(
										resultString,
										new TypeToken<APIResult<String>>() {
										}.getType());
						if (!result.getState().equals("success")) {
							requestSuccess = false;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Only passing responses are cached, for 6 * 60 * 60 = 21600 seconds. The list
					// is then read back from the cache, so the online and offline paths share one
					// parser.
					if (requestSuccess) {
						saveDataToCache(key, resultString);
						getDataFromCacheGroup();
					}
				}
			}).start();
		}
	}

	private void showListView() {

		// A GListPosition of -1 means no row is pending removal. Any other value is an index into
		// gList that is removed once and then reset, so the next call does not repeat the removal.
		if (GlobalMethod.GListPosition != -1) {
			gList.remove(GlobalMethod.GListPosition);
			GlobalMethod.GListPosition = -1;
		}
		// The flags and listener are set on every call; only pull-to-refresh is enabled, matching
		// the empty onLoadMore.
		mListView.setPullRefreshEnable(true);
		mListView.setPullLoadEnable(false);
		mListView.setAutoLoadEnable(false);
		mListView.setXListViewListener(this);

		mListView.setRefreshTime(getTime());
		// The adapter reads gList directly, so notifyDataSetChanged is enough after message 1
		// swaps the list.
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		} else {
			mAdapter = new GrougListAdapter();
			mListView.setAdapter(mAdapter);
		}
		mListView.setOnItemClickListener(this);
	}

	@Override
	public void onRefresh() {
		// After a 2500 ms delay, the fetch starts on a worker thread while the cache read and
		// redraw run at once, so they show the previous cached data. The new data arrives later
		// through message 1.
		mHandler = new Handler();
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				getDataFromServer();
				getDataFromCacheGroup();
				showListView();
				// Stops the refresh spinner and stamps the refresh time.
				onLoad();
			}
		}, 2500);
	}

	@Override
	public void onLoadMore() {

	}

	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(getTime());
	}

	private String getTime() {
		// Month-day hour:minute format for the list's last-refresh label.
		SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm",
				Locale.CHINA);
		return format.format(new Date());
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		try {
			// List positions are one above gList indexes, so position 1 opens gList.get(0). A
			// position outside the list throws and is caught, so such a click does nothing.
			UserGroup userGroup = gList.get(position - 1);
			Intent intent = new Intent(getActivity(), GroupMembersActivity.class);
			intent.putExtra("position", position - 1);
			intent.putExtra("gmAccount", userGroup.getCount());
			intent.putExtra("GID", userGroup.getGID());
			intent.putExtra("PID", userGroup.getPID());
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Binds rows from gList; every call reads the field, so it reflects the latest list assigned
	 * by the handler.
	 */
	class GrougListAdapter extends BaseAdapter {

		public GrougListAdapter() {
		}

		@Override
		public int getCount() {
			return gList.size();
		}

		@Override
		public Object getItem(int position) {
			return gList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(mAppContext).inflate(
						R.layout.group_item, null);
				vh = new ViewHolder(convertView);
				convertView.setTag(vh);
			}
			// vh is set only when a new row was inflated; recycled rows take the holder stored in
			// their tag.
			if (vh == null) {
				vh = (ViewHolder) convertView.getTag();
			}
			UserGroup userGroup = gList.get(position);
			int Count = userGroup.getCount();
			// A count of 5 reads 该团已有5人加入.
			vh.tv_desc.setText("该团已有" + Count + "人加入");
			vh.tv_title.setText(userGroup.getGroupName());
			// A new BitmapUtils is built for each bound row to load the group icon into its image
			// view.
			BitmapUtils bitmapUtils = new BitmapUtils(mAppContext);
			bitmapUtils.display(vh.iv_group, userGroup.getGroupIcon());

			return convertView;
		}

		class ViewHolder {
			TextView tv_title;
			TextView tv_desc;
			ImageView iv_group;

			public ViewHolder(View convertView) {
				tv_title = (TextView) convertView
						.findViewById(R.id.tv_group_item_title);
				tv_desc = (TextView) convertView
						.findViewById(R.id.tv_group_item_desc);
				iv_group = (ImageView) convertView
						.findViewById(R.id.iv_group_item);
			}
		}
	}
}
