// Stand-in for util.BitmapUtil2 of the app's xUtils fork: a Bitmap as PNG bytes.
package com.lidroid.xutils.util;

import java.io.ByteArrayOutputStream;

import android.graphics.Bitmap;

public class BitmapUtil2 {

	private static BitmapUtil2 instance;

	private BitmapUtil2() {
	}

	public static BitmapUtil2 getInstance() {
		if (instance == null)
			instance = new BitmapUtil2();
		return instance;
	}

	public byte[] Bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}
}
