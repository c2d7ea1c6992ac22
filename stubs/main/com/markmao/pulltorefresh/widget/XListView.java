/*
 * Stand-in for XListView (com.markmao.pulltorefresh.widget): a ListView with a pull-down header and a
 * "load more" footer. Pulling the list down past the header's height and letting go calls
 * IXListViewListener.onRefresh(); clicking the footer (shown while pull-load is on) or, with auto-load,
 * scrolling to the end calls onLoadMore(). The header is row 0, so callers read their rows at position - 1.
 */
package com.markmao.pulltorefresh.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

public class XListView extends ListView
{
	public interface IXListViewListener
	{
		void onRefresh();

		void onLoadMore();
	}

	// the header height (dp) that a pull must pass to refresh
	private static final int REFRESH_HEIGHT_DP = 60;
	// the header grows by this part of the finger's travel
	private static final float PULL_RATIO = 0.5f;

	private static final String HINT_NORMAL = "下拉刷新";
	private static final String HINT_READY = "松开刷新数据";
	private static final String HINT_LOADING = "正在加载...";
	private static final String FOOTER_NORMAL = "查看更多";

	private final LinearLayout mHeaderContent;
	private final TextView mHeaderHint;
	private final TextView mHeaderTime;
	private final TextView mFooter;
	private final int mRefreshHeight;

	private IXListViewListener mListener;
	private boolean mPullRefresh = true;
	private boolean mPullLoad;
	private boolean mAutoLoad;
	private boolean mRefreshing;
	private boolean mLoading;
	private float mLastY = -1;

	public XListView(Context context)
	{
		this(context, null);
	}

	public XListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mRefreshHeight = (int) (REFRESH_HEIGHT_DP * context.getResources().getDisplayMetrics().density);

		// The outer row wraps the content, whose own height is the visible part of the header.
		LinearLayout header = new LinearLayout(context);
		mHeaderContent = new LinearLayout(context);
		mHeaderContent.setOrientation(LinearLayout.VERTICAL);
		mHeaderContent.setGravity(Gravity.CENTER);
		mHeaderHint = new TextView(context);
		mHeaderHint.setText(HINT_NORMAL);
		mHeaderTime = new TextView(context);
		mHeaderContent.addView(mHeaderHint);
		mHeaderContent.addView(mHeaderTime);
		header.addView(mHeaderContent, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
		addHeaderView(header, null, false);

		mFooter = new TextView(context);
		mFooter.setGravity(Gravity.CENTER);
		mFooter.setMinHeight(mRefreshHeight);
		mFooter.setText(FOOTER_NORMAL);
		mFooter.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				startLoadMore();
			}
		});

		setOnScrollListener(new AbsListView.OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
				if (mAutoLoad && mPullLoad && firstVisibleItem + visibleItemCount >= totalItemCount)
				{
					startLoadMore();
				}
			}
		});
	}

	public void setPullRefreshEnable(boolean enable)
	{
		mPullRefresh = enable;
	}

	public void setPullLoadEnable(boolean enable)
	{
		mPullLoad = enable;
		if (enable && getFooterViewsCount() == 0)
		{
			addFooterView(mFooter);
		}
		else if (!enable)
		{
			removeFooterView(mFooter);
		}
	}

	public void setAutoLoadEnable(boolean enable)
	{
		mAutoLoad = enable;
	}

	public void setXListViewListener(IXListViewListener listener)
	{
		mListener = listener;
	}

	public void setRefreshTime(String time)
	{
		mHeaderTime.setText(time);
	}

	public void stopRefresh()
	{
		// The header drops to zero height at once here, while the XListView library animates it
		// back with a Scroller.
		mRefreshing = false;
		setVisibleHeight(0);
	}

	public void stopLoadMore()
	{
		mLoading = false;
		mFooter.setText(FOOTER_NORMAL);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		if (mLastY == -1)
		{
			mLastY = ev.getRawY();
		}
		switch (ev.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			if (mPullRefresh && !mRefreshing && getFirstVisiblePosition() == 0
					&& (getVisibleHeight() > 0 || deltaY > 0))
			{
				setVisibleHeight(getVisibleHeight() + deltaY * PULL_RATIO);
			}
			break;
		default:
			mLastY = -1;
			if (!mRefreshing && getVisibleHeight() >= mRefreshHeight)
			{
				mRefreshing = true;
				setVisibleHeight(mRefreshHeight);
				if (mListener != null)
				{
					mListener.onRefresh();
				}
			}
			else if (!mRefreshing)
			{
				setVisibleHeight(0);
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void startLoadMore()
	{
		if (mLoading)
		{
			return;
		}
		mLoading = true;
		mFooter.setText(HINT_LOADING);
		if (mListener != null)
		{
			mListener.onLoadMore();
		}
	}

	private int getVisibleHeight()
	{
		return mHeaderContent.getLayoutParams().height;
	}

	private void setVisibleHeight(float height)
	{
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderContent.getLayoutParams();
		lp.height = Math.max(0, (int) height);
		mHeaderContent.setLayoutParams(lp);
		if (mRefreshing)
		{
			mHeaderHint.setText(HINT_LOADING);
		}
		else
		{
			mHeaderHint.setText(lp.height >= mRefreshHeight ? HINT_READY : HINT_NORMAL);
		}
	}
}
