/*
 * Holds the URLs, display name and app identifiers used by the red-packet sharing feature.
 */
package com.tellevel.iframily.helper;

public class ConfigRed {
	
	/**
	 * REDURLSHARE and REDURL hold the same address; LoginHelper.getRedURL() appends its query to
	 * REDURLSHARE.
	 */
	public static final String REDURLSHARE = "http://203.0.113.133/ired3/iframily.aspx";
	public static final String REDURL = "http://203.0.113.133/ired3/iframily.aspx";

	public static final String RED_GETINVOCODE = "http://203.0.113.133/ired3/api/red_getinvocode.ashx";
	public static final String RED_GETPHONEFROMINVOCODE = "http://203.0.113.133/ired3/api/red_getphonefrominvocode.ashx";
	
	public static final String REDNAME = "流量红包";
	
	public static final String APP_ID_WX_ONLIE = "YOUR_WX_APP_ID";
	public static final String APP_ID_WX_TEST = "YOUR_WX_APP_ID";
	
	public static final String APP_KEY_WB = "YOUR_WEIBO_APP_KEY";
}
