/*
 * Stand-in for the UMS SDK's DateTool (com.wbtech.ums): today's date.
 */
package com.wbtech.ums;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateTool
{
	/** today as yyyy-MM-dd */
	public static String getDate()
	{
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
	}
}
