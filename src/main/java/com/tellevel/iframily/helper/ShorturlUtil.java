/*
 * Asks a URL-shortening web API for the short form of a long URL and returns it. It returns ""
 * when the request fails, the reply is empty, or the reply contains error_code.
 */
package com.tellevel.iframily.helper;

import com.lidroid.xutils.HttpUtilsSimple;

import java.net.URLEncoder;

public class ShorturlUtil
{
	public static String GetShortUrl(String strLongUrl)
	{
		try
		{
			String strAPI = "http://api.t.sina.com.cn/short_url/shorten.json?source=YOUR_APP_KEY&url_long=" + URLEncoder.encode(strLongUrl, "UTF-8");
	        String strTemp = HttpUtilsSimple.executeHttpGet(strAPI);
	        if (strTemp != null && !strTemp.equals("") && strTemp.indexOf("error_code") < 0)
	        {
	        	// 去掉JSON符号后取第一个字段中的短链接
	        	String retStr = strTemp.replace("[", "").replace("]", "").replace("{", "").replace("}", "").replace("\"", "");
	        	// With all brackets and quotes removed, a reply like
	        	// [{"url_short":"S","url_long":"L"}] becomes url_short:S,url_long:L, and the first
	        	// field yields S.
	        	String temps[] = retStr.split(",");
	        	strTemp = temps[0].replace("url_short:", "");
	        	return strTemp;
			}
	        else
	        	return "";
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return "";
		}
	}
}
