// Stand-in for PinterestLikeAdapterView (com.huewu.pla.lib.internal), not served by any registry: a scrolling multi-column list of adapter views.
package com.huewu.pla.lib.internal;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical scroll over [header views][N columns of adapter views][footer views]. Adapter item i
 * goes into column i % N; all item views are rebuilt when the adapter's data changes. N is
 * setColumnCount, or android:numColumns in the layout (default 1).
 */
public abstract class PLA_AbsListView extends PLA_AdapterView<ListAdapter> {
	public interface OnScrollListener {
		int SCROLL_STATE_IDLE = 0;
		int SCROLL_STATE_TOUCH_SCROLL = 1;
		int SCROLL_STATE_FLING = 2;

		void onScrollStateChanged(PLA_AbsListView view, int scrollState);

		void onScroll(PLA_AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
	}

	private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

	private final ListScrollView mScrollView;
	private final LinearLayout mHeaders;
	private final LinearLayout mColumns;
	private final LinearLayout mFooters;
	private final List<View> mItemViews = new ArrayList<View>();
	private ListAdapter mAdapter;
	private int mColumnCount = 1;
	private int mScrollState = OnScrollListener.SCROLL_STATE_IDLE;
	protected OnScrollListener mOnScrollListener;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			rebuild();
		}

