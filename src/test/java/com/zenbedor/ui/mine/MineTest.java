/*
 * UI tests of the Mine tab (tab index 3), built on SheetsTest.start. One test walks the header's
 * buttons while logged out and then logged in, checking which activity or fragment each one opens.
 * The other likes a song from a sheet, then deletes it in the liked list's edit mode. It checks
 * the list, its count label, MusicLikeMgr and the favourites the server reports. started() takes
 * the next recorded activity start, so each check consumes one entry.
 */
package com.zenbedor.ui.mine;

import static com.zenbedor.ui.music.SheetsTest.tapRow;
import static com.zenbedor.ui.music.SheetsTest.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenbedor.base.bean.MusicItem;
import com.zenbedor.base.http.HttpSession;
import com.zenbedor.base.utils.JsonUtils;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.konking.Host;
import com.zenbedor.konking.MainActivity;
import com.zenbedor.konking.R;
import com.zenbedor.ui.lib.FragmentControl;
import com.zenbedor.ui.music.MusicLikeMgr;
import com.zenbedor.ui.music.SheetsTest;
import com.zenbedor.ui.music.service.MusicControl;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MineTest {
	/** Lets the workers waiting on the main thread (MessageManager.syncRun) finish before the looper is reset. */
	@After
	public void settle() {
		Host.idle(1000);
	}

	private static String started(MainActivity main) {
		return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void headerButtonsOpenTheirScreens() {
		MainActivity main = SheetsTest.start(0);
		// A login may already be present; logging out makes the login panel the part that responds
		// to the click.
		if (ModMgr.getUserMgr().isLogin())
			ModMgr.getUserMgr().logout();
		main.getMainControl().setCurrentTab(3);
		Host.idle(300);
		View mine = main.getSupportFragmentManager().findFragmentByTag("MineFragment").getView();
		// Drops the starts recorded during setup so each started() below sees the start caused by
		// the click just before it.
		shadowOf(main).clearNextStartedActivities();
		mine.findViewById(R.id.login_panel).performClick();
		assertEquals("com.zenbedor.konking.LoginActivity", started(main));

		// Logging in through UserMgr directly updates the Mine view that is already built, once
		// idled.
		ModMgr.getUserMgr().onSuccess(1, 10001, "小音", "");
		Host.idle(800);
		assertEquals("小音", ((TextView) mine.findViewById(R.id.username)).getText().toString());
		assertEquals(View.VISIBLE, mine.findViewById(R.id.login_success).getVisibility());
		mine.findViewById(R.id.login_success).performClick();
		assertEquals("com.zenbedor.ui.user.UserInfoActivity", started(main));
		mine.findViewById(R.id.vipbtn).performClick();
		assertEquals("com.zenbedor.ui.setting.VipInfoActivity", started(main));
		mine.findViewById(R.id.coinpanel).performClick();
		assertEquals("com.zenbedor.ui.user.CoinInfoActivity", started(main));

		mine.findViewById(R.id.viprank).performClick();
		Host.idle(500);
		// These two buttons open in-app fragments rather than activities, so FragmentControl's top
		// name is checked and the fragment is closed before the next click.
		assertEquals("VipRankTipFragment", FragmentControl.getInstance().getTopFragmentName());
		FragmentControl.getInstance().closeFragment();
		Host.idle(300);
		mine.findViewById(R.id.giftpanel).performClick();
		Host.idle(800);
		assertEquals("GiftInfoFragment", FragmentControl.getInstance().getTopFragmentName());
		FragmentControl.getInstance().closeFragment();
		Host.idle(300);

		mine.findViewById(R.id.floatbtn).performClick();
		// The float button's dialog offers both upload choices.
		assertNotNull(Host.dialog().findViewById(R.id.uploadmusic));
		assertNotNull(Host.dialog().findViewById(R.id.uploadanim));
		Host.dialog().dismiss();
	}

	@Test
	public void likedSongDeletedInTheEditModeLeavesListAndServer() {
		MainActivity main = SheetsTest.start(10001);
		SheetsTest.open(501);
		tapRow(top(), "『晚风邮局』写给晚归的人"); // the first row: its like button is the first one
		MusicItem song = MusicControl.getInstance().getPlayMusic();
		// Like is clicked only when the song is not already liked, so the test goes on from a
		// liked song either way.
		if (!MusicLikeMgr.getInst().isMusicLiked(song))
			top().findViewById(R.id.likeview).performClick();
		Host.idle(800);
		// favs() asks the server, confirming that the like reached it and not only the local list.
		assertTrue(favs().contains("" + song.id));
		top().findViewById(R.id.returnbtn).performClick();
		Host.idle(300);

		// Mine > 喜欢: edit, select the song, delete, confirm
		main.getMainControl().setCurrentTab(3);
		Host.idle(300);
		View liked = null;
		for (Fragment fr : main.getSupportFragmentManager().findFragmentByTag("MineFragment").getChildFragmentManager().getFragments())
			if (fr instanceof MyMusicFragment && liked == null) // 喜欢 comes before 下载
				liked = fr.getView();
		ListView list = (ListView) liked.findViewById(R.id.waterfall_list);
		// The row is found by id because the song's position in the liked list is not fixed.
		int pos = rowOf(list, song.id);
		assertTrue(pos >= 0);
		int n = list.getCount();
		// The edit button comes first, so the item click that follows selects the row for
		// deletion.
		liked.findViewById(R.id.itemselbtn).performClick();
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, 0);
		liked.findViewById(R.id.delbtn).performClick();
		((AlertDialog) Host.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // 确定
		Host.idle(1000);
		assertEquals(-1, rowOf(list, song.id));
		assertEquals(n - 1, list.getCount());
		// The count label shows the new size in parentheses; for example, 5 rows before deletion
		// gives (4).
		assertEquals("(" + (n - 1) + ")", ((TextView) liked.findViewById(R.id.musicnum)).getText().toString());
		assertFalse(MusicLikeMgr.getInst().isMusicLiked(song));
		assertFalse(favs().contains("" + song.id));
	}

	/**
	 * Linear scan by id; -1 when the id is absent.
	 */
	private static int rowOf(ListView list, int id) {
		for (int i = 0; i < list.getCount(); i++)
			if (((MusicItem) list.getItemAtPosition(i)).id == id)
				return i;
		return -1;
	}

	/** The liked-song ids the stand-in keeps for 10001. */
	private static java.util.List<String> favs() {
		// A direct HTTP request for user 10001's favourite list; its result field is parsed as a
		// JSON list of ids.
		String ret = HttpSession.getString("http://api.example/appphp/getmusiclist.php?act=getmusicfavlist&md=&userid=10001");
		return JsonUtils.jsonToList(JsonUtils.jsonToMap(ret).get("result"));
	}
}
