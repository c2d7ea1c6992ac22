/*
 * Adds a styled TextView to the top of the activity's content view, plays optional in and out
 * animations, and removes the view after mDuration plus the length of the out animation. makeText
 * builds the message, and show attaches it and schedules its removal on mHandler.
 */
package com.tellevel.iframily.widget;

import android.app.Activity;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tellevel.iframily.R;

/**
 * A short message shown over the top of the activity's content, removed after its duration.
 */
public class AppMsg {
	public static final Style STYLE_INFO = new Style(R.color.info);

	private Activity mActivity;
	private TextView mView;
	/**
	 * Milliseconds the message stays before its out animation starts.
	 */
	private int mDuration = 3000;
	private int mInAnimation;
	private int mOutAnimation;
	private Handler mHandler = new Handler();

	public static AppMsg makeText(Activity context, CharSequence text, Style style) {
		AppMsg msg = new AppMsg();
		msg.mActivity = context;
		// Inflated without a parent; show supplies the layout params.
		msg.mView = (TextView) LayoutInflater.from(context).inflate(R.layout.app_msg, null);
		msg.mView.setText(text);
		msg.mView.setBackgroundResource(style.background);
		return msg;
	}

	public void setAnimation(int in, int out) {
		mInAnimation = in;
		mOutAnimation = out;
	}

	public void setDuration(int duration) {
		mDuration = duration;
	}

	public void show() {
		final ViewGroup content = (ViewGroup) mActivity.findViewById(android.R.id.content);
		content.addView(mView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
		// An animation id of 0 means no animation.
		if (mInAnimation != 0) {
			mView.startAnimation(AnimationUtils.loadAnimation(mActivity, mInAnimation));
		}
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				long outTime = 0;
				// Removal waits for the out animation: with a 500 ms one at the default duration,
				// the view goes 3500 ms after show.
				if (mOutAnimation != 0) {
					Animation out = AnimationUtils.loadAnimation(mActivity, mOutAnimation);
					mView.startAnimation(out);
					outTime = out.getDuration();
				}
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						content.removeView(mView);
					}
				}, outTime);
			}
		}, mDuration);
	}

	/**
	 * Only carries a background resource id for makeText.
	 */
	public static class Style {
		private final int background;

		public Style(int background) {
			this.background = background;
		}
	}
}
