/*
 * Creates MusicPlayFragment from the launch intent's extras and applies the two opening options.
 * It marks the page as hosted by its own activity and adds it to the container. Key presses are
 * offered to the page before the activity sees them.
 */
package com.zenbedor.ui.music;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.zenbedor.konking.BaseFragmentActivity;
import com.zenbedor.konking.R;

/**
 * Hosts the now-playing page (MusicPlayFragment). Boolean extras: "comment" opens it on the
 * comment panel, "sheet" on the related-sheets page.
 */
public class MusicPlayActivity extends BaseFragmentActivity {
	MusicPlayFragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reuses the preview layout, which must provide the container view that the fragment is
		// added to.
		setContentView(R.layout.picpreview_activity);
		Intent intent = getIntent();
		// All extras go to the fragment unchanged, including the two flags that are also applied
		// below.
		fragment = MusicPlayFragment.newInstance(intent.getExtras());
		fragment.setInitShowCommentView(intent.getBooleanExtra("comment", false));
		fragment.setInitShowRelateSheet(intent.getBooleanExtra("sheet", false));
		// With the flag false, the page's close() finishes this activity instead of going through
		// FragmentControl.
		fragment.bInFragmentControl = false;
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.add(R.id.container, fragment);
		transaction.commit();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The page sees keys first (back closes its comment panel).
		if (fragment != null && fragment.onKeyDown(keyCode, event))
			return true;
		return super.onKeyDown(keyCode, event);
	}
}