		@Override
		public void onInvalidated() {
			rebuild();
		}
	};

	public PLA_AbsListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (attrs != null) {
			mColumnCount = Math.max(1, attrs.getAttributeIntValue(ANDROID_NS, "numColumns", 1));
		}
		mScrollView = new ListScrollView(context);
		mScrollView.setFillViewport(true);
		LinearLayout body = new LinearLayout(context);
		body.setOrientation(LinearLayout.VERTICAL);
		mHeaders = new LinearLayout(context);
		mHeaders.setOrientation(LinearLayout.VERTICAL);
		mColumns = new LinearLayout(context);
		mColumns.setOrientation(LinearLayout.HORIZONTAL);
		mFooters = new LinearLayout(context);
		mFooters.setOrientation(LinearLayout.VERTICAL);
		body.addView(mHeaders, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		body.addView(mColumns, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		body.addView(mFooters, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		mScrollView.addView(body, new ScrollView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		addView(mScrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	protected void addHeaderView(View v) {
		mHeaders.addView(v, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	protected void addFooterView(View v) {
		mFooters.addView(v, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		rebuild();
	}

	/** A real list reads its adapter when it is laid out, so rows added without a notify before it is shown appear too. */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (mAdapter != null && mItemViews.size() != mAdapter.getCount()) {
			rebuild();
		}
	}

	public void setColumnCount(int count) {
		count = Math.max(1, count);
		if (count != mColumnCount) {
			mColumnCount = count;
			rebuild();
		}
	}

	private void rebuild() {
		mColumns.removeAllViews();
		mItemViews.clear();
		List<LinearLayout> columns = new ArrayList<LinearLayout>();
		for (int c = 0; c < mColumnCount; c++) {
			LinearLayout column = new LinearLayout(getContext());
			column.setOrientation(LinearLayout.VERTICAL);
			mColumns.addView(column, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			columns.add(column);
		}
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		int headers = mHeaders.getChildCount();
		for (int i = 0; i < count; i++) {
			LinearLayout column = columns.get(i % mColumnCount);
			View v = mAdapter.getView(i, null, column);
			if (v == null) {
				v = new View(getContext());
			}
			ViewGroup.LayoutParams lp = v.getLayoutParams();
			int h = lp == null ? ViewGroup.LayoutParams.WRAP_CONTENT : lp.height;
			column.addView(v, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h));
			if (!v.hasOnClickListeners()) {
				final int position = headers + i;
				final long id = mAdapter.getItemId(i);
				v.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						performItemClick(view, position, id);
					}
				});
			}
			mItemViews.add(v);
		}
		if (mOnScrollListener != null) {
			mOnScrollListener.onScroll(this, getFirstVisiblePosition(), 0, getCount());
		}
	}

	@Override
	public int getCount() {
		return mHeaders.getChildCount() + mItemViews.size() + mFooters.getChildCount();
	}

	@Override
	public Object getItemAtPosition(int position) {
		int index = position - mHeaders.getChildCount();
		if (mAdapter == null || index < 0 || index >= mAdapter.getCount()) {
			return null;
		}
		return mAdapter.getItem(index);
	}

	/** The view at a position and its top in the scrolled content, or null if there is none. */
	private View viewAt(int position, int[] top) {
		int headers = mHeaders.getChildCount();
		View parent;
		View v;
		if (position < headers) {
			parent = mHeaders;
			v = mHeaders.getChildAt(position);
		} else if (position - headers < mItemViews.size()) {
			v = mItemViews.get(position - headers);
			parent = (View) v.getParent();
			top[0] = mColumns.getTop() + parent.getTop() + v.getTop();
			return v;
		} else {
			parent = mFooters;
			v = mFooters.getChildAt(position - headers - mItemViews.size());
		}
		if (v != null) {
			top[0] = parent.getTop() + v.getTop();
		}
		return v;
	}

	private boolean isPositionVisible(int position) {
		int[] top = new int[1];
		View v = viewAt(position, top);
		if (v == null || v.getVisibility() == View.GONE || v.getHeight() == 0) {
			return false;
		}
		int y = mScrollView.getScrollY();
		return top[0] < y + mScrollView.getHeight() && top[0] + v.getHeight() > y;
	}

	public int getFirstVisiblePosition() {
		for (int p = 0; p < getCount(); p++) {
			if (isPositionVisible(p)) {
				return p;
			}
		}
		return 0;
	}

	public int getLastVisiblePosition() {
		for (int p = getCount() - 1; p >= 0; p--) {
			if (isPositionVisible(p)) {
				return p;
			}
		}
		return -1;
	}

	public void setSelection(final int position) {
		post(new Runnable() {
			@Override
			public void run() {
				int[] top = new int[1];
				if (viewAt(position, top) != null) {
					mScrollView.scrollTo(0, top[0]);
				}
			}
		});
	}

	public void smoothScrollToPosition(int position) {
		int[] top = new int[1];
		if (viewAt(position, top) != null) {
			mScrollView.smoothScrollTo(0, top[0]);
		}
	}

	/** True when the list is scrolled to its very top. */
	protected boolean isAtTop() {
		return mScrollView.getScrollY() == 0;
	}

	/** True when the end of the content (the footers) is on screen. */
	protected boolean isAtBottom() {
		View body = mScrollView.getChildAt(0);
		return body != null && mScrollView.getScrollY() + mScrollView.getHeight() >= body.getHeight() - mFooters.getHeight();
	}

	/** Every touch on the list passes here first; return true to consume it. */
	protected boolean onListTouch(MotionEvent ev) {
		return false;
	}

	/** Called after each scroll. */
	protected void onScrollPositionChanged() {
	}

	private void dispatchScroll() {
		if (mOnScrollListener != null) {
			int first = getFirstVisiblePosition();
			int last = getLastVisiblePosition();
			mOnScrollListener.onScroll(this, first, last < first ? 0 : last - first + 1, getCount());
		}
		onScrollPositionChanged();
	}

	private void setScrollState(int state) {
		if (state != mScrollState) {
			mScrollState = state;
			if (mOnScrollListener != null) {
				mOnScrollListener.onScrollStateChanged(this, state);
			}
		}
	}

	private class ListScrollView extends ScrollView {
		private boolean mTouching;
		private final Runnable mIdle = new Runnable() {
			@Override
			public void run() {
				setScrollState(OnScrollListener.SCROLL_STATE_IDLE);
			}
		};

		ListScrollView(Context context) {
			super(context);
		}

		@Override
		public boolean dispatchTouchEvent(MotionEvent ev) {
			if (onListTouch(ev)) {
				return true;
			}
			int action = ev.getActionMasked();
			if (action == MotionEvent.ACTION_DOWN) {
				mTouching = true;
			} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				mTouching = false;
				removeCallbacks(mIdle);
				postDelayed(mIdle, 100);
			}
			return super.dispatchTouchEvent(ev);
		}

		@Override
		protected void onScrollChanged(int l, int t, int oldl, int oldt) {
			super.onScrollChanged(l, t, oldl, oldt);
			removeCallbacks(mIdle);
			if (mTouching) {
				setScrollState(OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
			} else {
				setScrollState(OnScrollListener.SCROLL_STATE_FLING);
				postDelayed(mIdle, 100);
			}
			dispatchScroll();
		}
	}
}
