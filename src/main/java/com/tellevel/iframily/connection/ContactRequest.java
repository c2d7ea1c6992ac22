/*
 * Static entry points that wrap each contact operation in a ReadContactTask tagged with a
 * FusionCode constant and queue it on the shared ConnectionLogic instance. The handler passed in
 * goes to the task, and the data each operation needs is attached before queuing. Listeners for
 * the two-list completion callback are kept in a static list.
 */
package com.tellevel.iframily.connection;

import android.app.Activity;
import android.os.Handler;

import com.tellevel.iframily.bean.ContactItemData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ContactRequest {

	public static interface ReadContactListener{
		public void readComplete(List<ContactItemData> contacts, List<ContactItemData> local_contacts);
	}
	
	/**
	 * setOnReadContactListener only appends, so the same listener registered twice is held twice.
	 */
	public static List<ReadContactListener> listeners = new ArrayList<ReadContactListener>();
	
	public static void setOnReadContactListener(ReadContactListener l){
		listeners.add(l);
	}
	
	/**
	 * Only requestContactList assigns this; the other requests leave it unchanged.
	 */
	public static Handler mHandler;
	
	public static void requestContactList(Handler handler, Activity context){
		mHandler = handler;
		ReadContactTask rct = new ReadContactTask(handler,
				FusionCode.RETURN_CONTACT_LIST, context);
		ConnectionLogic.getInstance().addRequest(rct);
	}
	
	public static void requestContactPhoto(Handler handler, Activity context, ContactItemData cit){
		ReadContactTask rct = new ReadContactTask(handler,
				FusionCode.RETURN_CONTACT_PHOTO, context,cit);
		ConnectionLogic.getInstance().addRequest(rct);
	}
	
	public static void requestContactPhone(Handler handler, Activity context, ContactItemData cit){
		ReadContactTask rct = new ReadContactTask(handler,
				FusionCode.RETURN_CONTACT_PHONE, context,cit);
		ConnectionLogic.getInstance().addRequest(rct);
	}

	public static void requestAllPhone(Handler handler, Activity context, List<ContactItemData> contacts){
		ReadContactTask rct = new ReadContactTask(handler,
				FusionCode.RETURN_ALL_PHONE, context);
		// The list is attached before addRequest so the task already holds it when the queue runs
		// it.
		rct.setContacts(contacts);
		ConnectionLogic.getInstance().addRequest(rct);
	}
	
	public static void updateContact(Handler handler, Activity context, Map<String,ContactItemData> contacts){
		ReadContactTask rct = new ReadContactTask(handler,
				FusionCode.UPDATE_CONTACT, context);
		rct.setMapContacts(contacts);
		ConnectionLogic.getInstance().addRequest(rct);
	}
	
	public static void insertContact(Handler handler, Activity context, Map<String,ContactItemData> contacts, List<ContactItemData> local_contacts){
		ReadContactTask rct = new ReadContactTask(handler,
				FusionCode.INSERT_CONTACT, context);
		// Both the map and the local list are set before queuing, for the same reason.
		rct.setMapContacts(contacts);
		rct.setContacts(local_contacts);
		ConnectionLogic.getInstance().addRequest(rct);
	}
}
