// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator), not served by any registry: tab titles and an indicator line that follow a ViewPager.
package net.lucode.hackware.magicindicator.buildins.commonnavigator;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

import java.util.ArrayList;
import java.util.List;

/**
 * A horizontally scrolling row of the adapter's title views with its indicator drawn over them.
 * The selected title is told so, and the row scrolls to keep it in view.
 */
public class CommonNavigator extends FrameLayout {
	private CommonNavigatorAdapter mAdapter;
	private HorizontalScrollView mScrollView;
	private LinearLayout mTitleContainer;
	private IPagerIndicator mIndicator;
	private final List<Rect> mPositions = new ArrayList<Rect>();
	private int mSelected;
	private int mScrollPosition;
	private float mScrollOffset;

	public CommonNavigator(Context context) {
		super(context);
	}

	public void setAdapter(CommonNavigatorAdapter adapter) {
		mAdapter = adapter;
		build();
	}

	private void build() {
		removeAllViews();
		Context context = getContext();
		mScrollView = new HorizontalScrollView(context);
		mScrollView.setHorizontalScrollBarEnabled(false);
		mScrollView.setFillViewport(true);
		FrameLayout content = new FrameLayout(context);
		mTitleContainer = new LinearLayout(context);
		mTitleContainer.setOrientation(LinearLayout.HORIZONTAL);
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		for (int i = 0; i < count; i++) {
			IPagerTitleView title = mAdapter.getTitleView(context, i);
			if (title instanceof View) {
				mTitleContainer.addView((View) title, new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
			}
		}
		content.addView(mTitleContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		mIndicator = mAdapter == null ? null : mAdapter.getIndicator(context);
		if (mIndicator instanceof View) {
			content.addView((View) mIndicator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
		mScrollView.addView(content, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		addView(mScrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		onPageSelected(mSelected);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mTitleContainer == null) {
			return;
		}
		mPositions.clear();
		for (int i = 0; i < mTitleContainer.getChildCount(); i++) {
			View v = mTitleContainer.getChildAt(i);
			mPositions.add(new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom()));
		}
		if (mIndicator != null) {
			// Each title's whole bounds go out as a Rect here; the library passes PositionData,
			// which also holds the edges of the title's own content.
			mIndicator.onPositionDataProvide(mPositions);
			mIndicator.onPageScrolled(mScrollPosition, mScrollOffset, 0);
		}
		scrollToTitle(mScrollPosition, mScrollOffset);
	}

	private void scrollToTitle(int position, float offset) {
		if (mScrollView == null || mPositions.isEmpty()) {
			return;
		}
		Rect a = mPositions.get(Math.min(position, mPositions.size() - 1));
		Rect b = mPositions.get(Math.min(position + 1, mPositions.size() - 1));
		float center = a.centerX() + (b.centerX() - a.centerX()) * offset;
		mScrollView.scrollTo((int) (center - getWidth() / 2f), 0);
	}

	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		mScrollPosition = position;
		mScrollOffset = positionOffset;
		if (mIndicator != null) {
			mIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
		scrollToTitle(position, positionOffset);
	}

	public void onPageSelected(int position) {
		mSelected = position;
		if (mTitleContainer == null) {
			return;
		}
		int count = mTitleContainer.getChildCount();
		for (int i = 0; i < count; i++) {
			// Titles hear only selected and deselected here; the library also tells them how far a
			// swipe has entered or left them, so that colours can change gradually.
			IPagerTitleView title = (IPagerTitleView) mTitleContainer.getChildAt(i);
			if (i == position) {
				title.onSelected(i, count);
			} else {
				title.onDeselected(i, count);
			}
		}
		onPageScrolled(position, 0, 0);
	}
}
