/*
 * A base for per-activity controllers. The public lifecycle calls forward to protected pause and
 * resume hooks that subclasses override, and onCreate is an empty hook.
 */
package com.zenbedor.ui.lib;

import android.app.Activity;

/**
 * Controller of the views of one activity. onPause/onResume come from FragmentControl when a page
 * covers or uncovers the controller's screen. After onDestroy the activity is dropped.
 */
public class ViewController {
	protected Activity mainActivity;

	public ViewController(Activity activity) {
		mainActivity = activity;
	}

	public void onCreate() {
	}

	public void onDestroy() {
		// From here on mainActivity is null, so subclass code must not use it after destroy.
		mainActivity = null;
	}

	public void onPause() {
		pause();
	}

	public void onResume() {
		resume();
	}

	protected void pause() {
	}

	protected void resume() {
	}
}
