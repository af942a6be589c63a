/*
 * Checks that search results act on playback and navigation and that search history keeps its
 * order. The helpers open the search page with a raw touch on the main search bar, type a key,
 * press search, and read a result tab from the fragment's mTabs. One test picks a song from the
 * results while a play list exists and opens a user from the second tab. The other taps a hot
 * word, checks the history order after repeated keys, and clears the history from the tip list.
 */
package com.zenbedor.ui.search;

import static com.zenbedor.ui.music.SheetsTest.tapRow;
import static com.zenbedor.ui.music.SheetsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.zenbedor.base.bean.MusicItem;
import com.zenbedor.konking.Host;
import com.zenbedor.konking.MainActivity;
import com.zenbedor.konking.R;
import com.zenbedor.mod.common.SearchHistory;
import com.zenbedor.ui.lib.FragmentControl;
import com.zenbedor.ui.music.SheetsTest;
import com.zenbedor.ui.music.service.MusicControl;
import com.zenbedor.ui.user.UserInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	/**
	 * Dispatches an ACTION_DOWN at (5,5) whose down time equals its event time. The cast assumes
	 * the search page is the top fragment after the 1 s idle.
	 */
	static SearchOtherFragment openSearch(MainActivity main) {
		long t = SystemClock.uptimeMillis();
		main.findViewById(R.id.search_bar_et).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		Host.idle(1000);
		return (SearchOtherFragment) FragmentControl.getInstance().getTopFragment();
	}

	static void search(SearchOtherFragment f, String key) {
		((EditText) f.getView().findViewById(R.id.searchbar)).setText(key);
		f.getView().findViewById(R.id.search_bar_btn_search).performClick();
		Host.idle(1000);
	}

	/**
	 * The tests use tab 0 for song results and tab 1 for user results; the index must exist in
	 * mTabs.
	 */
	static View tab(SearchOtherFragment f, int i) {
		return f.mTabs.get(i).fragment.getView();
	}

	@Test
	public void songGoesAfterTheCurrentOneAndUserOpensProfile() {
		MainActivity main = SheetsTest.start(0);
		SheetsTest.open(503);
		SheetsTest.top().findViewById(R.id.todopanel).performClick();
		SheetsTest.top().findViewById(R.id.returnbtn).performClick();
		Host.idle(300);
		SearchOtherFragment f = openSearch(main);
		search(f, "古风");
		tapRow(tab(f, 0), "『青石巷』古风");
		ArrayList<MusicItem> list = MusicControl.getInstance().getPlayList();
		// The tapped song lands at index 1 of a 3-item list and becomes the playing track, so it
		// was inserted after the current one.
		assertEquals(3, list.size());
		assertEquals("青石巷", list.get(1).name);
		assertEquals("青石巷", MusicControl.getInstance().getPlayMusic().name);

		// Switches to the user tab before searching so that the result rows go to tab 1.
		f.mPager.setCurrentItem(1);
		Host.idle(300);
		search(f, "阿澈");
		tapRow(tab(f, 1), "阿澈");
		assertEquals(UserInfoActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void hotWordSearchesAndHistoryKeepsNewestFirstOnce() {
		MainActivity main = SheetsTest.start(0);
		SearchHistory.getInstance().clearHistory();
		SearchOtherFragment f = openSearch(main);
		// hot words are the artists by popularity, numbered in pairs
		assertEquals("1", ((android.widget.TextView) f.getView().findViewById(R.id.lefttip)).getText().toString());
		View hot = text(f.getView(), "橘子");
		assertNotNull(hot);
		// The search is run by tapping the found row through its root view, and the song tab must
		// then hold the matching result.
		tapRow(hot.getRootView(), "橘子");
		assertNotNull(text(tab(f, 0), "『十五秒的心动』片段"));
		search(f, "白石");
		search(f, "橘子");
		// The keys went in as hot word 橘子, then 白石, then 橘子 again. The history holds 橘子 once and
		// first, so a repeat moves to the front instead of adding a second entry.
		assertEquals(Arrays.asList("橘子", "白石"), SearchHistory.getInstance().getHistory());
		f.close();
		Host.idle(300);
		// Reopening the page shows the saved history in the tip list, where the clear row empties
		// it.
		f = openSearch(main);
		assertNotNull(text(f.getView().findViewById(R.id.search_tip_list), "橘子"));
		tapRow(f.getView().findViewById(R.id.search_tip_list), "清除搜索记录");
		assertTrue(SearchHistory.getInstance().getHistory().isEmpty());
	}
}
