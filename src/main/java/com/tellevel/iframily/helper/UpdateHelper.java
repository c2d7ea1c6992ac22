/*
 * Checks a remote endpoint for a newer app version and reports the result on the calling thread
 * through a Handler. update() and updateCheck() each install their own handler in handler_alert
 * and then call fetchUpdateInfo, which reads the app key and current version, runs the HTTP
 * request on a new thread, copies the server's version details into fields and posts one of four
 * flag messages back. The handler must exist before fetchUpdateInfo runs, since both the offline
 * branch and the worker thread post to it. update() stays quiet unless a newer version exists, and
 * shows a non-forced notice at most once per day, while updateCheck() reports every outcome to the
 * user.
 */
package com.tellevel.iframily.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.tellevel.iframily.R;
import com.lidroid.xutils.util.HttpUtil;
import com.wbtech.ums.DateTool;
import com.wbtech.ums.UpdateManager;
import com.wbtech.ums.common.CommonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateHelper
{
	Context mContext;
	/**
	 * SharedPreferences file name and key under which update() stores the date it last showed a
	 * non-forced notice.
	 */
	String spkey = "last_check_update_itx_new";
	String spkeyname = "check_date";

	//参数
	String appkey;
	/**
	 * Written by the worker thread in fetchUpdateInfo before FLAG_YESNEWVERSION is sent, then read
	 * by the handler to build the dialog.
	 */
	String fileurl, version, forceupdate, description;
	String curVersion;
	int curVersionCode;
	/**
	 * Comma-separated version codes taken from the response's "rk1" field; the running version is
	 * forced to update when its code appears in this list.
	 */
	String forceVer;

	/**
	 * Values for Message.what, sent by fetchUpdateInfo and handled by whichever handler was
	 * installed last.
	 */
	final int FLAG_YESNEWVERSION = 1;
	final int FLAG_NONEWVERSION = 2;
	final int FLAG_NETWORKERR = 3;  //网络问题
	final int FLAG_HIDEDIALOG = 4;

	Handler handler_alert;

	/**
	 * Set only by update()'s handler and never reset to false in this class, so once true it stays
	 * true for later checks on the same instance.
	 */
	Boolean forceTag = false;

	/**
	 * The anonymous Handler is bound to the calling thread's Looper, so this must be called from a
	 * thread that has one, such as the UI thread.
	 */
	@SuppressLint("HandlerLeak")
	public void update(final Context context)
	{
		mContext = context;
		handler_alert = new Handler()
		{
			@Override
			public void dispatchMessage(Message msg)
			{
				super.dispatchMessage(msg);
				if (msg.what == FLAG_YESNEWVERSION)
				{
					// Matching is by exact string, e.g. rk1 "12,15" with curVersionCode 15 forces
					// the update, but "12, 15" would not because of the space.
					String[] forceArr = forceVer.split(",");
					for (int i = 0; i < forceArr.length; i++)
					{
						if (forceArr[i].equals(String.valueOf(curVersionCode)))
						{
							forceTag = true;
						}

					}

					//强制更新
					if (forceTag)
					{
						new UpdateManager(context, version, forceupdate, fileurl,
								description, forceTag);
						UpdateManager.showNoticeDialog(mContext);
						AtxToast.getInstance(mContext).hide();
					}
					else
					{
						//发现新版本提示一天只显示一次
						SharedPreferences sp = context.getSharedPreferences(spkey, Context.MODE_PRIVATE);
						String check_date = sp.getString(spkeyname, "");
						String today_date = DateTool.getDate();
						// A stored date equal to today's suppresses the notice; the date is saved
						// only after the dialog has been shown.
						if (!check_date.equals(today_date))
						{
							new UpdateManager(context, version, forceupdate,
									fileurl, description, false);
							UpdateManager.showNoticeDialog(mContext);
							AtxToast.getInstance(mContext).hide();
							//更新日期
							SharedPreferences.Editor editor = sp.edit();
							editor.putString(spkeyname, today_date);
							// commit() writes synchronously on this thread, so the date is stored
							// before the handler returns.
							editor.commit();
						}
					}
				}
				else if (msg.what == FLAG_NONEWVERSION)
				{
				}
				else if (msg.what == FLAG_HIDEDIALOG)
				{
					AtxToast.getInstance(context).hide();
				}
				else if (msg.what == FLAG_NETWORKERR)
				{
					AtxToast.getInstance(context).hide();
				}
			}
		};

		SharedPreferences sp = context.getSharedPreferences(spkey, Context.MODE_PRIVATE);
		sp.getString(spkeyname, "");
		DateTool.getDate();

		// Runs after handler_alert is assigned because fetchUpdateInfo posts to it.
		fetchUpdateInfo(context);
	}

	@SuppressLint("HandlerLeak")
	public void updateCheck(final Context context)
	{
		mContext = context;
		handler_alert = new Handler()
		{
			@Override
			public void dispatchMessage(Message msg)
			{
				super.dispatchMessage(msg);
				if (msg.what == FLAG_YESNEWVERSION)
				{
					new UpdateManager(context, version, forceupdate, fileurl,
							description, false);
					UpdateManager.showNoticeDialog(mContext);
					AtxToast.getInstance(mContext).hide();
				}
				else if (msg.what == FLAG_NONEWVERSION)
				{
					// msg.obj carries the ready-made text from fetchUpdateInfo, which includes the
					// current version name.
					Toast toast = Toast.makeText(context, (String) msg.obj,
							Toast.LENGTH_LONG);
					toast.show();
					AtxToast.getInstance(mContext).hide();
				}
				else if (msg.what == FLAG_HIDEDIALOG)
				{
					AtxToast.getInstance(context).hide();
				}
				else if (msg.what == FLAG_NETWORKERR)
				{
					// Sent when no network is available, before any request is made.
					Toast.makeText(
							context,
							context.getString(R.string.Network_NETWORKERROR),
							Toast.LENGTH_LONG).show();
					AtxToast.getInstance(context).hide();
				}
			}
		};

		try
		{
			fetchUpdateInfo(context);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void fetchUpdateInfo(final Context context)
	{
		//get方法实现
		try
		{
			// If getAppKey throws, appkey keeps whatever value it held before and that value is
			// formatted into the request URL.
			appkey = CommonUtil.getAppKey(context);
		}
		catch (Exception e)
		{

		}
		//当前版本名称
		curVersion = CommonUtil.getCurVersion(context);
		//当前版本号
		curVersionCode = CommonUtil.getVersionCode(context);
		// When offline, FLAG_NETWORKERR is posted straight from the calling thread and no worker
		// thread is started.
		if (CommonUtil.isNetworkAvailable(context))
		{
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					// The configured string is a format pattern that takes the app key as its
					// argument.
					String checkUrl = String.format(
							context.getString(R.string.Config_Url_CheckUpdate),
							appkey);
					String ret = HttpUtil.executeHttpGet(checkUrl);
					// A null or empty response only hides the progress toast; the user gets no
					// message.
					if (ret == null || ret.equals(""))
					{
						Message message = new Message();
						message.what = FLAG_HIDEDIALOG;
						handler_alert.sendMessage(message);
						return;
					}
					JSONObject object;
					try
					{
						// All five keys are required: any missing key throws JSONException and
						// ends in FLAG_HIDEDIALOG.
						object = new JSONObject(ret);
						String versionname;
						versionname = object.getString("versionname");
						int versioncode = object.getInt("version");
						String apkurl = object.getString("apkurl");
						String uplog = object.getString("uplog");
						String rk1 = object.getString("rk1");
						// For example, server version 12 against installed 11 reports a new
						// version, while 11 or lower reports none.
						if (versioncode > curVersionCode)
						{

							fileurl = apkurl;
							version = versionname;
							// Always empty here; whether the update is forced comes from the rk1
							// list instead.
							forceupdate = "";
							description = uplog;
							forceVer = rk1;

							Message message = new Message();
							message.what = FLAG_YESNEWVERSION;
							message.obj = null;
							handler_alert.sendMessage(message);
						}
						else
						{

							Message message = new Message();
							message.what = FLAG_NONEWVERSION;
							String t = context
									.getString(R.string.Update_NoUpdateMessage)
									+ "(版本号:"
									+ curVersion
									+ ")";
							message.obj = t;
							handler_alert.sendMessage(message);
						}
					}
					catch (JSONException e)
					{
						e.printStackTrace();
						Message message = new Message();
						message.what = FLAG_HIDEDIALOG;
						handler_alert.sendMessage(message);
					}
				}
			}).start();
		}
		else
		{
			Message message = new Message();
			message.what = FLAG_NETWORKERR;
			handler_alert.sendMessage(message);
		}
	}
}
