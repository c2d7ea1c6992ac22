/*
 * Vertical letter index built from the letters array resource, one equally weighted TextView per
 * letter. All touch handling happens in dispatchTouchEvent: the touch's y position picks a letter,
 * the listener hears each change of letter while pressing or dragging, and a half-transparent
 * background shows only while a finger is down. setSelected lets callers highlight a letter by its
 * text.
 */
package com.tellevel.iframily.widget;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tellevel.iframily.R;

public class ShareContactSearchBar extends LinearLayout {

	private TextView[] tv_letters;
	private String[] letterItems = null;
	private String[] letters = null;
	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
	Paint paint = new Paint();
	/**
	 * -1 means no letter chosen; resetting it on ACTION_UP makes the next press report its letter
	 * again.
	 */
	private int choose = -1;
	boolean showBkg = false;

	public ShareContactSearchBar(Context context) {
		super(context);
		init(context);
	}

	public ShareContactSearchBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(LinearLayout.VERTICAL);
		letters = context.getResources().getStringArray(R.array.letters);
		// Both fields point to the same array.
		letterItems = letters;
		tv_letters = new TextView[letters.length];
		for (int i = 0; i < letters.length; i++) {
			TextView tv = new TextView(context);
			tv.setIncludeFontPadding(false);
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			param.gravity = Gravity.CENTER;
			// Equal weights share the bar's height evenly among the letters.
			param.weight = 1;
			tv.setText(letters[i]);
			tv.setGravity(Gravity.CENTER);
			tv.setSingleLine(true);
			this.addView(tv, param);
			tv_letters[i] = tv;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		final float y = event.getY();
		final int oldChoose = choose;
		final OnTouchingLetterChangedListener listener = onTouchingLetterChangedListener;
		// y maps proportionally onto the letters: 26 letters on a 520-pixel bar and y = 130 give
		// 130 / 520 * 26 = 6.5, truncated to index 6; indexes outside 0 to length - 1 are ignored
		// below.
		final int c = (int) (y / getHeight() * letterItems.length);

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			showBkg = true;
			// The listener fires only when the index changes, so dragging within one letter's band
			// reports nothing.
			if (oldChoose != c && listener != null) {

				if (c >= 0 && c < letterItems.length) {
					listener.onTouchingLetterChanged(letterItems[c]);
					choose = c;
					invalidate();
				}
			}
			break;

		case MotionEvent.ACTION_MOVE:
			if (oldChoose != c && listener != null) {
				if (c >= 0 && c < letterItems.length) {
					listener.onTouchingLetterChanged(letterItems[c]);
					choose = c;
					invalidate();
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			showBkg = false;
			choose = -1;
			invalidate();
			break;
		}
		if (showBkg) {
			setBackgroundResource(R.color.transparent_half);
		} else {
			setBackgroundResource(android.R.color.transparent);
		}
		// The highlight is recomputed on every event, including ACTION_UP, with integer band
		// height: 520 / 26 = 20, and y = 130 gives band 6.
		setSelectedTV(event.getY());
		// Returning true consumes every touch, so the letter views never receive one.
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	public void setSelected(String firstPy) {
		for (int i = 0; i < letterItems.length; i++) {
			// Exact text match; all other letters get the plain background.
			if (firstPy.equals(letterItems[i])) {

				tv_letters[i].setBackgroundResource(R.drawable.nothing_touming);
			} else {

				tv_letters[i].setBackgroundResource(R.drawable.nothing);
			}
		}
	}

	private void setSelectedTV(float y) {
		// choose item
		int top = getTop();
		int bottom = getBottom();
		int temp_touch = (int) y;
		int item_height = (bottom - top) / tv_letters.length;
		int touch_item = temp_touch / item_height;
		for (int i = 0; i < tv_letters.length; i++) {
			if (i == touch_item) {
				tv_letters[i].setBackgroundResource(R.drawable.nothing_touming);
			} else {
				tv_letters[i].setBackgroundResource(R.drawable.nothing);
			}
		}
	}

	public void setOnTouchingLetterChangedListener(
			OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
		this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
	}

	public interface OnTouchingLetterChangedListener {
		public void onTouchingLetterChanged(String s);
	}
}
