/*
 * Wraps one private SharedPreferences file holding int and string values. getInstance keeps the
 * first instance it builds, so the Context passed on later calls is ignored; the public
 * constructor makes independent wrappers over the same file.
 */
package com.tellevel.iframily.helper;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesHelper
{
	private static SharedPreferencesHelper helper = null;
	SharedPreferences sp = null;
	String SP_NAME = "com.tellevel.supergroup";

	public static SharedPreferencesHelper getInstance(Context context)
	{
		if (helper != null)
			return helper;
		helper = new SharedPreferencesHelper(context);
		return helper;
	}

	public SharedPreferencesHelper(Context context)
	{
		sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
	}

	public int getInt(String keyName, int defaultValue)
	{
		return sp.getInt(keyName, defaultValue);
	}

	public void setInt(String keyName, int val)
	{
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(keyName, val);
		// commit writes synchronously on the calling thread, and its boolean result is discarded.
		editor.commit();
	}

	public String getString(String keyName, String defaultValue)
	{
		return sp.getString(keyName, defaultValue);
	}

	public void setString(String keyName, String val)
	{
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(keyName, val);
		editor.commit();
	}
}
