/*
 * Drives a ListView's pull-to-refresh header and load-more footer from its own touch handling, and
 * turns a sideways swipe over a row into a Delete call. onTouchEvent grows the header while the
 * list is at its top, and a release at or past cRefreshHeight calls startRefresh, which tells the
 * listener. A footer click starts loading the same way. cRefreshing and cLoading block repeats
 * until stopRefresh clears both, and only a message to cHandler runs stopRefresh.
 */
package com.tellevel.iframily.util.listview;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.tellevel.iframily.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A ListView with a pull-down "refresh" header and a "load more" footer. A row swiped sideways is
 * reported to the Delete listener (by its position in the data); a message to cHandler ends a
 * refresh.
 */
public class MyListView extends ListView {

	/**
	 * Both calls pass the id given with the listener, so one listener can serve several lists.
	 */
	public interface MyListViewListener {
		void onRefresh(int id);

		void onLoadMore(int id);
	}

	/**
	 * position counts data rows only, with the header row already subtracted.
	 */
	public interface Delete {
		void deleteRow(int position);
	}

	/** 收到任意消息即结束刷新 */
	public Handler cHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			stopRefresh();
		}
	};
	public MyListViewFooter cMyListViewFooter;

	private MyListViewListener cListener;
	private Delete cDelete;
	private int cDownloadID;
	private boolean cPullRefreshEnable = true;
	private boolean cPullLoadEnable = true;
	private boolean cRefreshing = false;
	private boolean cLoading = false;

	private View cHeaderLayout;
	private TextView cHeaderHint;
	private TextView cHeaderTime;
	private View cHeaderArrow;
	private View cHeaderProgressBar;
	private int cRefreshHeight;
	private int cSwipeDistance;

	/**
	 * Last raw Y seen, so each MOVE adds only its own step to the header.
	 */
	private float cLastY = -1;
	private float cDownX;
	private float cDownY;
	/**
	 * Row under the finger at DOWN; UP reads it again to pick the row a swipe deletes.
	 */
	private int cDownPosition = INVALID_POSITION;
	/**
	 * Set once a MOVE has resized the header, so UP and CANCEL settle the header instead of
	 * testing for a swipe.
	 */
	private boolean cPulling = false;

	public MyListView(Context context) {
		this(context, null);
	}

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// A pull must open the header to 60 dp before a release refreshes.
		cRefreshHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
				getResources().getDisplayMetrics());
		// A swipe needs more than 50 dp across and less than 50 dp up or down.
		cSwipeDistance = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
				getResources().getDisplayMetrics());

		View header = LayoutInflater.from(context).inflate(R.layout.refresh_header, this, false);
		cHeaderLayout = header.findViewById(R.id.mylistview_header_layout);
		cHeaderHint = (TextView) header.findViewById(R.id.mylistview_header_hint);
		cHeaderTime = (TextView) header.findViewById(R.id.mylistview_header_time);
		cHeaderArrow = header.findViewById(R.id.mylistview_header_jiantou);
		cHeaderProgressBar = header.findViewById(R.id.mylistview_header_progressbar);
		// The header starts closed and is added as a non-selectable row.
		setHeaderHeight(0);
		addHeaderView(header, null, false);

		cMyListViewFooter = new MyListViewFooter(context);
		cMyListViewFooter.getContentView().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// cLoading blocks repeated clicks until stopRefresh clears it.
				if (cPullLoadEnable && !cLoading) {
					cLoading = true;
					cMyListViewFooter.setLoading();
					if (cListener != null) {
						cListener.onLoadMore(cDownloadID);
					}
				}
			}
		});
		addFooterView(cMyListViewFooter, null, false);
	}

	public void setPullRefreshEnable(boolean enable) {
		cPullRefreshEnable = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		cPullLoadEnable = enable;
		if (enable) {
			cMyListViewFooter.showLoadMore();
		} else {
			cMyListViewFooter.hideLoadMore();
		}
	}

	public void setMyListViewListenerAndDownloadID(MyListViewListener listener, int id) {
		cListener = listener;
		cDownloadID = id;
	}

	public void setDeleteListene(Delete delete) {
		cDelete = delete;
	}

	public void setRefreshTime() {
		cHeaderTime.setText("上次更新时间：" + new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date()));
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = cHeaderLayout.getLayoutParams();
		// Negative heights become 0, so pushing back up past closed just keeps the header shut.
		lp.height = height < 0 ? 0 : height;
		cHeaderLayout.setLayoutParams(lp);
	}

	private int getHeaderHeight() {
		return cHeaderLayout.getLayoutParams().height;
	}

	private void stopRefresh() {
		cRefreshing = false;
		cLoading = false;
		cHeaderHint.setText("下拉刷新");
		cHeaderArrow.setVisibility(View.VISIBLE);
		cHeaderProgressBar.setVisibility(View.GONE);
		setHeaderHeight(0);
		if (cPullLoadEnable) {
			cMyListViewFooter.showLoadMore();
		}
	}

	private void startRefresh() {
		cRefreshing = true;
		cHeaderHint.setText("正在刷新...");
		cHeaderArrow.setVisibility(View.GONE);
		cHeaderProgressBar.setVisibility(View.VISIBLE);
		setHeaderHeight(cRefreshHeight);
		if (cListener != null) {
			cListener.onRefresh(cDownloadID);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			cLastY = ev.getRawY();
			cDownX = ev.getX();
			cDownY = ev.getY();
			cDownPosition = pointToPosition((int) cDownX, (int) cDownY);
			cPulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - cLastY;
			cLastY = ev.getRawY();
			// Pulls only at the top of the list and only when not refreshing; once the header is
			// open, upward moves count too and shrink it.
			if (cPullRefreshEnable && !cRefreshing && getFirstVisiblePosition() == 0
					&& (getHeaderHeight() > 0 || deltaY > 0)) {
				// 下拉：头部随手指露出一半的距离
				cPulling = true;
				// The header grows by half the finger's step, cut to an int: a 120 px move opens
				// 60 px, while 1 px steps add nothing.
				setHeaderHeight(getHeaderHeight() + (int) (deltaY / 2));
				cHeaderHint.setText(getHeaderHeight() >= cRefreshHeight ? "松开刷新数据" : "下拉刷新");
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
			// A pull ends here: open past the threshold it refreshes, otherwise it closes, and no
			// row is clicked.
			if (cPulling) {
				cPulling = false;
				if (getHeaderHeight() >= cRefreshHeight) {
					startRefresh();
				} else {
					setHeaderHeight(0);
				}
				return cancel(ev);
			}
			// 横向划过一行：把该行交给删除监听
			float dx = ev.getX() - cDownX;
			float dy = ev.getY() - cDownY;
			// With one header, a DOWN on list position 3 gives data position 2.
			int position = cDownPosition - getHeaderViewsCount();
			// With cSwipeDistance at 50 px, a move of 80 px across and 10 px down is a swipe,
			// while 40 px across is not; header and footer rows fall out of range.
			if (cDelete != null && Math.abs(dx) > cSwipeDistance && Math.abs(dy) < cSwipeDistance
					&& position >= 0 && position < getCount() - getHeaderViewsCount() - getFooterViewsCount()) {
				cDelete.deleteRow(position);
				return cancel(ev);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			if (cPulling) {
				cPulling = false;
				setHeaderHeight(0);
			}
			break;
		}
		// Anything not consumed above goes to ListView's own scrolling and clicks.
		return super.onTouchEvent(ev);
	}

	/** 手势已用掉：让 ListView 当作取消，不再点击该行 */
	private boolean cancel(MotionEvent ev) {
		// A copy of the event is sent as CANCEL so ListView drops the press it began at DOWN; the
		// copy is recycled afterwards.
		MotionEvent cancel = MotionEvent.obtain(ev);
		cancel.setAction(MotionEvent.ACTION_CANCEL);
		super.onTouchEvent(cancel);
		cancel.recycle();
		return true;
	}
}
