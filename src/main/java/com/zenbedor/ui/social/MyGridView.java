/*
 * GridView that lays out all its rows at full height instead of scrolling, and lets a listener
 * react when a touch is released over empty space that is not a cell.
 */
package com.zenbedor.ui.social;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

public class MyGridView extends GridView {
	public static interface OnTouchInvalidPositionListener {

		public boolean onTouchInvalidPosition(int motionEvent, View view);
	}

	public MyGridView(Context context) {
		super(context);
	}

	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// An AT_MOST spec with a very large bound that still fits a MeasureSpec's size bits lets
		// the grid take the height of all its rows, so it does not scroll on its own inside a
		// scrolling parent.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}

	private OnTouchInvalidPositionListener onTouchInvalidPositionListener;

	public void setOnTouchInvalidPositionListener(
			OnTouchInvalidPositionListener listener) {
		onTouchInvalidPositionListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Without a listener, the grid behaves exactly like a plain GridView.
		if (onTouchInvalidPositionListener == null) {
			return super.onTouchEvent(event);
		}
		// A disabled grid consumes the event if it is clickable or long-clickable, but does
		// nothing else with it.
		if (!isEnabled()) {
			return isClickable() || isLongClickable();
		}

		final int motionPosition = pointToPosition((int) event.getX(),
				(int) event.getY());
		// On release over no cell, the normal handling still runs so the grid finishes its touch
		// state, and then the listener's return value decides whether the event counts as
		// consumed. The listener always receives INVALID_POSITION in its motionEvent parameter.
		if (event.getAction() == MotionEvent.ACTION_UP
				&& motionPosition == INVALID_POSITION) {
			super.onTouchEvent(event);
			return onTouchInvalidPositionListener.onTouchInvalidPosition(
					motionPosition, this);
		}
		return super.onTouchEvent(event);
	}
}
