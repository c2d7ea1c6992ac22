/*
 * Stand-in for BaseSwipeListViewListener (com.fortysevendeg.swipelistview): the callbacks of a
 * SwipeListView, empty here, for callers to override.
 */
package com.fortysevendeg.swipelistview;

/**
 * The library's class has many more callbacks than these two.
 */
public class BaseSwipeListViewListener
{
	/** A row starts to open; right is true for a swipe to the right. */
	public void onStartOpen(int position, int action, boolean right)
	{
	}

	/** The rows at these positions were dismissed (highest first). */
	public void onDismiss(int[] reverseSortedPositions)
	{
	}
}
