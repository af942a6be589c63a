/*
 * Adapts a list of tabs to a FragmentPagerAdapter. The count comes from the list, each page's
 * fragment is made by its tab, and titles are the tab names. The activity and parent fragment are
 * kept in fields, and the list is held by reference.
 */
package com.zenbedor.ui.music;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pager adapter over a tab list: each page is the tab's fragment, built on first use by
 * TabInfo.createFragment, and titled with the tab's name.
 */
public class TabAdapter extends FragmentPagerAdapter {
	Activity mActivity;
	List<? extends TabInfo> mTabs;
	Fragment mParent;

	public TabAdapter(Activity activity, FragmentManager fm, List<? extends TabInfo> tabs, Fragment parent) {
		super(fm);
		mActivity = activity;
		mTabs = tabs;
		mParent = parent;
	}

	@Override
	public Fragment getItem(int position) {
		// FragmentPagerAdapter asks for a page only when it has no fragment for that position yet.
		// So createFragment runs once per page while the manager keeps that page.
		return mTabs.get(position).createFragment();
	}

	@Override
	public int getCount() {
		// A null list gives an empty pager instead of failing.
		return mTabs == null ? 0 : mTabs.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return mTabs.get(position).name;
	}
}
