/*
 * Static helpers that read from and write to the Android contacts provider through a
 * ContentResolver. Reads query the Contacts and Phone tables and build ContactItemData objects.
 * isPhoneNumber decides which numbers go into each contact's phonenums and selectPhones lists, so
 * both lists start out identical and fully selected. Writes build ContentProviderOperation batches
 * that insert a raw contact, then its given name and each mobile number, linked back to the first
 * operation of the same batch.
 */
package com.tellevel.iframily.connection;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.tellevel.iframily.activity.NewMainActivity;
import com.tellevel.iframily.bean.ContactItemData;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ReadContactTool {

	public static NewMainActivity mMain = null;

	public static boolean isReading = false;
	/**
	 * getPhoneContacts reads columns by position, so this order fixes the indices: 0 name, 1
	 * number, 2 photo id, 3 contact id.
	 */
	private static final String[] PHONES_PROJECTION = new String[] { Phone.DISPLAY_NAME, Phone.NUMBER, Photo.PHOTO_ID,
			Phone.CONTACT_ID };


	/**
	 * 查找联系人信息
	 * 
	 * @param context
	 * @return 获取手机系统通讯录信息，通讯录为空时返回null
	 */
	public static ArrayList<ContactItemData> getContactList(Context context) {
		String NAME_COLUMN = Contacts.DISPLAY_NAME;
		String HAS_PHONE = Contacts.HAS_PHONE_NUMBER;

		String CONTACT_ID = Contacts._ID;
		String[] PROJECTION = new String[] { NAME_COLUMN, HAS_PHONE, CONTACT_ID };

		// Filters out contacts with a null or empty display name or no phone number; results are
		// sorted by name in the device locale.
		String SELECTION = "((" + NAME_COLUMN + " NOTNULL) AND (" + HAS_PHONE + "=1) AND (" + NAME_COLUMN
				+ " != '' ))";
		String SORT_ORDER = Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC";
		ArrayList<ContactItemData> contacts = new ArrayList<ContactItemData>();

		ContentResolver resolver = context.getContentResolver();
		Cursor cursor = resolver.query(Contacts.CONTENT_URI, PROJECTION, SELECTION, null, SORT_ORDER);
		// A null cursor and an empty result both show a toast and return null rather than an empty
		// list.
		if (cursor == null) {
			Toast.makeText(context, "通讯录为空!", Toast.LENGTH_LONG).show();
			return null;
		} else if (cursor.getCount() == 0) {
			Toast.makeText(context, "有0个联系人!", Toast.LENGTH_LONG).show();
			cursor.close();
			return null;
		} else {
			Log.v("contact", cursor.getCount() + "个联系人");
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {

				int contactId = cursor.getInt(cursor.getColumnIndex(Contacts._ID));
				int hasPhone = cursor.getInt(2);

				if (hasPhone > 0) {
					String name = cursor.getString(cursor.getColumnIndex(Contacts.DISPLAY_NAME)).trim();
					

					ContactItemData contactItem = new ContactItemData();

					contactItem.setName(name);
					contactItem.setCheck(false);
					contactItem.setContactId(contactId + "");
					contacts.add(contactItem);
				}

			}
			if (!cursor.isClosed()) {
				cursor.close();
				cursor = null;
			}

		}

		return contacts;
	}

	/**
	 * 验证手机号是否有效
	 * 
	 * @param phone
	 * @return
	 */
	public static boolean isPhoneNumber(String phone) {
		// When a plus sign appears anywhere, the first character is dropped. Example: "+86
		// 138-0013-8000" becomes "86 138-0013-8000", then "8613800138000" after removing spaces
		// and dashes; at 13 digits with the 86 prefix it is cut to "13800138000", which matches.
		if (phone.contains("+")) {
			phone = phone.substring(1);
		}
		while (phone.contains(" ")) {
			phone = phone.replace(" ", "");
		}
		phone = phone.replace("-", "");

		if (phone.startsWith("86") && phone.length() == 13) {
			phone = phone.substring(2);
		}
		// Accepts 11 digits starting with 13 to 19, the mobile prefixes in use.
		Pattern p = Pattern.compile("^1[3-9]\\d{9}$");
		Matcher m = p.matcher(phone);
		return m.matches();
	}

	/**
	 * 返回联系人手机号码列表
	 * 
	 * @param context
	 * @param cit
	 * @return
	 */
	public static synchronized ContactItemData getPhoneNumber(Context context, ContactItemData cit) {

		// Phone.TYPE is stored in data2, and 2 is Phone.TYPE_MOBILE, so only mobile-type rows of
		// this contact are read.
		Cursor phoneCursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER }, "data2=2 and contact_id="
						+ cit.contactId, null, null);

		// The lists stay null unless a number passes isPhoneNumber, so a contact with only invalid
		// numbers gets null phonenums and selectPhones. If the query returns no rows, cit is
		// returned unchanged.
		if (phoneCursor != null && phoneCursor.moveToFirst()) {
			List<String> phonenums = null;
			List<String> selectPhone = null;
			do {
				String phonenum = phoneCursor.getString(0);
				if (isPhoneNumber(phonenum)) {
					if (phonenums == null) {
						phonenums = new ArrayList<String>();
					}
					if (selectPhone == null) {
						selectPhone = new ArrayList<String>();
					}
					phonenums.add(phonenum);
					selectPhone.add(phonenum);
				}
			} while (phoneCursor.moveToNext());
			// 设置联系人手机，默认都是选中的
			cit.setPhonenums(phonenums);
			cit.setSelectPhones(selectPhone);
		}
		if (phoneCursor != null && !phoneCursor.isClosed()) {
			phoneCursor.close();
			phoneCursor = null;
		}
		return cit;

	}

	/**
	 * 获取联系人头像
	 * 
	 * @param context
	 * @param id
	 * @return
	 */
	public static Bitmap getContactIcon(Context context, String id) {

		// Throws NumberFormatException if id is not numeric.
		Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(id));

		InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), uri);

		// When the contact has no photo the stream is null and the decoded bitmap is null.
		Bitmap contactPhoto = BitmapFactory.decodeStream(input);
		if (input != null) {
			try {
				input.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return contactPhoto;
	}
	public static boolean insertAllContact(Context context, Map<String, ContactItemData> map,Handler handler) throws Throwable {

		// The loop runs size() times over one key iterator, so the map must not change while
		// inserting.
		Iterator it = map.keySet().iterator();
		int count = map.size();
		int counts = 0;
		for(int i=0;i<count;i++){
			ArrayList<ContentProviderOperation> insertSim = new ArrayList<ContentProviderOperation>();
			ContactItemData cit = map.get(it.next());
			// Always 0, since the list is new; later operations refer back to the raw contact
			// inserted first.
			int rawContactInsertIndex = insertSim.size();
			insertSim.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
					.withValue("account_type", null)
					.withValue("account_name", null)
					.build());
			insertSim.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
					.withValueBackReference("raw_contact_id", rawContactInsertIndex)
					.withValue(ContactsContract.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
					.withValue(StructuredName.GIVEN_NAME, cit.name)
					.build());
				for(String phone:cit.phonenums){
					
					insertSim.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
							.withValueBackReference("raw_contact_id", rawContactInsertIndex)
							.withValue(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
							.withValue(Phone.NUMBER, phone)
							.withValue(Phone.TYPE, Phone.TYPE_MOBILE)
							.withValue(Phone.LABEL, "手机号")
							.build());
					// Counts phone numbers across all contacts, not contacts, so the progress text
					// reports this running total.
					counts++;
				}
			ContentResolver contentResolver = context.getContentResolver();
			// Each contact is applied as its own batch, so contacts already inserted stay inserted
			// if a later batch throws.
			contentResolver.applyBatch("com.android.contacts", insertSim);
			Message msg = new Message();
			msg.what = FusionCode.INSERT_CONTACT;
			msg.obj = "正在添加第"+counts+"位联系人";
			handler.sendMessage(msg);
		}
		// Every completed run returns false.
		return false;
	}
	// 根据号码获取联系人的id
	private static int getContactId(Context context, String number) {
		// Matches data1, the number column of Phone rows, exactly; the first matching contact id
		// is returned, or -1 if none.
		Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				new String[] { ContactsContract.CommonDataKinds.Phone.CONTACT_ID }, "data1=?",
				new String[] { number }, null);
		int contactId = -1;
		if (cursor.moveToFirst()) {
			contactId = cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
		}
		return contactId;
	}

	/**
	 * Returns the id of the first contact whose display name equals cit.name, or -1 if none.
	 */
	private static int getContactIdFromName(Context context, ContactItemData cit) {
		Cursor cursor = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
				new String[] { ContactsContract.Contacts._ID }, "display_name=?",
				new String[] { cit.name }, null);
		int contactId = -1;
		if (cursor.moveToFirst()) {
			contactId = cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts._ID));
		}
		cursor.close();
		return contactId;
	}

	/**
	 * Inserts a single contact with the same operation layout as one iteration of
	 * insertAllContact, without a progress message.
	 */
	private static void insertSimple(Context context, ContactItemData cit) throws RemoteException,
			OperationApplicationException {

		ArrayList<ContentProviderOperation> insertSim = new ArrayList<ContentProviderOperation>();
		// 内部插入一条新的联系人中的记录
		// 一个raw_contacts表里有_id
		int rawContactInsertIndex = insertSim.size();
		insertSim.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
				.withValue("account_type", null)
				.withValue("account_name", null)
				.build());

		// 这个data表里是姓名
		insertSim.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
				// 将同一个raw_contact_id插入到手机通信录中
				.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, rawContactInsertIndex)
				.withValue(ContactsContract.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
				.withValue(StructuredName.GIVEN_NAME, cit.name)
				.build());
		for(String phone:cit.phonenums){
			insertSim.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
					.withValueBackReference("raw_contact_id", rawContactInsertIndex)
					.withValue(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
					.withValue(Phone.NUMBER, phone)
					.withValue(Phone.TYPE, Phone.TYPE_MOBILE)
					.withValue(Phone.LABEL, "手机号")
					.build());
		}
		ContentResolver contentResolver = context.getContentResolver();
		contentResolver.applyBatch("com.android.contacts", insertSim);
	}

	// 读取通讯录联系人信息
	public static List<ContactItemData> getPhoneContacts(final Activity mContext) {
		// Groups Phone rows by contact id, because the Phone table returns one row per number and
		// a contact may have several.
		Map<String, ContactItemData> cits = new HashMap<String, ContactItemData>();
		List<ContactItemData> all_contacts = new ArrayList<ContactItemData>();
		// 得到ContentResolver对象
		ContentResolver resolver = mContext.getContentResolver();
		// 取得电话本中开始一项的光标
		Cursor phoneCursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, PHONES_PROJECTION, null,
				null, null);
		if (phoneCursor != null) {
			while (phoneCursor.moveToNext()) {
				ContactItemData cit = null;
				List<String> phone = null;
				List<String> phonenums = null;
				List<String> selectPhone = null;
				// 得到手机号码
				String phoneNumber = phoneCursor.getString(1);
				// 当手机号码为空的或者为空字段 跳过当前循环
				if (TextUtils.isEmpty(phoneNumber))
					continue;
				// 得到联系人名称
				String contactName = phoneCursor.getString(0);

				// 得到联系人ID
				String contactid = phoneCursor.getString(3);
				// 得到联系人头像ID
				Long photoid = phoneCursor.getLong(2);
				// 得到联系人头像Bitamp
				Bitmap contactPhoto = null;
				// photoid 大于0 表示联系人有头像
				if (photoid > 0) {
					// The icon is decoded again for every row of a contact with a photo, and name
					// and icon are overwritten by each later row.
					contactPhoto = getContactIcon(mContext, contactid);
				}
				if (cits.containsKey(contactid)) {

					// 如果以contactId为key的联系人已经存在，则直接获取该联系人
					cit = cits.get(contactid);
				} else {// 否则新建一个联系人实例

					cit = new ContactItemData();
					cits.put(contactid, cit);
				}
				cit.setName(contactName);
				cit.setIcon(contactPhoto);
				cit.setContactId(contactid);
				// phone collects every non-empty raw number, while phonenums and selectPhone
				// receive only those that pass isPhoneNumber.
				phone = cit.getPhone();
				phonenums = cit.getPhonenums();
				selectPhone = cit.getSelectPhones();
				if(phone == null){
					phone = new ArrayList<String>();
					cit.setPhone(phone);
				}
				phone.add(phoneNumber);
				if (phonenums == null) {
					phonenums = new ArrayList<String>();
					cit.setPhonenums(phonenums);
				}
				if(selectPhone==null){
					selectPhone = new ArrayList<String>();
					cit.setSelectPhones(selectPhone);
				}
				if (ReadContactTool.isPhoneNumber(phoneNumber)) {

					phonenums.add(phoneNumber);
					selectPhone.add(phoneNumber);
				}
				if (cit.getPhonenums() != null) {

					if (cit.getPhonenums().size() > 0) {
						// 检查是否含有跟ContactItemData相匹配的对象，没有则添加
						if (!all_contacts.contains(cit)) {
							all_contacts.add(cit);

						}
					}
					Log.v("contact", phoneNumber+"");
				}

			}
			phoneCursor.close();

		}
		if(all_contacts != null){

			Log.v("contact", "over"+all_contacts.size());
		}
		return all_contacts;
	}

	/**
	 * Copies the map's values in key-set iteration order.
	 */
	private static List<ContactItemData> map2List(Map<String, ContactItemData> map) {
		List<ContactItemData> list = new ArrayList<ContactItemData>();
		Set<String> sets = map.keySet();
		for (Iterator<String> it = sets.iterator(); it.hasNext();) {
			ContactItemData cit = map.get(it.next());
			list.add(cit);
		}
		return list;
	}

}
