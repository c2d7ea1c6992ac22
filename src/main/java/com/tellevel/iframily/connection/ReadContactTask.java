/*
 * Runs one contacts read as a TaskObject and posts its result to a Handler as a Message whose what
 * is the return type given at construction. runTask picks the read from that type. The photo and
 * single-number reads need the constructor that takes a ContactItemData, and the all-numbers read
 * needs setContacts called first. The caller drives the timeout by supplying a Timer and TimerTask
 * and starting and stopping them through the TaskObject hooks; timeout responses reach the status
 * listener.
 */
package com.tellevel.iframily.connection;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.tellevel.iframily.bean.ContactItemData;
import com.tellevel.iframily.threadpool.TaskObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 读取联系人信息任务
 * 
 */
public class ReadContactTask implements TaskObject {

	private Handler handler;
	private Activity context;
	private IStatusListener listener;
	/**
	 * Selects the branch in runTask and is also copied into every Message.what, so the receiving
	 * Handler can tell the four result kinds apart.
	 */
	private int RETURN_TYPE;
	private TimerTask timerTask;
	public Timer timer;

	/**
	 * Delay in milliseconds passed to Timer.schedule in startTimeoutTimer.
	 */
	private int timeout = 20000;
	public boolean canceled = false;
	public boolean isTimeOut = false;
	private List<ContactItemData> contacts;
	private String contactId;
	private ContactItemData mContactItemData;
	private Map<String, ContactItemData> map_contacts;
	private int responseCode;

	public ReadContactTask(Handler handler, int returnType, Activity context) {
		this.handler = handler;
		this.RETURN_TYPE = returnType;
		this.context = context;

	}

	public ReadContactTask(Handler handler, int returnType, Activity context, ContactItemData cit) {
		this.handler = handler;
		this.RETURN_TYPE = returnType;
		this.context = context;
		this.mContactItemData = cit;
	}

	@Override
	public void runTask() throws InterruptedException {
		try {
			switch (RETURN_TYPE) {
			case FusionCode.RETURN_CONTACT_LIST:// 读取通信录
				readContactList();
				break;
			case FusionCode.RETURN_CONTACT_PHOTO:
				readContactPhoto();
				break;
			case FusionCode.RETURN_CONTACT_PHONE:
				readContactPhonenum();

				break;
			case FusionCode.RETURN_ALL_PHONE:
				readAllPhonenum(contacts);
				break;

			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception from a read is routed to the listener; in that case no Message reaches
			// the handler.
			setConnError(responseCode, e.getMessage());
		}
	}

	/**
	 * 读取所有联系人
	 */
	private void readContactList() {
		Message msg = new Message();
		msg.what = RETURN_TYPE;

		// If the read throws, msg.obj stays null and the message is still sent, so the handler
		// must accept a null result.
		try {
			msg.obj = ReadContactTool.getPhoneContacts(context);
		} catch (Exception e) {
			e.printStackTrace();
		}
		handler.sendMessage(msg);
	}

	/**
	 * 读取联系人头像
	 */
	private void readContactPhoto() {
		Message msg = new Message();
		msg.what = RETURN_TYPE;
		// Needs mContactItemData from the second constructor; the contact id is turned into a
		// string for getContactIcon.
		mContactItemData.setIcon(ReadContactTool.getContactIcon(context, mContactItemData.contactId + ""));
		msg.obj = mContactItemData;
		handler.sendMessage(msg);
	}

	/**
	 * 读取联系人电话
	 */
	private void readContactPhonenum() {
		Message msg = new Message();
		msg.what = RETURN_TYPE;
		mContactItemData = ReadContactTool.getPhoneNumber(context, mContactItemData);
		msg.obj = mContactItemData;
		handler.sendMessage(msg);

	}

	private void readAllPhonenum(List<ContactItemData> cits) {
		Message msg = new Message();
		msg.what = RETURN_TYPE;
		List<ContactItemData> noMobile = new ArrayList<ContactItemData>();
		// Only contacts whose phonenums is still null are looked up, so entries already filled by
		// an earlier read are not queried again.
		for (ContactItemData cit : cits) {
			if (cit.getPhonenums() == null) {
				cit = ReadContactTool.getPhoneNumber(context, cit);
				if (cit.getPhonenums() != null && cit.getPhonenums().size() > 0) {
				} else {// 添加到缓存list，并在循环结束后从源list中删除
					noMobile.add(cit);
				}
			}
		}
		// Removal is deferred to a second loop because removing from cits inside the for-each
		// would throw ConcurrentModificationException.
		for (ContactItemData cit : noMobile) {
			cits.remove(cit);// 从联系人list中删除没有手机号码的联系人
		}
		// The same list passed to setContacts is modified in place and sent back.
		msg.obj = cits;
		handler.sendMessage(msg);
	}

	private void setConnError(int responseCode, String exception) {
		if (listener != null) {
			listener.onConnError(responseCode, exception);
		}
	}

	private void setTimeOut(int responseCode, String exception) {
		if (listener != null) {
			listener.onTimeOut(responseCode, exception);
		}
	}

	public void setContacts(List<ContactItemData> cits) {
		contacts = cits;
	}

	public void setMapContacts(Map<String, ContactItemData> contacts) {
		this.map_contacts = contacts;
	}
	
	/**
	 * 取消连接
	 */
	public void cancelConnect() {
		// Both cancel entry points only set this flag; a read already in progress is not
		// interrupted.
		canceled = true;
	}

	/**
	 * 任务取消
	 */
	@Override
	public void onCancelTask() {
		canceled = true;
	}

	/**
	 * 设置Timer实例
	 * 
	 * @param timer
	 */
	public void setTimer(Timer timer) {
		// A null argument is ignored, so an earlier timer stays in place.
		if (timer != null)
			this.timer = timer;
	}

	/**
	 * 返回超时处理
	 */
	@Override
	public void onTaskResponse(int responseCode) {
		switch (responseCode) {
		case TaskObject.RESPONSE_TIMEOUT_ONRUN:
		case TaskObject.RESPONSE_TIMEOUT_RUNNING:
			// Both timeout codes notify the listener before the flag is set.
			setTimeOut(this.responseCode, "TIMEOUT");
			isTimeOut = true;
			return;
		case 3:
		case 4:
		default:
			return;
		}
	}

	/**
	 * 设置超时任务
	 */
	@Override
	public void setTimeoutTask(TimerTask timeoutTask) {
		// A TimerTask can be scheduled only once, so each run needs a fresh task here before
		// startTimeoutTimer.
		timerTask = timeoutTask;
	}

	/**
	 * 启动定时器
	 */
	@Override
	public void startTimeoutTimer() {
		// Without a timer set, the timeout is silently not started.
		if (timer != null)
			timer.schedule(timerTask, timeout);
	}

	/**
	 * 关闭定时器
	 */
	@Override
	public void stopTimeoutTimer() {
		if (timerTask != null)
			timerTask.cancel();
	}
}
