/*
 * A VideoView whose measuring switches between the standard proportional sizing and filling all
 * the space its parent allows. setAspectRatio stores the mode and asks for a new layout only when
 * the mode changes, and onMeasure reads it on every pass.
 */
package com.zenbedor.ui.video;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * The player view of the video pages (R.id.player_view). A VideoView whose picture either keeps
 * the video's proportions (aspect ratio 0) or fills the whole view (aspect ratio 1, for tall
 * videos).
 */
public class MediaVideoView extends VideoView {
	int mAspectRatio = 0;

	public MediaVideoView(Context context) {
		super(context);
	}

	public MediaVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MediaVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void setAspectRatio(int ratio) {
		if (mAspectRatio == ratio)
			return;
		mAspectRatio = ratio;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mAspectRatio == 1) {
			// getDefaultSize with a desired size of 0 takes the full size of an AT_MOST or EXACTLY
			// spec, so the picture is stretched to the view.
			setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
			return;
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
