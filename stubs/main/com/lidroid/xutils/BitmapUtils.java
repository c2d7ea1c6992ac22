// Stand-in for xUtils 2 (com.lidroid.xutils.BitmapUtils): loads an image URL off the main thread and shows it in the ImageView on the main thread.
package com.lidroid.xutils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

public class BitmapUtils {

	private static final int TIMEOUT = 15000;

	public BitmapUtils(Context context) {
	}

	/**
	 * Unlike xUtils, nothing is cached in memory or on disk, so every call downloads the image
	 * again.
	 */
	public void display(final ImageView imageView, final String url) {
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(TIMEOUT);
					conn.setReadTimeout(TIMEOUT);
					InputStream in = conn.getInputStream();
					bitmap = BitmapFactory.decodeStream(in);
					in.close();
					conn.disconnect();
				} catch (IOException e) {
					e.printStackTrace();
					return;
				}
				if (bitmap == null)
					return;
				handler.post(new Runnable() {
					@Override
					public void run() {
						imageView.setImageBitmap(bitmap);
					}
				});
			}
		}).start();
	}
}
