/*
 * Relays the fragment lifecycle into simpler hooks, Resume, Pause and loadData, which subclasses
 * override. Each hook does nothing by default.
 */
package com.zenbedor.ui.lib;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

/**
 * Base of the app's pages. onResume/onPause, from the system or from FragmentControl and
 * MainController when a page is covered or shown again, reach subclasses as Resume()/Pause().
 * A page flagged with bneedloaddata loads its data once its view exists.
 */
public class BaseFragment extends Fragment {
	public boolean bneedloaddata = false;

	public void Resume() {
	}

	public void Pause() {
	}

	public void loadData() {
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The flag is cleared before loading, so a view recreated later does not load again unless
		// the flag is set anew.
		if (bneedloaddata) {
			bneedloaddata = false;
			loadData();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs after the framework's own resume work has finished in super.
		Resume();
	}

	@Override
	public void onPause() {
		super.onPause();
		Pause();
	}
}
