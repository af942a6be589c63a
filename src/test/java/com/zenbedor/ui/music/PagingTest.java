/*
 * Checks that the music tab's waterfall list grows one page at a time through its 加载更多 row and
 * hides that row once the last page has arrived.
 */
package com.zenbedor.ui.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.zenbedor.konking.Host;
import com.zenbedor.konking.MainActivity;
import com.zenbedor.konking.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import me.maxwin.view.XListView;

@RunWith(RobolectricTestRunner.class)
public class PagingTest {

	@Test
	public void musicTabLoadsMorePagesUntilTheLast() {
		MainActivity main = SheetsTest.start(0);
		View tab = main.getSupportFragmentManager().findFragmentByTag("MusicTabFragment").getView();
		XListView list = (XListView) tab.findViewById(R.id.waterfall_list);
		// the stand-in holds 25 songs (more once one is uploaded), 10 a page: three pages
		int first = list.getCount();
		SheetsTest.tapRow(list, "加载更多");
		// A single tap adds exactly one page of ten rows to the list's count.
		assertEquals(first + 10, list.getCount());
		SheetsTest.tapRow(list, "加载更多");
		// The second tap brings the last, possibly partial, page, so the count rises by more than
		// nothing but by at most ten more.
		assertTrue(list.getCount() > first + 10 && list.getCount() <= first + 20);
		// With no page left, the row is hidden rather than removed, so text() still finds it and
		// its visibility can be read.
		assertEquals(View.GONE, ((View) SheetsTest.text(list, "加载更多")).getVisibility());
	}
}
