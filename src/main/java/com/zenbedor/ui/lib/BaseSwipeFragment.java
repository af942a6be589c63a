/*
 * Builds page behaviour on top of BaseFragment. It prepares the root view before the parent's load
 * hook can run. Closing goes through FragmentControl or the host activity, depending on
 * bInFragmentControl.
 */
package com.zenbedor.ui.lib;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

/**
 * A page shown over the main screen through FragmentControl. Its view is opaque and takes the
 * touches, so nothing beneath reacts. bInFragmentControl is false when an activity of its own
 * hosts the page; close() then finishes that activity.
 */
public class BaseSwipeFragment extends BaseFragment {
	public boolean bInFragmentControl = true;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// A clickable root view takes taps that would otherwise fall through to the page
		// underneath.
		view.setClickable(true);
		// Only a view without a background is painted white, so a layout's own background is kept.
		if (view.getBackground() == null) {
			view.setBackgroundColor(0xFFFFFFFF);
		}
		// Called last, so a loadData triggered by the parent runs on a view that is already set
		// up.
		super.onViewCreated(view, savedInstanceState);
	}

	public void close() {
		if (bInFragmentControl) {
			FragmentControl.getInstance().closeFragment();
		} else if (getActivity() != null) {
			getActivity().finish();
		}
	}

	/**
	 * Returns true when the page used the key itself.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// By default no key is consumed, so the host activity handles every key.
		return false;
	}
}
