/*
 * Names the preference keys that hold registration data (uid, phone, code, password) between
 * steps.
 */
package com.tellevel.iframily.helper;

public class ConfigSharePreferences {
	
	//注册流程使用变量
	public static final String REG_TEMP_UID = "reg_temp_uid";
	public static final String REG_TEMP_PHONE= "reg_temp_phone";
	public static final String REG_TEMP_CODE= "reg_temp_code";
	public static final String REG_TEMP_PASSWORD= "reg_temp_password";
	
	
}
