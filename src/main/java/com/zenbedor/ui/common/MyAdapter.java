/*
 * Gives the common package its own name for the tab pager adapter. Construction and every call go
 * straight to TabAdapter, so the pages and titles come from the tab list passed in.
 */
package com.zenbedor.ui.common;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.zenbedor.ui.music.TabAdapter;
import com.zenbedor.ui.music.TabInfo;

import java.util.List;

/**
 * Pager adapter over IndicatorFragment tabs; the same adapter as TabAdapter.
 */
public class MyAdapter extends TabAdapter {

	public MyAdapter(Activity activity, FragmentManager fm, List<? extends TabInfo> tabs, Fragment parent) {
		super(activity, fm, tabs, parent);
	}
}
