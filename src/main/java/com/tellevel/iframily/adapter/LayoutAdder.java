/*
 * Adds pull-to-refresh to a pair of LinearLayouts by inserting a zero-height header TextView at
 * the top of innerLayout. One shared touch listener, set on both layouts and on the first
 * AbsListView found inside them, grows the header as the finger drags down. Releasing with the
 * header at least mRefreshHeight tall holds it there, sets mRefreshing and calls the listener.
 * Until setRefreshingCompleted, no new pull is taken. The header's height lives in its layout
 * params, which every step reads and writes.
 */
package com.tellevel.iframily.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Pull-to-refresh over two LinearLayouts: a refresh line is put at the top of the first one;
 * pulling down on either (or on the list inside them) while it is at its top shows the line,
 * and letting go far enough calls the PullToRefreshListener until setRefreshingCompleted().
 */
public class LayoutAdder {

	public interface PullToRefreshListener {
		void onPullToRefreshing();
	}

	private TextView mHeader;
	private PullToRefreshListener mListener;
	/**
	 * 60 dp: both the release threshold and the height the header is held at while refreshing.
	 */
	private int mRefreshHeight;
	private boolean mRefreshing = false;
	private boolean mPulling = false;
	/**
	 * Raw screen Y, so deltas stay right while the growing header moves the views under the
	 * finger.
	 */
	private float mLastY;

	public LayoutAdder(LinearLayout innerLayout, LinearLayout outerLayout, Context context) {
		mRefreshHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
				context.getResources().getDisplayMetrics());

		mHeader = new TextView(context);
		mHeader.setGravity(Gravity.CENTER);
		mHeader.setText("下拉刷新");
		innerLayout.addView(mHeader, 0, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 0));

		View.OnTouchListener touch = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return onPull(v, event);
			}
		};
		outerLayout.setOnTouchListener(touch);
		innerLayout.setOnTouchListener(touch);
		// outerLayout is searched first, and only the first list found, depth-first, gets the
		// listener.
		AbsListView list = findList(outerLayout);
		if (list == null) {
			list = findList(innerLayout);
		}
		if (list != null) {
			list.setOnTouchListener(touch);
		}
	}

	private AbsListView findList(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof AbsListView) {
				return (AbsListView) child;
			}
			if (child instanceof ViewGroup) {
				AbsListView list = findList((ViewGroup) child);
				if (list != null) {
					return list;
				}
			}
		}
		return null;
	}

	public void setOnPullToRefreshListener(PullToRefreshListener listener) {
		mListener = listener;
	}

	public void setRefreshingCompleted() {
		mRefreshing = false;
		mHeader.setText("下拉刷新");
		setHeaderHeight(0);
	}

	/**
	 * A list is at its top when empty, or when item 0 is showing with its top not above the
	 * padding. Any other view always counts as at top.
	 */
	private boolean isAtTop(View v) {
		if (v instanceof AbsListView) {
			AbsListView list = (AbsListView) v;
			return list.getChildCount() == 0 || (list.getFirstVisiblePosition() == 0
					&& list.getChildAt(0).getTop() >= list.getPaddingTop());
		}
		return true;
	}

	/**
	 * Never null, since the constructor added the header with LinearLayout params.
	 */
	private int getHeaderHeight() {
		return mHeader.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = mHeader.getLayoutParams();
		// Clamps at 0, so dragging up past the start just keeps the header closed.
		lp.height = height < 0 ? 0 : height;
		mHeader.setLayoutParams(lp);
	}

	private boolean onPull(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = event.getRawY();
			mPulling = false;
			// Layouts claim the down so later moves reach them. A list gets false, so it still
			// handles the down itself, and its touch listener keeps seeing later events.
			return !(v instanceof AbsListView);
		case MotionEvent.ACTION_MOVE:
			float deltaY = event.getRawY() - mLastY;
			mLastY = event.getRawY();
			// A pull starts only on a downward move, or continues while the header is open. Height
			// grows by half the finger travel: 30 px of travel adds 15 px, so a 120 px threshold
			// needs 240 px of drag.
			if (!mRefreshing && isAtTop(v) && (getHeaderHeight() > 0 || deltaY > 0)) {
				mPulling = true;
				setHeaderHeight(getHeaderHeight() + (int) (deltaY / 2));
				mHeader.setText(getHeaderHeight() >= mRefreshHeight ? "释放立即刷新" : "下拉刷新");
				// Consuming the move keeps a list from scrolling at the same time.
				return true;
			}
			return false;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mPulling) {
				mPulling = false;
				// CANCEL never starts a refresh; it only closes the header.
				if (event.getAction() == MotionEvent.ACTION_UP && getHeaderHeight() >= mRefreshHeight) {
					mRefreshing = true;
					mHeader.setText("正在刷新...");
					setHeaderHeight(mRefreshHeight);
					if (mListener != null) {
						mListener.onPullToRefreshing();
					}
				} else {
					setHeaderHeight(0);
				}
				if (v instanceof AbsListView) {
					// 列表不再把这次按下当作点击
					MotionEvent cancel = MotionEvent.obtain(event);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					v.onTouchEvent(cancel);
					cancel.recycle();
				}
				return true;
			}
			return false;
		}
		return false;
	}
}
