/*
 * Tabbed page. onCreateView inflates the view, asks supplyTabs for the tabs and the start index,
 * and marks that tab for loading. It then wires a MyAdapter-backed ViewPagerCompat to a
 * TitleIndicator. Scroll and selection events move the indicator and update mCurrentTab. Resume
 * and Pause reach only the fragment of the current tab.
 */
package com.zenbedor.ui.common;

import android.os.Bundle;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenbedor.konking.R;
import com.zenbedor.ui.lib.BaseFragment;
import com.zenbedor.ui.lib.BaseSwipeFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Page of tabs: a pager of the fragments that supplyTabs lists, under a TitleIndicator. The view
 * comes from creatview (by default the layout with the float and reward buttons); it must hold a
 * ViewPagerCompat "pager" and a TitleIndicator "pagerindicator". The start tab loads its data at
 * once, the others when they are selected (subclasses call loadData in onPageSelected).
 */
public class IndicatorFragment extends BaseSwipeFragment implements ViewPager.OnPageChangeListener {

	/**
	 * A tab of an IndicatorFragment; the tab class of ui.music.
	 */
	public static class TabInfo extends com.zenbedor.ui.music.TabInfo {
		public TabInfo(int id, String name, String key, Class fragmentClass) {
			super(id, name, key, fragmentClass);
		}

		public TabInfo(Parcel source) {
			super(source);
		}
	}

	protected View m_rootView;
	/**
	 * Reused whenever the view is recreated.
	 */
	protected ArrayList<TabInfo> mTabs = new ArrayList<TabInfo>();
	/**
	 * Index into mTabs; set from supplyTabs and then kept by onPageSelected.
	 */
	protected int mCurrentTab = 0;
	protected ViewPagerCompat mPager;
	protected TitleIndicator mIndicator;
	protected MyAdapter myAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		m_rootView = creatview(inflater, container);
		// The list survives view recreation, so it is cleared before supplyTabs fills it again.
		mTabs.clear();
		mCurrentTab = supplyTabs(mTabs);
		// supplyTabs must add tabs and return an index inside the list, or this get throws; the
		// base version adds none, so subclasses override it.
		mTabs.get(mCurrentTab).bneedloaddata = true;

		// The child fragment manager makes the tab fragments belong to this fragment.
		myAdapter = new MyAdapter(getActivity(), getChildFragmentManager(), mTabs, this);
		mPager = (ViewPagerCompat) m_rootView.findViewById(R.id.pager);
		mPager.setAdapter(myAdapter);
		mPager.addOnPageChangeListener(this);
		// Every tab stays alive once made.
		mPager.setOffscreenPageLimit(mTabs.size());

		mIndicator = (TitleIndicator) m_rootView.findViewById(R.id.pagerindicator);
		// The indicator gets the start index, tabs and pager before the pager is moved to the
		// start tab.
		mIndicator.init(mCurrentTab, mTabs, mPager);
		mPager.setCurrentItem(mCurrentTab);
		return m_rootView;
	}

	public View creatview(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.indicator_fragment, container, false);
	}

	/**
	 * Fills tabs and returns the index of the start tab.
	 */
	protected int supplyTabs(List<TabInfo> tabs) {
		// Base version: start index 0 and no tabs added.
		return 0;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// Turns page and offset into a pixel offset across all pages; e.g. width 1080, margin 0,
		// position 1 and offset 540 give 1620.
		mIndicator.onScrolled((mPager.getWidth() + mPager.getPageMargin()) * position + positionOffsetPixels);
	}

	@Override
	public void onPageSelected(int position) {
		mIndicator.onSwitched(position);
		// Kept current so that Resume and Pause reach the shown tab.
		mCurrentTab = position;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	// The shown tab is paused and resumed with this page.
	private BaseFragment getCurTabFragment() {
		// Covers an empty tab list as well, where index 0 is out of range.
		if (mCurrentTab < 0 || mCurrentTab >= mTabs.size()) {
			return null;
		}
		Fragment f = mTabs.get(mCurrentTab).fragment;
		// null when the tab holds no BaseFragment; Resume and Pause then do nothing.
		return f instanceof BaseFragment ? (BaseFragment) f : null;
	}

	@Override
	public void Resume() {
		BaseFragment f = getCurTabFragment();
		if (f != null) {
			f.Resume();
		}
	}

	@Override
	public void Pause() {
		BaseFragment f = getCurTabFragment();
		if (f != null) {
			f.Pause();
		}
	}
}
