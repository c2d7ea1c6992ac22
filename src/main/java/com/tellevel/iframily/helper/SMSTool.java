/*
 * Opens the device's messaging app with the chosen contacts' numbers and message text, then
 * reports those contacts to a server as group invitees. run calls sendSMSSelf, which collects
 * numbers and names from sms_contacts, looking numbers up through ReadContactTool when none are
 * selected. It then fires an ACTION_SENDTO intent, hands the text and the '|'-joined names and
 * numbers to groupInvite, and finally sends what 0 to smsSelfHandler. groupInvite either shows a
 * network-error AppMsg through handler or posts the data as JSON on a separate thread.
 */
package com.tellevel.iframily.helper;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.tellevel.iframily.R;
import com.tellevel.iframily.bean.APIResult;
import com.tellevel.iframily.bean.ContactItemData;
import com.tellevel.iframily.bean.SMSData;
import com.tellevel.iframily.connection.ReadContactTool;
import com.tellevel.iframily.widget.AppMsg;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtilsSimple;
import com.lidroid.xutils.util.CommonUtil;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

public class SMSTool extends Thread
{
	public List<ContactItemData> sms_contacts;
	public SMSData sms_content;
	Context context;
	ProgressDialog pd;
	private Handler smsSelfHandler;

	/**
	 * Must be set before start() to receive the completion message.
	 */
	public void setSmsSelfHandler(Handler smsSelfHandler)
	{
		this.smsSelfHandler = smsSelfHandler;
	}

	public SMSTool(Context context, List<ContactItemData> contacts, SMSData content)
	{
		this.context = context;
		this.sms_contacts = contacts;
		this.sms_content = content;
		pd = new ProgressDialog(context);
	}

	@Override
	public void run()
	{
		super.run();
		// Gives this worker thread a Looper, without running loop(), before sending.
		Looper.prepare();
		sendSMSSelf();
	}

	/*
	 * 用短信接收器发送短信
	 */
	public void sendSMSSelf()
	{
		Intent intent = new Intent(Intent.ACTION_SENDTO);
		StringBuffer phones = new StringBuffer();
		StringBuffer invitePhones = new StringBuffer();
		StringBuffer sbname = new StringBuffer();
		// Counts down once per contact that has numbers, so it tells how many such contacts
		// remain, including the current one.
		int size = sms_contacts.size();
		for (ContactItemData cit : sms_contacts)
		{
			if (cit.selectPhones == null || cit.selectPhones.size() == 0)
				cit = ReadContactTool.getPhoneNumber(context, cit);
			if (cit.selectPhones != null)
			{
				for (String phone : cit.selectPhones)
				{
					// For contacts A{111} and B{222,333}, phones becomes "111;222;333;".
					phones.append(phone).append(";");
				}
				for (String phone : cit.selectPhones)
				{
					// While more than one contact remains, each number gets a trailing '|'. For
					// the last contact the numbers are joined with no trailing bar, so the example
					// above gives "111|222|333".
					if (size > 1)
					{
						invitePhones.append(phone);
						invitePhones.append("|");
					}
					else
					{
						// the last contact's numbers, too, each apart from the one before it
						if (invitePhones.length() > 0 && invitePhones.charAt(invitePhones.length() - 1) != '|')
							invitePhones.append("|");
						invitePhones.append(phone);
					}
				}
				// Names follow the same rule, so the example gives "A|B", and a single contact
				// gives just "A".
				if (sms_contacts.size() == 1)
				{
					sbname.append(cit.name);
				}
				else if (size > 1)
				{
					sbname.append(cit.name);
					sbname.append("|");
				}
				else
				{
					sbname.append(cit.name);
				}
				size--;
			}
		}
		// Every collected number goes into one sms: URI, trailing ';' included.
		Uri uri = Uri.parse("sms:" + phones);
		intent.setData(uri);
		String content = "";
		try
		{
			// If reading the text throws, content stays "", and that empty text goes to the intent
			// and to groupInvite.
			content = sms_content.getSms_content();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		intent.putExtra("sms_body", content);
		context.startActivity(intent);
		groupInvite(content, sbname, invitePhones);
		// Sent right after the request thread starts, whatever the invite's outcome.
		if (smsSelfHandler != null)
			smsSelfHandler.sendEmptyMessage(0);
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs SMSTool, so the
	 * AppMsg is shown there.
	 */
	Handler handler = new Handler()
	{
		public void dispatchMessage(Message msg)
		{
			super.dispatchMessage(msg);
			switch (msg.what)
			{
			case 0:
				// Casts context to Activity, so SMSTool must be built with an Activity.
				AppMsg appMsg = AppMsg.makeText((Activity) context, (CharSequence) msg.obj, AppMsg.STYLE_INFO);
				appMsg.setAnimation(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
				appMsg.setDuration(2500);
				appMsg.show();
				break;
			}
		}
	};

	private void groupInvite(String content, StringBuffer Name, StringBuffer Phone)
	{
		// When offline, only the error message is shown and no request is made.
		if (!CommonUtil.isNetworkAvailable(context))
		{
			Message msg = new Message();
			msg.what = 0;
			msg.obj = context.getString(R.string.network_error);
			handler.sendMessage(msg);
		}
		else
		{
			// 网络请求
			LoginHelper login = new LoginHelper(context);
			int Uid = login.GetUid();
			// 获取群号
			String Gid = content.substring(content.lastIndexOf("=") + 1, content.length());
			// 获取Name和Phone
			JsonObject paramsJson = new JsonObject();
			// Gid is whatever follows the last '=' in content, e.g. "...?gid=42" gives "42";
			// without '=' it is the whole content.
			paramsJson.addProperty("Name", Name.toString());
			paramsJson.addProperty("Phone", Phone.toString());
			String params = paramsJson.toString();
			System.out.println("params哈哈哈哈" + params);
			new Thread(new Runnable()
			{
				public void run()
				{
					SSLContext sslContext = null;
					try
					{
						sslContext = SSLContext.getInstance("SSL");
						// Null key and trust managers make the context use the platform defaults.
						sslContext.init(null, null, new SecureRandom());
					}
					catch (GeneralSecurityException e1)
					{
						e1.printStackTrace();
					}

					// 创建SSLSocketFactory
					SSLSocketFactory sf = sslContext.getSocketFactory();

					// Uid and Gid travel in the query string, while names and phones go as the
					// JSON body.
					String url = "https://203.0.113.10/app_api/Inviter/InviterUser?uid=" + Uid + "&gid=" + Gid;
					String resultString = HttpUtilsSimple.executeHttpPostJSONSSL(url, params, sf);
					System.out.println("请求网址:" + "https://203.0.113.10/app_api/Inviter/InviterUser?uid=" + Uid + "gid=" + Gid);
					Gson gson = new Gson();
					APIResult<String> result;
					try
					{
						// A reply that fails to parse or is null is caught below; the outcome is
						// only logged, and no caller is told.
						result = gson.fromJson(resultString, new TypeToken<APIResult<String>>()
						{

						}.getType());
						if (result.getState().equals("success"))
						{
							String invitecode = result.getMsg();
							System.out.println("邀请结果:" + invitecode);
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}).start();
		}
	}
}
