/*
 * Robolectric tests of the sheet screens: the sheet tab and its detail page, liking and unliking a
 * sheet, the music tab's header sheets, the related sheets on the player and the like limit for
 * non-VIP users. Each test starts the app through Host, finds views by id or by exact text, taps
 * them and then idles the main looper with Host.idle, so that loads and fragment changes land
 * before the asserts. Sheet detail pages open as fragments through FragmentControl, and top()
 * reads whichever one is on top. The static helpers text, tapRow, top and open are public, and
 * MusicPlayTest calls tapRow and top.
 */
package com.zenbedor.ui.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.konking.Host;
import com.zenbedor.konking.MainActivity;
import com.zenbedor.konking.R;
import com.zenbedor.mod.list.MusicList;
import com.zenbedor.ui.lib.FragmentControl;
import com.zenbedor.ui.music.service.MusicControl;
import com.zenbedor.ui.user.UserInfoActivity;
import com.zenbedor.ui.waterfall.StaggeredMusicListLibAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import me.maxwin.view.XListView;

@RunWith(RobolectricTestRunner.class)
public class SheetsTest {

	/** The view showing exactly this text under root, or null. */
	public static TextView text(View root, String s) {
		// This is a depth-first search. A view matches only when its whole text equals s, so a
		// substring never counts.
		if (root instanceof TextView && s.equals(((TextView) root).getText().toString()))
			return (TextView) root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				// The first match in child order wins. Later views that show the same text are
				// never reached.
				TextView t = text(((ViewGroup) root).getChildAt(i), s);
				if (t != null)
					return t;
			}
		// Returned for leaf views that are not TextViews or don't match, and for groups with no
		// matching child.
		return null;
	}

	/** Taps the row (the nearest clickable parent) showing this text. */
	public static void tapRow(View root, String s) {
		View v = text(root, s);
		// Fails with the searched text as the message, instead of a null pointer further down.
		assertNotNull(s, v);
		// The label itself usually has no click listener, so this climbs to the nearest ancestor
		// that has one, which is the row or panel that handles the tap.
		while (!v.hasOnClickListeners())
			v = (View) v.getParent();
		v.performClick();
		// The tap may start loads or fragment changes. 800 ms of looper time lets them finish
		// before the caller looks at the screen.
		Host.idle(800);
	}

	/**
	 * A uid above 0 logs that user in through the user manager's success callback after the main
	 * screen is up. A uid of 0 leaves the app logged out.
	 */
	public static MainActivity start(int uid) {
		Host.start();
		MainActivity main = Host.launchMain();
		if (uid > 0)
			ModMgr.getUserMgr().onSuccess(1, uid, "u" + uid, "");
		Host.idle(500);
		return main;
	}

	public static View top() {
		// Reads the fragment that FragmentControl has on top, which is where a tapped sheet's
		// detail page opens.
		return FragmentControl.getInstance().getTopFragment().getView();
	}

	/**
	 * The detail view found here is kept and tapped again later, even while the Mine tab is
	 * selected. So the play-all, unlike and profile steps all act on the page that was opened
	 * first.
	 */
	@Test
	public void sheetTabDetailLikeAndPlayAll() {
		MainActivity main = start(10001);
		main.getMainControl().setCurrentTab(2);
		Host.idle(1000);
		tapRow(main.getSupportFragmentManager().findFragmentByTag("MusicListLibFragment").getView(), "古风雅集");
		View detail = top();
		assertEquals("古风雅集", ((TextView) detail.findViewById(R.id.title)).getText().toString());
		assertNotNull(text(detail, "『青石巷』古风"));
		assertEquals("播放全部(共4首)", ((TextView) detail.findViewById(R.id.playtip)).getText().toString());

		TextView like = (TextView) detail.findViewById(R.id.likesheetbtn);
		like.performClick();
		Host.idle(800);
		assertEquals("已收藏", like.getText().toString());
		// The assert expects 1, so after this like the logged-in user's liked sheets are exactly
		// this one.
		assertEquals(1, ModMgr.getListMgr().getSheetList().size());
		// and is among my sheets in the Mine tab
		main.getMainControl().setCurrentTab(3);
		Host.idle(800);
		ViewPager mine = (ViewPager) main.getSupportFragmentManager().findFragmentByTag("MineFragment").getView().findViewById(R.id.pager);
		// Page 1 of the Mine pager lists the user's sheets, and the liked one must show there.
		mine.setCurrentItem(1);
		Host.idle(800);
		assertNotNull(text(mine, "古风雅集"));

		detail.findViewById(R.id.todopanel).performClick();
		Host.idle(500);
		// Playing all replaces the play list with the sheet's 4 songs. The player activity is only
		// requested, and the shadow's next started intent shows which one.
		assertEquals(4, MusicControl.getInstance().getPlayList().size());
		assertEquals("长安旧梦", MusicControl.getInstance().getPlayMusic().name);
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(MusicPlayActivity.class.getName(), next.getComponent().getClassName());

		like.performClick();
		Host.idle(800);
		assertEquals("收藏", like.getText().toString());
		assertEquals(0, ModMgr.getListMgr().getSheetList().size());
		// Unliking also removes the sheet from the Mine page that was already built, without
		// selecting that page again.
		assertNull(text(mine, "古风雅集"));

		// the uploader's profile
		assertEquals("阿澈", ((TextView) detail.findViewById(R.id.username)).getText().toString());
		detail.findViewById(R.id.userpanel).performClick();
		// Robolectric does not start activities from intents on its own, so the intent the tap
		// produced is built into a UserInfoActivity here.
		UserInfoActivity user = Robolectric.buildActivity(UserInfoActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		Host.idle(1000);
		assertEquals("阿澈", ((TextView) user.findViewById(R.id.user_name_tv)).getText().toString());
	}

	/**
	 * Row 0's view is reused for row 1, the way a ListView recycles a row. Row 0's cover gets a
	 * new name so its load is still running, and row 1's cover is emptied. After idling, the
	 * recycled ImageView must still hold listdefault and not row 0's late cover.
	 */
	@Test
	public void aReusedSheetRowForASheetWithoutCoverKeepsThePlaceholderWhenThePreviousCoverArrives() {
		MainActivity main = start(0);
		main.getMainControl().setCurrentTab(2);
		Host.idle(1000);
		// the first page, 推荐, of the sheet tab
		Fragment lib = main.getSupportFragmentManager().findFragmentByTag("MusicListLibFragment").getChildFragmentManager().getFragments().get(0);
		// ReflectionHelpers reads the private fields: first the fragment's mWaterfall, then its
		// m_catAdapter, which is the adapter behind the list.
		StaggeredMusicListLibAdapter sheets = ReflectionHelpers.getField(ReflectionHelpers.getField(lib, "mWaterfall"), "m_catAdapter");
		MusicList withCover = (MusicList) sheets.getItem(0), noCover = (MusicList) sheets.getItem(1);
		// the list's covers are cached by now: a new cover picture is still downloading when the row is reused
		withCover.cover = withCover.cover.replace(".png", "_new.png");
		noCover.cover = "";
		ViewGroup list = (ViewGroup) lib.getView().findViewById(R.id.waterfall_list);
		View row = sheets.getView(0, null, list);
		// Passing the returned row as convertView makes getView reuse it. assertSame confirms that
		// no new row was inflated.
		assertSame(row, sheets.getView(1, row, list));
		Host.idle(1000);
		// getCreatedFromResId gives the resource a drawable was made from, which tells the
		// placeholder apart from a loaded bitmap.
		assertEquals("the placeholder, not the previous sheet's cover", R.drawable.listdefault, shadowOf(((ImageView) row.findViewById(R.id.cover)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void musicTabHeaderSheetOpensItsDetail() {
		MainActivity main = start(0);
		View tab = main.getSupportFragmentManager().findFragmentByTag("MusicTabFragment").getView();
		// the four most played sheets, with their play counts (the app shows ten times the count)
		assertNotNull(text(tab, "深夜广播剧"));
		// rank2 is looked up in the title's direct parent, so the count must sit in the same panel
		// as the title.
		View panel = (View) text(tab, "纯音助眠").getParent();
		assertEquals("2050", ((TextView) panel.findViewById(R.id.rank2)).getText().toString());
		tapRow(tab, "纯音助眠");
		View detail = top();
		assertEquals("纯音助眠", ((TextView) detail.findViewById(R.id.title)).getText().toString());
		assertEquals("播放全部(共3首)", ((TextView) detail.findViewById(R.id.playtip)).getText().toString());
		assertTrue(Host.visibleText(detail).contains("『竹林听雨』"));
	}

	/**
	 * Covers two paths. Opening MusicPlayActivity with the extra "sheet" set to true loads the
	 * related sheets at once. Swiping the already open player to page 0 lists the sheets that hold
	 * the playing song.
	 */
	@Test
	public void relatedSheetsOfThePlayingSongOpenTheSheet() {
		MusicPlayActivity play = MusicJobs.playFirstSong();
		String song = MusicControl.getInstance().getPlayMusic().name;
		// a song row's 相关歌单 opens the player on that page, which shows them at once
		MusicPlayActivity onsheets = Robolectric.buildActivity(MusicPlayActivity.class, new Intent().putExtra("sheet", true)).setup().get();
		Host.idle(1000);
		assertTrue(((MusicPageAdapter) ((ViewPager) onsheets.findViewById(R.id.pager)).getAdapter()).relatesheetfragment.m_catAdapter.getCount() > 0);
		// swiped to the first page: the sheets holding the song
		ViewPager pager = (ViewPager) play.findViewById(R.id.pager);
		pager.setCurrentItem(0);
		Host.idle(1000);
		XListView list = (XListView) ((MusicPageAdapter) pager.getAdapter()).relatesheetfragment.getView().findViewById(R.id.waterfall_list);
		int pos = 0;
		// ListView positions also count header views, so the first MusicList position is searched
		// for rather than assumed.
		while (!(list.getItemAtPosition(pos) instanceof MusicList))
			pos++;
		MusicList sheet = (MusicList) list.getItemAtPosition(pos);
		list.performItemClick(list, pos, 0);
		// The detail activity is built from the intent the tap produced. Its title must be the
		// tapped sheet's, and its rows must include the playing song in 『』 brackets.
		SheetDetailActivity detail = Robolectric.buildActivity(SheetDetailActivity.class, shadowOf(play).getNextStartedActivity()).setup().get();
		Host.idle(1000);
		assertEquals(sheet.title, ((TextView) detail.findViewById(R.id.title)).getText().toString());
		assertTrue(Host.visibleText(detail.getWindow().getDecorView()).contains("『" + song + "』"));
	}

	/**
	 * sheetlimit is set to the number of sheets already liked. The like of 501 still goes through,
	 * while the like of 504 is refused with a dialog that names that number.
	 */
	@Test
	public void nonVipSheetLikesStopPastTheLimit() {
		start(10001);
		int liked = ModMgr.getListMgr().getSheetList().size();
		ConfMgr.setIntValue("appconfig", "sheetlimit", liked, false);
		like(501);
		assertEquals(liked + 1, ModMgr.getListMgr().getSheetList().size());
		open(504);
		top().findViewById(R.id.likesheetbtn).performClick();
		Host.idle(500);
		assertEquals(liked + 1, ModMgr.getListMgr().getSheetList().size());
		assertTrue(Host.visibleText(Host.dialog().getWindow().getDecorView()).contains("非会员最多只能收藏" + liked + "个歌单"));
	}

	/**
	 * Likes a sheet, then leaves its page through returnbtn so the detail page does not stay on
	 * top.
	 */
	static void like(int id) {
		open(id);
		top().findViewById(R.id.likesheetbtn).performClick();
		Host.idle(500);
		top().findViewById(R.id.returnbtn).performClick();
		Host.idle(300);
	}

	/** A sheet's page, as the lists open it. */
	public static void open(int id) {
		// Only serverlistid is set. The title and songs the tests check therefore come from what
		// the page loads for that id.
		com.zenbedor.mod.list.MusicList l = new com.zenbedor.mod.list.MusicList();
		l.serverlistid = id;
		FragmentControl.getInstance().showMainFrag(MusicListDetailFragment.newInstance(l, "main"), "MusicListDetailFragment");
		Host.idle(800);
	}
}
