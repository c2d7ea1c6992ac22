// Stand-in for util.HttpUtil of the app's xUtils fork: blocking plain GET; the body text, or null on failure.
package com.lidroid.xutils.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtil {

	private static final int TIMEOUT = 15000;

	public static String executeHttpGet(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			int code = conn.getResponseCode();
			String body = null;
			if (code >= 200 && code < 300) {
				InputStream in = conn.getInputStream();
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				int n;
				while ((n = in.read(buf)) != -1)
					bytes.write(buf, 0, n);
				in.close();
				body = bytes.toString("UTF-8");
			}
			conn.disconnect();
			return body;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
