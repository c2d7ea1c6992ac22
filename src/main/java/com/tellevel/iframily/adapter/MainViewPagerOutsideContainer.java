/*
 * Holds the JazzyViewPager used for the discover page, either found among the inflated children or
 * created with 40 dp side margins. Clipping is off on both views, so neighbouring pages show in
 * the margins. Touches the container itself receives are passed on to the pager.
 */
package com.tellevel.iframily.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.tellevel.iframily.fragment.JazzyViewPager;

/**
 * Holds the discover page's JazzyViewPager narrower than itself, so the neighbouring cards show at
 * both sides; touches on those sides are passed on to the pager. The pager is the JazzyViewPager
 * child declared in the layout, or one made here when none is declared.
 */
public class MainViewPagerOutsideContainer extends FrameLayout {
	private JazzyViewPager mPager;

	public MainViewPagerOutsideContainer(Context context) {
		super(context);
		// Without this, pages drawn beyond the pager's bounds would be cut off at its edges.
		setClipChildren(false);
	}

	public MainViewPagerOutsideContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClipChildren(false);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// When several children are JazzyViewPagers, the last one is used.
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof JazzyViewPager) {
				mPager = (JazzyViewPager) getChildAt(i);
			}
		}
		if (mPager == null) {
			mPager = new JazzyViewPager(getContext());
			// 40 dp left and right, the room where neighbouring cards show.
			int side = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
					getResources().getDisplayMetrics());
			LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			lp.leftMargin = side;
			lp.rightMargin = side;
			addView(mPager, lp);
		}
		// FragmentPagerAdapter 按 ViewPager 的 id 放入页面
		if (mPager.getId() == View.NO_ID) {
			// generateViewId returns an id unused in this process, which the adapter's fragment
			// placement needs.
			mPager.setId(View.generateViewId());
		}
		mPager.setClipChildren(false);
	}

	public JazzyViewPager getViewPager() {
		return mPager;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The event goes to the pager with unchanged coordinates, and the pager's return value
		// becomes this view's.
		return mPager.dispatchTouchEvent(ev);
	}
}
