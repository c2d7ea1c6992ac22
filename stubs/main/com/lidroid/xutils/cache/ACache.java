// Stand-in for cache.ACache of the app's xUtils fork (ASimpleCache style): string values in files under the context's cache dir, each with an expiry time.
package com.lidroid.xutils.cache;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import android.content.Context;

public class ACache {

	private final File cacheDir;

	private ACache(File cacheDir) {
		this.cacheDir = cacheDir;
	}

	public static ACache get(Context ctx) {
		File dir = new File(ctx.getCacheDir(), "ACache");
		dir.mkdirs();
		return new ACache(dir);
	}

	/** Keeps value for saveTime seconds; a null value removes the key. */
	public void put(String key, String value, int saveTime) {
		File file = fileOf(key);
		synchronized (ACache.class) {
			if (value == null) {
				file.delete();
				return;
			}
			long expiresAt = System.currentTimeMillis() + saveTime * 1000L;
			try {
				OutputStream out = new FileOutputStream(file);
				out.write((expiresAt + "\n" + value).getBytes("UTF-8"));
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/** The value put under key, or null when there is none or it has expired. */
	public String getAsString(String key) {
		File file = fileOf(key);
		synchronized (ACache.class) {
			if (!file.exists())
				return null;
			String text;
			try {
				InputStream in = new FileInputStream(file);
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				int n;
				while ((n = in.read(buf)) != -1)
					bytes.write(buf, 0, n);
				in.close();
				text = bytes.toString("UTF-8");
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
			int newline = text.indexOf('\n');
			long expiresAt = Long.parseLong(text.substring(0, newline));
			if (System.currentTimeMillis() > expiresAt) {
				file.delete();
				return null;
			}
			return text.substring(newline + 1);
		}
	}

	private File fileOf(String key) {
		return new File(cacheDir, String.valueOf(key.hashCode()));
	}
}
