package com.cyrerel.shequ.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ViewPager whose pages shrink a little as they slide away from the centre.
 */
public class MyViewPagerTransformerAnim extends ViewPager {
	private static final float MIN_SCALE = 0.85f;

	public MyViewPagerTransformerAnim(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onPageScrolled(int position, float offset, int offsetPixels) {
		super.onPageScrolled(position, offset, offsetPixels);
		for (int i = 0; i < getChildCount(); i++) {
			View page = getChildAt(i);
			float distance = Math.min(1f, Math.abs(page.getLeft() - getScrollX()) / (float) getWidth());
			float scale = 1f - (1f - MIN_SCALE) * distance;
			page.setScaleX(scale);
			page.setScaleY(scale);
		}
	}
}
