/*
 * setImageUrl wraps the download in a SmartImage, and setImage runs it on a new thread, posting
 * any non-null bitmap back through a Handler created with the view.
 */
package com.tellevel.iframily.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * An ImageView that shows a picture from a URL: the picture is fetched on a worker thread and
 * set on the main thread.
 */
public class SmartImageView extends ImageView {

	/**
	 * Created on the thread that constructs the view, so the posted runnables run on that thread.
	 */
	private Handler handler = new Handler();

	public SmartImageView(Context context) {
		super(context);
	}

	public SmartImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageUrl(final String url) {
		setImage(new SmartImage() {
			@Override
			public Bitmap getBitmap(Context context) {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					// 5 s to connect and 10 s per read; past either limit an exception is thrown
					// and the image stays unchanged.
					conn.setConnectTimeout(5000);
					conn.setReadTimeout(10000);
					InputStream in = conn.getInputStream();
					try {
						return BitmapFactory.decodeStream(in);
					} finally {
						// Closed in finally, so the stream and the connection are released even if
						// decoding throws.
						in.close();
						conn.disconnect();
					}
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			}
		});
	}

	private void setImage(final SmartImage image) {
		final Context context = getContext();
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = image.getBitmap(context);
				// A failed fetch or data that cannot be decoded gives null and leaves the current
				// image as it is.
				if (bitmap != null) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							setImageBitmap(bitmap);
						}
					});
				}
			}
		}).start();
	}
}
