/*
 * ImageView that lowers its alpha while pressed and can load a drawable looked up by name at
 * runtime.
 */
package com.zenbedor.base.uilib;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image button of the app: it dims while pressed. setStatusImage picks the image named
 * "tab_" + name, a drawable whose look follows the selected state of the tab.
 */
public class BaseImageView extends ImageView {

	public BaseImageView(Context context) {
		super(context);
	}

	public BaseImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaseImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setStatusImage(String name, Activity activity) {
		// Example: name "home" looks up tab_home. getIdentifier returns 0 for an unknown name, and
		// the image then stays as it was.
		int resId = activity.getResources().getIdentifier("tab_" + name, "drawable", activity.getPackageName());
		if (resId != 0) {
			setImageResource(resId);
		}
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		// Runs on every drawable state change, so the alpha follows press and release: 0.6 while
		// pressed, 1.0 otherwise.
		setAlpha(isPressed() ? 0.6f : 1.0f);
	}
}
