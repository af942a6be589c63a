/*
 * Reuses the song-list adapter and only records the width of the list it sits in.
 */
package com.zenbedor.ui.waterfall;

import android.app.Activity;
import android.content.Context;

/**
 * Song rows of the music library page (MusicLibWaterfall); the same rows, ads and play panel as
 * the category song list. The list's measured width is kept for the rows, whose sizes follow
 * the screen width.
 */
public class StaggeredMusicAdapter extends StaggeredMusicListAdapter {
	int pwidth;

	public StaggeredMusicAdapter(Context context) {
		// The context must be an Activity, or the cast throws ClassCastException.
		super((Activity) context);
	}

	public void setParentWidth(int width) {
		if (width > 0) {
			pwidth = width;
		}
	}
}
