package com.zenbedor.ui.waterfall;

import android.app.Activity;

import com.zenbedor.ui.radio.StaggeredMySheetAdapter;

/**
 * The "我的-歌单" list: own sheets, then liked sheets, under their section titles; the same list
 * the radio song picker shows, plus the edit state the page asks about (nothing turns it on, so
 * taps always open the sheet).
 */
public class StaggeredMyMusicListLibAdapter extends StaggeredMySheetAdapter {
	boolean bEdit = false;

	public StaggeredMyMusicListLibAdapter(Activity content) {
		super(content);
	}

	public boolean isEdit() {
		return bEdit;
	}
}
