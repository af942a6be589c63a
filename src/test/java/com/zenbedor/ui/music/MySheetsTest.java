/*
 * Tests the user's own song sheets: creating them from the Mine tab and from the add-to-sheet
 * dialog, adding the playing song, renaming and re-covering a sheet, and deleting a song or a
 * whole sheet. The static helpers here are reused by other tests; they work on whatever screen
 * SheetsTest.top() returns and on Host.dialog(). Results are checked against MusicListMgr, the
 * server response read through HttpSession, and the latest toast.
 */
package com.zenbedor.ui.music;

import static com.zenbedor.ui.music.SheetsTest.tapRow;
import static com.zenbedor.ui.music.SheetsTest.text;
import static com.zenbedor.ui.music.SheetsTest.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.yalantis.ucrop.UCropActivity;
import com.zenbedor.base.http.HttpSession;
import com.zenbedor.konking.Host;
import com.zenbedor.konking.MainActivity;
import com.zenbedor.konking.R;
import com.zenbedor.mod.list.MusicList;
import com.zenbedor.ui.lib.FragmentControl;
import com.zenbedor.ui.mine.MyMusicListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class MySheetsTest {

	/** The add-to-sheet dialog of the playing row, and a tap on one of its rows. */
	static void storeTo(int position) {
		top().findViewById(R.id.storeview).performClick();
		Host.idle(300);
		ListView lists = (ListView) Host.dialog().findViewById(R.id.waterfall_list);
		// A negative position counts from the end; e.g. -1 with five rows taps row 4, the dialog's
		// last row, which creates a new sheet.
		lists.performItemClick(null, position < 0 ? lists.getCount() + position : position, 0);
		Host.idle(800);
	}

	/** Answers the picker the app started with a picture, then crops it in the crop screen. */
	static void pickAndCrop(MainActivity main) throws Exception {
		// Writes a real 40×30 PNG so the cropper has a decodable image to load.
		File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pick.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Intent pick = shadowOf(main).getNextStartedActivity();
		// Expects the previous step to have started a picker; answering it with the file's URI
		// makes the app start the crop screen.
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		Intent crop = shadowOf(main).getNextStartedActivity();
		UCropActivity cropper = Robolectric.buildActivity(UCropActivity.class, crop).setup().get();
		SheetsTest.text(cropper.getWindow().getDecorView(), "确定").performClick();
		// Hands the cropper's own result code and intent back to the main activity, as the system
		// would on finishing the crop.
		shadowOf(main).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
		Host.idle(300);
	}

	/** Mine > 歌单. */
	static View mineSheets(MainActivity main) {
		// Tab 3 is where MineFragment lives; the sheets page is the MyMusicListFragment among its
		// child fragments, and null is returned if none is attached.
		main.getMainControl().setCurrentTab(3);
		Host.idle(500);
		for (Fragment f : main.getSupportFragmentManager().findFragmentByTag("MineFragment").getChildFragmentManager().getFragments())
			if (f instanceof MyMusicListFragment)
				return f.getView();
		return null;
	}

	/** Taps 新建歌单 in Mine > 歌单 and confirms the title. */
	static void createFromMine(View mine, String title) {
		tapRow(mine, "新建歌单");
		((EditText) Host.dialog().findViewById(R.id.editText)).setText(title);
		((android.app.AlertDialog) Host.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle(800);
	}

	@Test
	public void createAndDeleteSheetInMine() {
		MainActivity main = SheetsTest.start(10001);
		View mine = mineSheets(main);
		String mySheets = "http://api.example/fuciyuanphp/getmusiclist.php?act=getusermusiclistlib&pagenum=1&userid=10001";
		int n = MusicListMgr.getInst().getMusicList().size();
		// An empty title creates nothing, so the sheet count stays at n.
		createFromMine(mine, "");
		assertEquals(n, MusicListMgr.getInst().getMusicList().size());
		createFromMine(mine, "晨跑");
		assertTrue(HttpSession.getString(mySheets).contains("晨跑"));

		// its row's delete button, confirmed, removes it from the stand-in and the page
		View row = text(mine, "晨跑");
		// Walks up from the text's view to the first ancestor that holds a delete button, which is
		// the sheet's row.
		while (row.findViewById(R.id.delete) == null)
			row = (View) row.getParent();
		row.findViewById(R.id.delete).performClick();
		Host.idle(300);
		((android.app.AlertDialog) Host.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle(800);
		assertNull(text(mine, "晨跑"));
		assertFalse(HttpSession.getString(mySheets).contains("晨跑"));
	}

	@Test
	public void createAddEditAndDeleteMySheet() throws Exception {
		MainActivity main = SheetsTest.start(10001);
		SheetsTest.open(504);
		tapRow(top(), "『雨后钢琴』纯钢琴");

		// create a sheet from the add-to-sheet dialog's last row, then add the playing song to it
		storeTo(-1);
		((EditText) Host.dialog().findViewById(R.id.editText)).setText("睡前");
		((android.app.AlertDialog) Host.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle(800);
		int n = MusicListMgr.getInst().getMusicList().size();
		// The new sheet is appended, so it is at index n - 1.
		assertEquals("睡前", MusicListMgr.getInst().getMusicList().get(n - 1).title);
		// Dialog row n is used for the sheet at index n - 1.
		storeTo(n);
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());

		// Mine > 歌单 lists it; its page shows the song and edits name and cover
		top().findViewById(R.id.returnbtn).performClick();
		tapRow(mineSheets(main), "睡前");
		assertNotNull(text(top(), "『雨后钢琴』纯钢琴"));
		top().findViewById(R.id.tv_Right).performClick();
		Host.idle(300);
		View edit = top();
		((EditText) edit.findViewById(R.id.editText)).setText("睡前听");
		edit.findViewById(R.id.changecover).performClick();
		Host.idle(300);
		Dialog choose = Host.dialog();
		((android.app.AlertDialog) choose).getListView().performItemClick(null, 1, 0);
		Host.idle(300);
		pickAndCrop(main);
		edit.findViewById(R.id.tv_Right).performClick();
		// 2.5 seconds leave time for the cover upload and the edit request before the toast is
		// read.
		Host.idle(2500);
		assertEquals("编辑成功", ShadowToast.getTextOfLatestToast());
		MusicList mineList = MusicListMgr.getInst().getMusicList().get(n - 1);
		assertEquals("睡前听", mineList.title);
		assertTrue(mineList.cover, mineList.cover.endsWith(".jpg"));

		// the sheet's page again: delete the song from it
		View detail = top();
		detail.findViewById(R.id.delete).performClick();
		Host.idle(300);
		((android.app.AlertDialog) Host.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle(800);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		// mineList is the object the manager holds, so its song array is seen empty after the
		// delete.
		assertEquals(0, mineList.getMusicArr().size());
	}
}
