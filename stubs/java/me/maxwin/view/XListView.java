// Stand-in for XListView (me.maxwin.view) on the PLA waterfall list, not served by any registry: pull-to-refresh header and load-more footer.
package me.maxwin.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.huewu.pla.lib.internal.PLA_AbsListView;

/**
 * The refresh header is position 0. After its first layout the listener hears
 * onHeaderViewGlobalLayout (the lists start their first load there). Pulling down at the top
 * refreshes; reaching the footer, or tapping it, loads more while load-more is enabled.
 */
public class XListView extends PLA_AbsListView {
	public interface IXListViewListener {
		void onRefresh(boolean isHeaderRefresh);

		void onLoadMore();

		void onHeaderViewGlobalLayout();
	}

	private TextView mHeaderView;
	private TextView mFooterView;
	private IXListViewListener mListener;
	private boolean mEnablePullRefresh = true;
	private boolean mEnablePullLoad;
	private boolean mPullRefreshing;
	private boolean mPullLoading;
	private String mRefreshTime;
	private float mDownY = -1;
	private int mPullTrigger;

	public XListView(Context context) {
		this(context, null);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		this(context, attrs);
	}

	private void init(Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		mPullTrigger = (int) (60 * density);
		int pad = (int) (12 * density);
		mHeaderView = new TextView(context);
		mHeaderView.setGravity(Gravity.CENTER);
		mHeaderView.setPadding(0, pad, 0, pad);
		mHeaderView.setVisibility(View.GONE);
		addHeaderView(mHeaderView);
		mFooterView = new TextView(context);
		mFooterView.setGravity(Gravity.CENTER);
		mFooterView.setPadding(0, pad, 0, pad);
		mFooterView.setVisibility(View.GONE);
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(mFooterView);
		getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if (mListener != null) {
					getViewTreeObserver().removeGlobalOnLayoutListener(this);
					mListener.onHeaderViewGlobalLayout();
				}
			}
		});
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	public void setCustomOnScrollListener(OnScrollListener listener) {
		mOnScrollListener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		mFooterView.setText(mPullLoading ? "正在加载..." : "加载更多");
		mFooterView.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	/** No more to load: the footer goes away until load-more is enabled again. */
	public void setFootViewNull() {
		mEnablePullLoad = false;
		mPullLoading = false;
		mFooterView.setVisibility(View.GONE);
	}

	public void setRefreshTime(String time) {
		mRefreshTime = time;
		if (mPullRefreshing) {
			showHeader("正在刷新...");
		}
	}

	public void startRefresh(boolean isHeaderRefresh) {
		mPullRefreshing = true;
		showHeader("正在刷新...");
		if (mListener != null) {
			mListener.onRefresh(isHeaderRefresh);
		}
	}

	public void stopRefresh() {
		mPullRefreshing = false;
		mHeaderView.setVisibility(View.GONE);
	}

	public void stopLoadMore() {
		mPullLoading = false;
		mFooterView.setText("加载更多");
	}

	private void startLoadMore() {
		if (!mEnablePullLoad || mPullLoading) {
			return;
		}
		mPullLoading = true;
		mFooterView.setText("正在加载...");
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	/**
	 * The header here is a line of text that is only shown or hidden; maxwin's XListView stretches
	 * its header with the pull and springs it back when released.
	 */
	private void showHeader(String state) {
		mHeaderView.setText(TextUtils.isEmpty(mRefreshTime) ? state : state + "\n最后更新：" + mRefreshTime);
		mHeaderView.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onScrollPositionChanged() {
		if (mEnablePullLoad && !mPullLoading && mFooterView.getHeight() > 0 && isAtBottom() && !isAtTop()) {
			startLoadMore();
		}
	}

	@Override
	protected boolean onListTouch(MotionEvent ev) {
		if (!mEnablePullRefresh || mPullRefreshing) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = isAtTop() ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mDownY < 0 && isAtTop()) {
				mDownY = ev.getY();
			}
			if (mDownY >= 0 && ev.getY() - mDownY > mPullTrigger / 4) {
				showHeader(ev.getY() - mDownY >= mPullTrigger ? "松开刷新数据" : "下拉刷新");
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			boolean pulled = mDownY >= 0 && ev.getActionMasked() == MotionEvent.ACTION_UP && ev.getY() - mDownY >= mPullTrigger;
			mDownY = -1;
			if (pulled) {
				startRefresh(true);
			} else {
				mHeaderView.setVisibility(View.GONE);
			}
			break;
		default:
			break;
		}
		return false;
	}
}
