/*
 * Overrides only the measuring step; every other behaviour is ViewPager's own. It touches the
 * height only when the parent leaves it unbounded.
 */
package com.zenbedor.ui.user;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * The tab pager of the user profile. It sits in a scrolling profile page, so with a wrap_content
 * height it takes the height of its tallest page instead of none.
 */
public class CustomViewPager extends ViewPager {

	public CustomViewPager(Context context) {
		super(context);
	}

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The height spec is UNSPECIFIED when the parent does not bound it, as inside a scrolling
		// container; any other spec is passed on unchanged.
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			int height = 0;
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				// Each page is measured with unbounded height; only pages the pager currently
				// holds as children count. E.g. pages of 300 and 500 px make the pager exactly 500
				// px.
				child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				height = Math.max(height, child.getMeasuredHeight());
			}
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
