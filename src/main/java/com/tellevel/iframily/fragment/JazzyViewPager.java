/*
 * Scales each page while the pager scrolls; ZoomIn is the only effect, and with no effect set the
 * pages keep their normal size.
 */
package com.tellevel.iframily.fragment;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ViewPager that changes its pages while they scroll, as the chosen TransitionEffect says.
 */
public class JazzyViewPager extends ViewPager {

	public enum TransitionEffect {
		ZoomIn
	}

	/**
	 * Scale of a page that is one full page step or more away from the centre.
	 */
	private static final float ZOOM_MIN = 0.85f;

	private TransitionEffect mEffect;

	public JazzyViewPager(Context context) {
		super(context);
	}

	public JazzyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTransitionEffect(TransitionEffect effect) {
		mEffect = effect;
	}

	@Override
	protected void onPageScrolled(int position, float offset, int offsetPixels) {
		super.onPageScrolled(position, offset, offsetPixels);
		if (mEffect == TransitionEffect.ZoomIn) {
			// One page step in pixels: the inner width plus the page margin; 1080 wide with no
			// padding and a margin of 0 gives 1080.
			int pageWidth = getWidth() - getPaddingLeft() - getPaddingRight() + getPageMargin();
			// Before layout the width is 0, and returning here avoids dividing by zero.
			if (pageWidth <= 0) {
				return;
			}
			// 每页按离中间的距离缩小：正中的页原大，相邻的页缩到 ZOOM_MIN
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				float pos = (child.getLeft() - getPaddingLeft() - getScrollX()) / (float) pageWidth;
				// Scrolled halfway, pos 0.5 gives 0.85 + 0.15 × 0.5 = 0.925; any |pos| of 1 or
				// more gives 0.85.
				float scale = ZOOM_MIN + (1f - ZOOM_MIN) * (1f - Math.min(1f, Math.abs(pos)));
				child.setPivotX(child.getWidth() * 0.5f);
				child.setPivotY(child.getHeight() * 0.5f);
				child.setScaleX(scale);
				child.setScaleY(scale);
			}
		}
	}
}
