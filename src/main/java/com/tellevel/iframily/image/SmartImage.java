/*
 * Abstraction for any image source that can produce a Bitmap for a given Context.
 */
package com.tellevel.iframily.image;

import android.content.Context;
import android.graphics.Bitmap;

public interface SmartImage
{
	public Bitmap getBitmap(Context context);
}
