/*
 * A ViewPager that can swap in a different scroller by reflection. Nothing changes until init() is
 * called, so a pager that never gets init() keeps the default scroller.
 */
package com.zenbedor.ui.common;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.zenbedor.ui.emo.MScroller;

import java.lang.reflect.Field;

/**
 * The app's ViewPager. init() gives it the slow MScroller, for pagers that turn their pages by
 * themselves.
 */
public class ViewPagerCompat extends ViewPager {

	public ViewPagerCompat(Context context) {
		super(context);
	}

	public ViewPagerCompat(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void init() {
		try {
			// Reaches the scroller field of the support ViewPager by its name. If the field is
			// missing or cannot be set, the exception is printed and the default scroller stays.
			Field field = ViewPager.class.getDeclaredField("mScroller");
			field.setAccessible(true);
			field.set(this, new MScroller(getContext()));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
