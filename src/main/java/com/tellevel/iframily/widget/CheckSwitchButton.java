/*
 * A CheckBox whose button drawable is set to checkswitch_bottom in both constructors; checking and
 * toggling come unchanged from CheckBox.
 */
package com.tellevel.iframily.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

import com.tellevel.iframily.R;

/**
 * An on/off switch: a CheckBox drawn with the checkswitch picture; a click toggles it.
 */
public class CheckSwitchButton extends CheckBox {

	public CheckSwitchButton(Context context) {
		this(context, null);
	}

	public CheckSwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setButtonDrawable(R.drawable.checkswitch_bottom);
	}
}
