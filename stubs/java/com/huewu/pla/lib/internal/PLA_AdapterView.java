// Stand-in for PinterestLikeAdapterView (com.huewu.pla.lib.internal), not served by any registry: the adapter view base with item clicks.
package com.huewu.pla.lib.internal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.FrameLayout;

/**
 * Positions count the header views first, then the adapter's items, then the footer views.
 */
public abstract class PLA_AdapterView<T extends Adapter> extends FrameLayout {
	public interface OnItemClickListener {
		void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id);
	}

	private OnItemClickListener mOnItemClickListener;

	public PLA_AdapterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	public boolean performItemClick(View view, int position, long id) {
		if (mOnItemClickListener == null) {
			return false;
		}
		mOnItemClickListener.onItemClick(this, view, position, id);
		return true;
	}

	/** Header views + adapter items + footer views. */
	public abstract int getCount();

	/** The adapter's item at that position, or null for a header or footer position. */
	public abstract Object getItemAtPosition(int position);
}
