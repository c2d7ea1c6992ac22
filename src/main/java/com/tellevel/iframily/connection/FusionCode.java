/*
 * Shared integer codes: Handler message values for network results and errors, contact operation
 * codes 1 to 6 passed by ContactRequest, a 1024 size unit, and a connection timeout.
 */
package com.tellevel.iframily.connection;

public class FusionCode {
	
	public static final int NETWORK_ERROR = 500;

	public static final int NETWORK_TIMEOUT_ERROR = 520;

	public static final int RETURN_JSON = 200;
	
	public static final int RETURN_BITMAP = 301;
	
	public static final int RETURN_DRAWABLE = 302;

	
	public static final int KMB = 1024;
	
	
	public static final int RETURN_CONTACT_LIST = 1;
	public static final int RETURN_CONTACT_PHOTO = 2;
	public static final int RETURN_CONTACT_PHONE = 3;//联系人的电话号码
	public static final int RETURN_ALL_PHONE = 4;//所有联系人的电话号码
	
	public static final int UPDATE_CONTACT = 5;//更新联系人
	public static final int INSERT_CONTACT = 6;//插入联系人
	
	// 最大连接超时时间
	public static final int MAX_CONNECTION_TIMEOUT = 40 * 1000;
	
}
