/*
 * Stand-in for SwipeListView (com.fortysevendeg.swipelistview): a ListView whose rows open with a
 * swipe to the left (mode 3 = left only). In an open row the view with id "front" is moved left so
 * that the views under it show, and offsetLeft pixels of the front stay in sight; a swipe to the right
 * closes it. dismiss(position) reports onDismiss after the animation time, from the message queue.
 */
package com.fortysevendeg.swipelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.HashSet;
import java.util.Set;

public class SwipeListView extends ListView
{
	// swipe modes as the library numbers them: 0 none, 1 both, 2 right, 3 left
	private static final int SWIPE_MODE_NONE = 0;
	private static final int SWIPE_MODE_BOTH = 1;
	private static final int SWIPE_MODE_LEFT = 3;

	private final int frontId;
	private final int touchSlop;
	private final Set<Integer> opened = new HashSet<Integer>();

	private BaseSwipeListViewListener listener;
	private int swipeMode = SWIPE_MODE_BOTH;
	private int swipeActionLeft;
	private float offsetLeft;
	private long animationTime;

	private float downX, downY;
	private int downPosition = INVALID_POSITION;
	private boolean swiping;

	public SwipeListView(Context context)
	{
		this(context, null);
	}

	public SwipeListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// Unlike the library, no swipe XML attributes are read. The front view's id name is front,
		// not the library's default swipelist_frontview.
		frontId = context.getResources().getIdentifier("front", "id", context.getPackageName());
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setSwipeListViewListener(BaseSwipeListViewListener listener)
	{
		this.listener = listener;
	}

	public void setSwipeMode(int swipeMode)
	{
		this.swipeMode = swipeMode;
	}

	/** The action passed to onStartOpen; only revealing (0) is done. */
	public void setSwipeActionLeft(int swipeActionLeft)
	{
		this.swipeActionLeft = swipeActionLeft;
	}

	public void setOffsetLeft(float offsetLeft)
	{
		this.offsetLeft = offsetLeft;
	}

	/** Rows open and close at once; the time delays the report of a dismiss. */
	public void setAnimationTime(long animationTime)
	{
		this.animationTime = animationTime;
	}

	public void setSwipeOpenOnLongPress(boolean openOnLongPress)
	{
		setOnItemLongClickListener(!openOnLongPress ? null : new AdapterView.OnItemLongClickListener()
		{
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
			{
				open(position - getHeaderViewsCount());
				return true;
			}
		});
	}

	public void closeOpenedItems()
	{
		opened.clear();
		showOpened();
	}

	public void closeAnimate(int position)
	{
		opened.remove(position);
		showOpened();
	}

	public void dismiss(final int position)
	{
		postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				// rows below the dismissed one move up by one
				Set<Integer> left = new HashSet<Integer>();
				for (int p : opened)
				{
					if (p != position)
					{
						left.add(p > position ? p - 1 : p);
					}
				}
				opened.clear();
				opened.addAll(left);
				if (listener != null)
				{
					// Unlike the library, the row is not animated or collapsed first; only the
					// report waits for the animation time.
					listener.onDismiss(new int[] { position });
				}
				showOpened();
			}
		}, animationTime);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		return swipe(ev) || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		return swipe(ev) || super.onTouchEvent(ev);
	}

	@Override
	protected void layoutChildren()
	{
		super.layoutChildren();
		showOpened();
	}

	/** Follows a horizontal swipe over a row; true while the event belongs to the swipe. */
	private boolean swipe(MotionEvent ev)
	{
		float dx = ev.getX() - downX;
		switch (ev.getActionMasked())
		{
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			downPosition = pointToPosition((int) downX, (int) downY);
			swiping = false;
			return false;
		case MotionEvent.ACTION_MOVE:
			if (!swiping && swipeMode != SWIPE_MODE_NONE && frontOf(downPosition) != null
					&& Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY))
			{
				swiping = true;
				// the list forgets the press, so that no row is clicked or long-pressed
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
			}
			return swiping;
		case MotionEvent.ACTION_UP:
			if (!swiping)
			{
				return false;
			}
			swiping = false;
			int position = downPosition - getHeaderViewsCount();
			if (dx < -getWidth() / 4 && (swipeMode == SWIPE_MODE_LEFT || swipeMode == SWIPE_MODE_BOTH))
			{
				open(position);
			}
			else if (dx > getWidth() / 4)
			{
				closeAnimate(position);
			}
			return true;
		default:
			swiping = false;
			return false;
		}
	}

	private void open(int position)
	{
		if (listener != null)
		{
			// Only onStartOpen is called here; the library also calls onOpened once the row is
			// open.
			listener.onStartOpen(position, swipeActionLeft, false);
		}
		opened.add(position);
		showOpened();
	}

	private View frontOf(int listPosition)
	{
		View row = getChildAt(listPosition - getFirstVisiblePosition());
		return row == null ? null : row.findViewById(frontId);
	}

	/** Moves the front view of each row on screen to where its open state puts it. */
	private void showOpened()
	{
		for (int i = 0; i < getChildCount(); i++)
		{
			View front = getChildAt(i).findViewById(frontId);
			if (front != null)
			{
				int position = getFirstVisiblePosition() + i - getHeaderViewsCount();
				front.setTranslationX(opened.contains(position) ? offsetLeft - front.getWidth() : 0);
			}
		}
	}
}
