// Stand-in for HttpUtilsSimple of the app's xUtils fork: blocking JSON POST over HttpsURLConnection with the caller's socket factory; the body text, or null on failure.
package com.lidroid.xutils;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import com.lidroid.xutils.util.HttpUtil;

public class HttpUtilsSimple {

	private static final int TIMEOUT = 15000;

	public static String executeHttpPostJSONSSL(String url, String jsonBody, SSLSocketFactory sf) {
		return postJSON(url, jsonBody, sf, null);
	}

	public static String executeHttpPostJSONSSLUA(String url, String jsonBody, SSLSocketFactory sf, String userAgent) {
		return postJSON(url, jsonBody, sf, userAgent);
	}

	public static String executeHttpGet(String url) {
		return HttpUtil.executeHttpGet(url);
	}

	private static String postJSON(String url, String jsonBody, SSLSocketFactory sf, String userAgent) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			if (conn instanceof HttpsURLConnection)
				((HttpsURLConnection) conn).setSSLSocketFactory(sf);
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			if (userAgent != null)
				conn.setRequestProperty("User-Agent", userAgent);
			OutputStream out = conn.getOutputStream();
			out.write(jsonBody.getBytes("UTF-8"));
			out.close();
			int code = conn.getResponseCode();
			String body = null;
			if (code >= 200 && code < 300)
				body = HttpUtils.readBody(conn.getInputStream());
			conn.disconnect();
			return body;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
