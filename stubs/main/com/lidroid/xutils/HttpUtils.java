// Stand-in for xUtils 2 (com.lidroid.xutils.HttpUtils): sends one request with HttpURLConnection on a worker thread and calls the callback on the main thread.
package com.lidroid.xutils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class HttpUtils {

	private static final int TIMEOUT = 15000;

	/**
	 * Kept only: https requests go through HttpsURLConnection with the JVM's
	 * default trust, not through this Apache factory.
	 */
	private org.apache.http.conn.ssl.SSLSocketFactory sslSocketFactory;

	public void configSSLSocketFactory(org.apache.http.conn.ssl.SSLSocketFactory sslSocketFactory) {
		this.sslSocketFactory = sslSocketFactory;
	}

	/**
	 * Returns nothing, where xUtils returns an HttpHandler that can cancel the request.
	 */
	public <T> void send(HttpRequest.HttpMethod method, String url, RequestCallBack<T> callBack) {
		send(method, url, null, callBack);
	}

	public <T> void send(final HttpRequest.HttpMethod method, final String url,
			final RequestParams params, final RequestCallBack<T> callBack) {
		final Handler handler = new Handler(Looper.getMainLooper());
		if (callBack != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					callBack.onStart();
				}
			});
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				String body = null;
				HttpException error = null;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(TIMEOUT);
					conn.setReadTimeout(TIMEOUT);
					conn.setRequestMethod(method.name());
					if (params != null) {
						byte[] data = params.toFormBody().getBytes("UTF-8");
						conn.setDoOutput(true);
						conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
						OutputStream out = conn.getOutputStream();
						out.write(data);
						out.close();
					}
					int code = conn.getResponseCode();
					if (code >= 200 && code < 300) {
						body = readBody(conn.getInputStream());
					} else {
						error = new HttpException(code + " " + conn.getResponseMessage(), null);
					}
					conn.disconnect();
				} catch (IOException e) {
					error = new HttpException(e.toString(), e);
				}
				if (callBack == null)
					return;
				final String result = body;
				final HttpException failure = error;
				handler.post(new Runnable() {
					@SuppressWarnings("unchecked")
					@Override
					public void run() {
						if (failure != null) {
							callBack.onFailure(failure, failure.getMessage());
						} else {
							// Unlike xUtils, which also gives the status code, only result is set
							// here.
							ResponseInfo<T> responseInfo = new ResponseInfo<T>();
							responseInfo.result = (T) result;
							callBack.onSuccess(responseInfo);
						}
					}
				});
			}
		}).start();
	}

	static String readBody(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1)
			bytes.write(buf, 0, n);
		in.close();
		return bytes.toString("UTF-8");
	}
}
