/*
 * init() builds one equal-width TextView per tab, onSwitched() colours the current one, and
 * dispatchDraw() paints the moving bar. The bar's position comes from the last value given to
 * onScrolled(), scaled from pager pixels to indicator pixels. When no pager width is known, the
 * bar falls back to the current tab's position. The owner must call init() before anything shows
 * and must forward the pager's scroll and page-change events, because this view does not listen to
 * the pager itself.
 */
package com.zenbedor.ui.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbedor.base.uilib.ScreenUtility;

import java.util.List;

/**
 * Row of tab titles over a pager, with a bar under the title that follows the pager's scroll. A
 * tap on a title turns the pager to that page.
 */
public class TitleIndicator extends LinearLayout {
	private static final int COLOR_SELECTED = 0xFF2BB5FC;
	private static final int COLOR_NORMAL = 0xFF666666;

	private ViewPagerCompat m_pager;
	private int m_scrollX = 0;
	private int m_curTab = 0;
	private final Paint m_paint = new Paint();

	public TitleIndicator(Context context) {
		super(context);
		setup();
	}

	public TitleIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setup();
	}

	private void setup() {
		setOrientation(HORIZONTAL);
		// ViewGroups are flagged by default not to draw themselves. Clearing the flag lets this
		// view's own drawing run when it is invalidated.
		setWillNotDraw(false);
		m_paint.setColor(COLOR_SELECTED);
	}

	public void init(int curTab, List<IndicatorFragment.TabInfo> tabs, ViewPagerCompat pager) {
		m_pager = pager;
		m_curTab = curTab;
		// Calling init again replaces the earlier titles instead of adding to them.
		removeAllViews();
		for (int i = 0; i < tabs.size(); i++) {
			TextView tv = new TextView(getContext());
			tv.setText(tabs.get(i).name);
			tv.setTextSize(15);
			tv.setGravity(Gravity.CENTER);
			// Copied into a final local so that each click listener keeps its own page index.
			final int index = i;
			tv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (m_pager != null) {
						m_pager.setCurrentItem(index);
					}
				}
			});
			// Width 0 with weight 1 splits the row equally. The bar maths relies on this, since
			// tab i starts at i times the tab width.
			addView(tv, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
		}
		onSwitched(curTab);
	}

	/**
	 * scrollX is the pager's scroll over all pages, each page being pager width plus page margin.
	 */
	public void onScrolled(int scrollX) {
		m_scrollX = scrollX;
		invalidate();
	}

	public void onSwitched(int pos) {
		m_curTab = pos;
		for (int i = 0; i < getChildCount(); i++) {
			TextView tv = (TextView) getChildAt(i);
			tv.setTextColor(i == pos ? COLOR_SELECTED : COLOR_NORMAL);
		}
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		int count = getChildCount();
		if (count == 0) {
			return;
		}
		// Integer division. Any pixels left over at the right edge belong to no tab.
		int tabWidth = getWidth() / count;
		int pageWidth = m_pager == null ? 0 : m_pager.getWidth() + m_pager.getPageMargin();
		// Example: a 1080-pixel pager with a margin of 20 gives pages of 1100. A scrollX of 1650
		// (half way from page 1 to page 2) with three 360-pixel tabs gives left = 1650*360/1100 =
		// 540, half way between tab 1 and tab 2.
		float left = pageWidth > 0 ? (float) m_scrollX * tabWidth / pageWidth : m_curTab * tabWidth;
		int barHeight = ScreenUtility.dip2px(2);
		// The bar covers the middle half of a tab. A quarter of the tab width is cut from each
		// side, for example 90 of 360.
		int inset = tabWidth / 4;
		canvas.drawRect(left + inset, getHeight() - barHeight, left + tabWidth - inset, getHeight(), m_paint);
	}
}
