/*
 * Shows the signed-in user's groups in a list and a badge counting the user's pending group
 * invites, with pull-to-refresh and a cached copy for offline use. Lifecycle callbacks and the
 * refresh listener start background threads that post JSON requests. The group response goes into
 * ACache and is then parsed back out of that cache. Results reach the UI only as messages to the
 * shared handler: 0 shows a notice, 1 replaces the group list, 2 updates the invite badge and 3
 * ends the refresh animation. The adapter reads gList directly, so the list is only replaced from
 * message 1 on the handler's thread.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tellevel.iframily.R;
import com.tellevel.iframily.activity.GroupInviteActivity;
import com.tellevel.iframily.activity.GroupMembersActivity;
import com.tellevel.iframily.adapter.LayoutAdder;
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
import com.umeng.analytics.MobclickAgent;

import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

public class GroupFragment extends Fragment implements AdapterView.OnItemClickListener {
	@ViewInject(R.id.xlv_group)
	// 组列表的listview
	ListView mListView;

	@ViewInject(R.id.group_fragment_amountrl)
	// 查看邀请的按钮
	RelativeLayout amountrl;

	@ViewInject(R.id.group_fragment_amounttv)
	// 邀请数目
	TextView amounttv;

	@ViewInject(R.id.inner_container)
	// listview的布局容器
	LinearLayout layout_innerLayout;

	@ViewInject(R.id.scrollview_container)
	// 整体容器
	LinearLayout scrollView;

	/**
	 * Backing data for the adapter; replaced wholesale by handler message 1 rather than edited in
	 * place, except for the single removal in showListView.
	 */
	List<UserGroup> gList = new ArrayList<UserGroup>();// 组列表
	LoginHelper loginHelper;// 自定义的登陆帮助类
	GrougListAdapter mAdapter;
	Context mAppContext;
	Handler mHandler;
	List<UserRed> rList;// 好友列表
	View rootView; // 缓存Fragment view
	Handler handler;// 用于接受和发送消息
	/**
	 * Holds whatever parent rootView was attached to, so onCreateView can detach the cached view
	 * before returning it.
	 */
	ViewGroup parent;
	LayoutAdder layoutAdder;// 刷新类
	ACache aCache;// 键值对缓存

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept across calls, so inflation and view injection happen only once
		// per fragment instance.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.group_fragment, container,
					false);
			ViewUtils.inject(this, rootView);
			mAppContext = inflater.getContext().getApplicationContext();
		}

		mAppContext = inflater.getContext().getApplicationContext();

		aCache = ACache.get(getActivity());

		loginHelper = new LoginHelper(getActivity());// 取得用户的登陆状态

		// The handler must exist before getControl and the network calls below, because every
		// background result and error is posted to it.
		initHandler(); // 初始化handler

		getControl();// 初始化刷新控件

		/**
		 * 获得网络状态，如果能够获得（注：该有的权限一个都不能少）则通过网络获取数据库
		 * 如果网络状态为空，则尝试从缓存数据库获取信息，并更新
		 */
		if (!CommonUtil.isNetworkAvailable(getActivity())) {
			try {
				// Offline path: shows whatever group list was last cached, or posts "刷新数据失败" if
				// nothing usable is cached.
				getDataFromCacheGroup();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			getDataFromServer();// 通过网络获取信息
			GroupInviteFromService();//从服务器获取 邀请信息
			// The requests above run on their own threads, so this shows the current gList
			// immediately; the fetched list arrives later through message 1.
			showListView(); // 显示listview
		}

		// A reused rootView may still be attached from an earlier creation; returning it while
		// attached would fail when the container adds it again.
		parent = (ViewGroup) rootView.getParent();
		if (parent != null)
			parent.removeView(rootView); // 移除缓存的rootView的父controller
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();

		try {
			getDataFromServer();
			showListView();
		} catch (Exception e) {
			e.printStackTrace();
		}

		MobclickAgent.onPageStart("MainScreen");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MainScreen");
	}

	@OnClick(R.id.group_fragment_invitbt)
	// 查看组的邀请信息
	public void showInviteOnclick(View v) {
		// Hides the invite badge as soon as the invite screen opens; it reappears only when a
		// later message 2 carries a non-empty list.
		amountrl.setVisibility(View.GONE);
		Intent intent = new Intent(getActivity(), GroupInviteActivity.class);
		startActivity(intent);
	}

	private void initHandler() {// 初始化handler
		// Created on the thread that calls onCreateView, so messages sent from the worker threads
		// are handled on that thread, where views may be touched.
		handler = new Handler() {
			@Override
			public void dispatchMessage(Message msg) {
				super.dispatchMessage(msg);
				switch (msg.what) {
				case 0:
					// 弹出提示信息的分支
					AppMsg appMsg = AppMsg.makeText(getActivity(),
							(CharSequence) msg.obj, AppMsg.STYLE_INFO);
					appMsg.setAnimation(android.R.anim.slide_in_left,
							android.R.anim.slide_out_right);
					appMsg.setDuration(2500);
					appMsg.show();
					break;
				case 1:// 即时刷新分支
					// Swaps in the list parsed from the cache; showListView then notifies the
					// existing adapter, which reads the new gList.
					gList = (List<UserGroup>) msg.obj;
					showListView();
					break;

				case 2:
					//获取信息，并根据返回的数目来确定是否隐藏或显示
					@SuppressWarnings("unchecked")
					List<InviteInfoBean> list = (List<InviteInfoBean>) msg.obj;
					// For example, 3 invites show "3个邀请" in the badge, while 0 invites hide the
					// badge entirely.
					int inviteCount = list.size();
					if (inviteCount > 0) {
						amountrl.setVisibility(View.VISIBLE);
						amounttv.setText(new StringBuilder(String
								.valueOf(inviteCount)).append("个邀请").toString());
					} else {
						amountrl.setVisibility(View.GONE);
					}
					break;
				case 3:
					layoutAdder.setRefreshingCompleted();
					break;
				}
			}
		};
	}

	private void getControl() {
		layoutAdder = new LayoutAdder(layout_innerLayout, scrollView,
				getActivity());
		layoutAdder.setOnPullToRefreshListener(new LayoutAdder.PullToRefreshListener() {

			@Override
			public void onPullToRefreshing() {
				// Both calls only start their own request threads and return at once; the 3-second
				// sleep keeps the refresh indicator visible while those requests run.
				Thread thread = new Thread() {
					public void run() {
						try {
							getDataFromServer();
							GroupInviteFromService();
							sleep(3000);
						} catch (Exception e) {
							return;
						} finally {
							// Runs even after the catch returns, so the refresh indicator is
							// always released.
							handler.sendEmptyMessage(3);
						}
					}
				};
				thread.start();
			}
		});
	}

	/**
	 * 从服务器获取 邀请信息
	 */
	private void GroupInviteFromService() {
		if (!CommonUtil.isNetworkAvailable(getActivity())) {
			Message msg = new Message();
			msg.what = 0;
			msg.obj = getString(R.string.network_error);
			handler.sendMessage(msg);

		} else {
			LoginHelper login = new LoginHelper(getActivity());
			// Drops the first two characters of the stored phone value before it is sent.
			String Phone = login.GetPhone().substring(2);
			// The phone value is inserted without quotes, so it appears in the JSON as a number,
			// e.g. {"Phone":13800000000}.
			final String params = "{\"Phone\":" + Phone + "}";
			new Thread(new Runnable() {
				@Override
				public void run() {
					SSLContext sslContext = null;
					myX509TrustManager xtm = new myX509TrustManager();
					try {
						sslContext = SSLContext.getInstance("SSL");
						X509TrustManager[] xtmArray = new X509TrustManager[] { xtm };
						sslContext.init(null, xtmArray,
								new java.security.SecureRandom());
					} catch (GeneralSecurityException e) {
						e.printStackTrace();
					}

					SSLSocketFactory sf = sslContext.getSocketFactory();
					String resultString = HttpUtilsSimple
							.executeHttpPostJSONSSL(
									"https://203.0.113.10/app_api/Inviter/GetAllGroupList",
									params, sf);
					Gson gson = new Gson();
					APIResult<List<InviteInfoBean>> result = null;
					try {
						// This first parse succeeds only when the msg field is a plain string; in
						// that case nothing is posted and the badge stays as it is.
						result = gson
								.fromJson(resultString,
										new TypeToken<APIResult<String>>() {
									}.getType());
					} catch (Exception e) {
						try {
							// Reached only when the string parse throws, which is the case when
							// msg holds an array of invites.
							result = gson
									.fromJson(
											resultString,
											new TypeToken<APIResult<List<InviteInfoBean>>>() {
											}.getType());
							// Only a "success" state updates the badge; any other state leaves it
							// unchanged without a notice.
							if (result.getState().equals("success")) { // 成功
								Message msg = new Message();
								msg.what = 2;
								msg.obj = result.getMsg();
								handler.sendMessage(msg);
							}

						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				}
			}).start();
		}
	}

	// 通过网络访问服务器，获取列表
	private void getDataFromServer() {
		if (!CommonUtil.isNetworkAvailable(getActivity())) {
			Message msg = new Message();
			msg.what = 0;
			msg.obj = getString(R.string.network_error);
			handler.sendMessage(msg);
		} else {
			// The user id goes into the JSON unquoted, like the phone value in
			// GroupInviteFromService.
			final String params = "{\"UID\":" + loginHelper.GetUid() + "}";

			new Thread(new Runnable() {
				@Override
				public void run() {
					SSLContext sslContext = null;
					myX509TrustManager xtm = new myX509TrustManager();
					try {
						sslContext = SSLContext.getInstance("SSL");
						X509TrustManager[] xtmArray = new X509TrustManager[] { xtm };
						sslContext.init(null, xtmArray,
								new java.security.SecureRandom());
					} catch (GeneralSecurityException e) {
						e.printStackTrace();
					}
					SSLSocketFactory sf = sslContext.getSocketFactory();
					String resultString = HttpUtilsSimple
							.executeHttpPostJSONSSL(
									"https://203.0.113.10/app_api/GroupMember/GetGroupByUid/",
									params, sf);

					// 将获得的数据进行缓存处理（请求失败时保留原有缓存）
					if (resultString != null && !resultString.equals(""))
						saveDataToCache("cache.grouplist", resultString);
					// Always reads back from the cache, so an empty response still republishes the
					// last saved list instead of clearing the screen.
					getDataFromCacheGroup();
				}
			}).start();
		}
	}

	private void getDataFromCacheGroup() {
		// Returns null when nothing is cached or the entry has expired; the parses below then
		// throw or yield null and end in the failure notice.
		String resultString = aCache.getAsString("cache.grouplist");
		Gson gson = new Gson();
		// 将返回的数据转换成自定义类型
		APIResult<String> result1 = null;
		try {
			// Same two-step parse as the invite request: a string msg is parsed and ignored, and
			// only a failed string parse leads to the list parse.
			result1 = gson
					.fromJson(resultString,
							new TypeToken<APIResult<String>>() {
							}.getType());
			result1.getState().equals("success");

		} catch (Exception e) {
			try {
				APIResult<List<UserGroup>> result = gson
						.fromJson(
								resultString,
								new TypeToken<APIResult<List<UserGroup>>>() {
								}.getType());
				if (result.getState().equals("success")) {
					Message msg = new Message();
					msg.what = 1;
					msg.obj = result.getMsg();
					handler.sendMessage(msg);
				}

			} catch (Exception ex) {
				// Any failure in the list parse, including a null result from an empty cache,
				// shows a "refresh failed" notice.
				Message msg = new Message();
				msg.what = 0;
				msg.obj = "刷新数据失败";
				handler.sendMessage(msg);
				ex.printStackTrace();
			}
		}
	}

	/**
	 * 显示listview 并对listview的item绑定事件
	 */
	private void showListView() {
		// GlobalMethod.GListPosition is removed from gList once and then reset to -1, so the same
		// index is never removed twice.
		if (GlobalMethod.GListPosition != -1) {
			gList.remove(GlobalMethod.GListPosition);
			GlobalMethod.GListPosition = -1;
		}
		// The adapter is created once and afterwards only notified, because it reads gList live
		// rather than holding its own copy.
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		} else {
			mAdapter = new GrougListAdapter();
			mListView.setAdapter(mAdapter);
		}
		mListView.setOnItemClickListener(this);// 对listview绑定点击事件
	}

	/**
	 * 自定义适配器
	 * 
	 */
	class GrougListAdapter extends BaseAdapter {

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
			// Standard holder pattern: a row is inflated and its holder attached only when no
			// recycled view is given; recycled rows reuse the holder from their tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(mAppContext).inflate(
						R.layout.group_item, null);
				vh = new ViewHolder(convertView);
				convertView.setTag(vh);
			}
			if (vh == null) {
				vh = (ViewHolder) convertView.getTag();
			}

			int Count;
			UserGroup userGroup = gList.get(position);

			// A group with 5 members shows "该团已有5人加入".
			Count = userGroup.getCount();
			vh.tv_desc.setText("该团已有" + Count + "人加入");
			vh.tv_title.setText(userGroup.getGroupName());
			// 拿到bitmapUtils的实例
			BitmapUtils bitmapUtils = new BitmapUtils(mAppContext);
			// 调用display发送请求从url去获得图片
			bitmapUtils.display(vh.iv_group, userGroup.getGroupIcon());

			return convertView;
		}

		class ViewHolder {
			TextView tv_title; // 组的名
			TextView tv_desc; // 加入组的人数
			ImageView iv_group; // 组的图标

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

	/**
	 * 在本地缓存组列表数据
	 * 
	 * @param cacheKey
	 * @param resultString
	 */
	private void saveDataToCache(String cacheKey, String resultString) {
		// Keeps the raw group response for 21600 seconds, which is six hours, after which
		// getAsString returns null.
		aCache.put(cacheKey, resultString, 21600);
	}

	/**
	 * 设置listview的点击事件
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		try {
			// The catch covers a stale position, for example when gList has just been replaced
			// with a shorter list.
			UserGroup userGroup = gList.get(position);
			Intent intent = new Intent(getActivity(), GroupMembersActivity.class);
			// Passes the list position along with the group's member count, GID and PID to the
			// members screen.
			intent.putExtra("position", position);
			intent.putExtra("gmAccount", userGroup.getCount());
			intent.putExtra("GID", userGroup.getGID());
			intent.putExtra("PID", userGroup.getPID());
			startActivity(intent);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
