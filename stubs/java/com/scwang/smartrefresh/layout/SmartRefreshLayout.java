// Stand-in for SmartRefreshLayout (com.scwang.smartrefresh.layout), not served by any registry: pull-down refresh and pull-up load-more around one content view.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Holds one content view (its child from the layout). Dragging down while the content is at its
 * top calls onRefresh; dragging up while it is at its bottom calls onLoadMore. A status row shows
 * until finishRefresh / finishLoadMore.
 */
public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
	private boolean mEnableRefresh = true;
	private boolean mEnableLoadMore = false;
	private boolean mRefreshing;
	private boolean mLoading;
	private OnRefreshListener mRefreshListener;
	private OnLoadMoreListener mLoadMoreListener;
	private TextView mHeader;
	private TextView mFooter;
	private float mDownY;
	private int mDragDir; // 1 pulling down, -1 pulling up, 0 none
	private int mTouchSlop;
	private int mTrigger;

	public SmartRefreshLayout(Context context) {
		super(context);
		init(context);
	}

	public SmartRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SmartRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	private void init(Context context) {
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mTrigger = (int) (60 * context.getResources().getDisplayMetrics().density);
		mHeader = statusRow(context, "正在刷新...", Gravity.TOP);
		mFooter = statusRow(context, "正在加载...", Gravity.BOTTOM);
	}

	private TextView statusRow(Context context, String text, int gravity) {
		TextView tv = new TextView(context);
		tv.setText(text);
		tv.setGravity(Gravity.CENTER);
		int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
		tv.setPadding(0, pad, 0, pad);
		tv.setVisibility(View.GONE);
		addView(tv, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, gravity));
		return tv;
	}

	private View content() {
		for (int i = getChildCount() - 1; i >= 0; i--) {
			View v = getChildAt(i);
			if (v != mHeader && v != mFooter) {
				return v;
			}
		}
		return null;
	}

	@Override
	public void setEnableRefresh(boolean enabled) {
		mEnableRefresh = enabled;
	}

	@Override
	public void setEnableLoadMore(boolean enabled) {
		mEnableLoadMore = enabled;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mRefreshListener = listener;
	}

	/**
	 * Only stores the listener; the library also turns load-more on when a listener is set and
	 * setEnableLoadMore was never called, so here load-more must be enabled by hand.
	 */
	public void setOnLoadMoreListener(OnLoadMoreListener listener) {
		mLoadMoreListener = listener;
	}

	@Override
	public void finishRefresh() {
		// Hides the row at once; the library animates its header away.
		mRefreshing = false;
		mHeader.setVisibility(View.GONE);
	}

	@Override
	public void finishLoadMore() {
		mLoading = false;
		mFooter.setVisibility(View.GONE);
	}

	/** Decides from the drag so far whether this layout takes over the gesture. */
	private boolean startDrag(float y) {
		float dy = y - mDownY;
		View c = content();
		if (c == null || mRefreshing || mLoading) {
			return false;
		}
		if (dy > mTouchSlop && mEnableRefresh && !c.canScrollVertically(-1)) {
			mDragDir = 1;
		} else if (dy < -mTouchSlop && mEnableLoadMore && !c.canScrollVertically(1)) {
			mDragDir = -1;
		}
		return mDragDir != 0;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mDragDir = 0;
			return false;
		case MotionEvent.ACTION_MOVE:
			return mDragDir != 0 || startDrag(ev.getY());
		default:
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		View c = content();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mDragDir = 0;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (mDragDir != 0 || startDrag(ev.getY())) {
				float dy = ev.getY() - mDownY;
				if (c != null) {
					c.setTranslationY(mDragDir > 0 ? Math.max(0, dy / 2) : Math.min(0, dy / 2));
				}
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (c != null) {
				// The content snaps back even when a refresh starts; the library keeps it pushed
				// down under its header until finishRefresh.
				c.setTranslationY(0);
			}
			float dy = ev.getY() - mDownY;
			if (ev.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(dy) >= mTrigger) {
				if (mDragDir > 0) {
					mRefreshing = true;
					mHeader.setVisibility(View.VISIBLE);
					mHeader.bringToFront();
					if (mRefreshListener != null) {
						mRefreshListener.onRefresh(this);
					}
				} else if (mDragDir < 0) {
					mLoading = true;
					mFooter.setVisibility(View.VISIBLE);
					mFooter.bringToFront();
					if (mLoadMoreListener != null) {
						mLoadMoreListener.onLoadMore(this);
					}
				}
			}
			mDragDir = 0;
			return true;
		default:
			return true;
		}
	}
}
