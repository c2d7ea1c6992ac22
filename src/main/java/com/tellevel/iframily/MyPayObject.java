/*
 * Holds the Context passed to its constructor and does nothing else.
 */
package com.tellevel.iframily;

import android.content.Context;

public class MyPayObject {

	Context context;
	public MyPayObject(Context context)
	{
		this.context = context;
	}
}
