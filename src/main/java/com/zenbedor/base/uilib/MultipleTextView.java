/*
 * ViewGroup that turns a list of strings into rounded tag TextViews and flows them from left to
 * right. It wraps to a new row when the next tag would pass the content width. onMeasure and
 * onLayout apply the same wrap rule, so a change to one must be made in the other as well, or tags
 * land off their measured rows.
 */
package com.zenbedor.base.uilib;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * Words laid out as tags, row after row. A tap on a tag reports its position in the list that
 * was given to setTextViews.
 */
public class MultipleTextView extends ViewGroup {

	public interface OnMultipleTVItemClickListener {
		void onMultipleTVItemClick(View view, int position);
	}

	private OnMultipleTVItemClickListener m_listener;
	private int m_spacing;

	public MultipleTextView(Context context) {
		super(context);
		m_spacing = ScreenUtility.dip2px(8);
	}

	public MultipleTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		m_spacing = ScreenUtility.dip2px(8);
	}

	public void setOnMultipleTVItemClickListener(OnMultipleTVItemClickListener listener) {
		m_listener = listener;
	}

	public void setTextViews(List<String> texts) {
		removeAllViews();
		if (texts == null) {
			return;
		}
		int pad = ScreenUtility.dip2px(6);
		for (int i = 0; i < texts.size(); i++) {
			TextView tv = new TextView(getContext());
			tv.setText(texts.get(i));
			tv.setTextSize(14);
			tv.setTextColor(0xFF333333);
			tv.setSingleLine(true);
			tv.setPadding(pad * 2, pad, pad * 2, pad);
			GradientDrawable bg = new GradientDrawable();
			bg.setColor(0xFFEEEEEE);
			bg.setCornerRadius(ScreenUtility.dip2px(14));
			tv.setBackground(bg);
			// Children are added in list order, so the captured index is also the tag's position
			// in texts.
			final int position = i;
			tv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (m_listener != null) {
						m_listener.onMultipleTVItemClick(v, position);
					}
				}
			});
			addView(tv, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		boolean unbounded = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED;
		int x = 0, y = 0, rowHeight = 0, usedWidth = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// AT_MOST with the row width lets a single-line tag that is too long shrink to one
			// full row; with an unbounded width, tags keep their natural size on one row.
			child.measure(MeasureSpec.makeMeasureSpec(maxWidth, unbounded ? MeasureSpec.UNSPECIFIED : MeasureSpec.AT_MOST),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			int w = child.getMeasuredWidth();
			// The x > 0 test stops a tag that is wider than the row on its own from leaving an
			// empty row above it. Example: a 300 px row, spacing 16, tags of 120, 120 and 100: x
			// goes 0, 136, 272, and 272 + 100 > 300 moves the third tag to row two.
			if (!unbounded && x > 0 && x + w > maxWidth) {
				x = 0;
				y += rowHeight + m_spacing;
				rowHeight = 0;
			}
			x += w + m_spacing;
			// x ends with a trailing spacing, which usedWidth takes off again.
			usedWidth = Math.max(usedWidth, x - m_spacing);
			rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
		}
		int height = y + rowHeight + getPaddingTop() + getPaddingBottom();
		// A bounded spec always takes its full size, even when the tags use less.
		int width = unbounded ? usedWidth + getPaddingLeft() + getPaddingRight() : MeasureSpec.getSize(widthMeasureSpec);
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
		int x = 0, y = 0, rowHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			// There is no unbounded case here: layout wraps at the width it is actually given.
			if (x > 0 && x + w > maxWidth) {
				x = 0;
				y += rowHeight + m_spacing;
				rowHeight = 0;
			}
			child.layout(getPaddingLeft() + x, getPaddingTop() + y, getPaddingLeft() + x + w, getPaddingTop() + y + h);
			x += w + m_spacing;
			rowHeight = Math.max(rowHeight, h);
		}
	}
}
