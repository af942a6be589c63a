/*
 * Reads the music list from the intent and builds MusicListDetailFragment with the fixed source
 * label relatesheet. It adds the page to the container as one hosted by its own activity. Keys are
 * offered to the page first.
 */
package com.zenbedor.ui.music;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.zenbedor.konking.BaseFragmentActivity;
import com.zenbedor.konking.R;
import com.zenbedor.mod.list.MusicList;

/**
 * Hosts the sheet detail page (MusicListDetailFragment) for a sheet opened outside the main
 * screen. Extra: Bundle "list" holding the Serializable MusicList "list".
 */
public class SheetDetailActivity extends BaseFragmentActivity {
	MusicListDetailFragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.picpreview_activity);
		Bundle bundle = getIntent().getBundleExtra("list");
		MusicList list = (MusicList) bundle.getSerializable("list");
		fragment = MusicListDetailFragment.newInstance(list, "relatesheet");
		// Makes close() on the page finish this activity.
		fragment.bInFragmentControl = false;
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.add(R.id.container, fragment);
		transaction.commit();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Keys reach the activity's default handling, such as back, only when the page returns
		// false.
		if (fragment != null && fragment.onKeyDown(keyCode, event))
			return true;
		return super.onKeyDown(keyCode, event);
	}
}
