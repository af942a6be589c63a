/*
 * Checks that MusicList, RadioList and AnimList round-trip through the app's SQLite database. Each
 * test loads a list under a listid, edits it, calls save() and then polls the table with waitRows
 * until the expected row count appears. Only then does it reload into a fresh list object and
 * compare. Each list uses its own listid, so the per-listid counts see only that list's rows.
 */
package com.zenbedor.mod.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenbedor.base.bean.MusicItem;
import com.zenbedor.base.bean.RadioItem;
import com.zenbedor.base.bean.VideoItem;
import com.zenbedor.base.database.DatabaseCenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/**
 * Lists are written to the app database by save() on a worker thread and read back by load().
 */
@RunWith(RobolectricTestRunner.class)
public class ListDatabaseTest {

	private static SQLiteDatabase db() {
		return DatabaseCenter.getInstance().getWritableDatabase();
	}

	/**
	 * Polls every 10 ms for up to 5 s until the table holds exactly rows rows for listid. On
	 * timeout the final assertEquals reports the last count seen, or -1 if the loop never ran.
	 */
	private static void waitRows(String table, int listid, int rows) throws InterruptedException {
		long end = System.currentTimeMillis() + 5000;
		int n = -1;
		while (System.currentTimeMillis() < end) {
			// listid goes in as a string bind argument, because the query API takes String[]
			// selection args.
			Cursor c = db().query(table, null, "listid = ?", new String[] { "" + listid }, null, null, null);
			n = c.getCount();
			c.close();
			if (n == rows) {
				return;
			}
			Thread.sleep(10);
		}
		assertEquals(rows, n);
	}

	/**
	 * Every field is derived from id (for example id 2 gives duration 102 and a url ending in
	 * 2.mp3), so values read back can be checked against the id alone.
	 */
	private static MusicItem song(int id, String name) {
		MusicItem m = new MusicItem();
		m.id = id;
		m.name = name;
		m.artist = "歌手" + id;
		m.duration = 100 + id;
		m.uid = 9;
		m.uname = "up";
		m.thumb = "http://img.example/" + id + ".jpg";
		m.url = "http://music.example/" + id + ".mp3";
		return m;
	}

	@Test
	public void musicAndRadioListsComeBackFromTheDatabase() throws Exception {
		MusicList liked = new MusicList();
		// load() comes before add and save on every list here; it gives the list the database and
		// the listid that its save writes under.
		liked.load(db(), 11);
		liked.add(song(1, "一"));
		liked.add(song(2, "二"));
		liked.save();
		waitRows("music", 11, 2);

		MusicList again = new MusicList();
		again.load(db(), 11);
		assertEquals(2, again.size());
		// The probe has the same id but an empty name, yet the stored name comes back, so
		// indexOfEx matches without using the name.
		MusicItem back = again.get(again.indexOfEx(song(2, "")));
		assertEquals("二", back.name);
		assertEquals("歌手2", back.artist);
		assertEquals(102, back.duration);
		assertEquals(9, back.uid);
		assertEquals("http://music.example/2.mp3", back.url);
		// A loaded item carries a positive storage id, while its clone has 0 (below). Because of
		// that, the copy added under listid 12 becomes a new row there.
		assertTrue(back.getStorageID() > 0);

		// a copy for another list is a new row there
		MusicItem copy = back.clone();
		assertNotSame(back, copy);
		assertEquals(0, copy.getStorageID());
		MusicList current = new MusicList();
		current.load(db(), 12);
		current.add(copy);
		current.save();
		waitRows("music", 12, 1);
		// Re-checking listid 11 shows that saving the copy neither moved nor duplicated the
		// original's rows.
		waitRows("music", 11, 2);

		RadioList radios = new RadioList();
		radios.load(db(), 1);
		RadioItem r = new RadioItem();
		r.id = 77;
		r.uid = 3;
		r.title = "电台";
		r.uname = "主播";
		radios.add(r);
		radios.save();
		waitRows("radiotable", 1, 1);
		RadioList radiosAgain = new RadioList();
		radiosAgain.load(db(), 1);
		assertEquals(1, radiosAgain.size());
		assertEquals(77, radiosAgain.get(0).id);
		assertEquals("电台", radiosAgain.get(0).title);
		assertEquals("主播", radiosAgain.get(0).uname);
	}

	@Test
	public void animListRemovesAndReplacesItsRows() throws Exception {
		AnimList anims = new AnimList();
		anims.load(db(), 5);
		for (int i = 1; i <= 3; i++) {
			VideoItem v = new VideoItem();
			v.id = i;
			v.thumb = "t" + i;
			v.url = "u" + i;
			anims.add(v);
		}
		anims.save();
		waitRows("anim", 5, 3);

		// Removing index 0 and saving must delete exactly one row, taking 3 down to 2.
		anims.remove(0);
		anims.save();
		waitRows("anim", 5, 2);
		AnimList again = new AnimList();
		again.load(db(), 5);
		assertEquals(2, again.size());

		ArrayList<VideoItem> fresh = new ArrayList<VideoItem>();
		VideoItem v = new VideoItem();
		v.id = 40;
		v.thumb = "t40";
		v.url = "u40";
		fresh.add(v);
		// addall replaces the loaded contents: after save only the single fresh item remains, so 2
		// rows become 1 and the reloaded item is id 40.
		again.addall(fresh);
		again.save();
		waitRows("anim", 5, 1);
		AnimList last = new AnimList();
		last.load(db(), 5);
		assertEquals(40, last.get(0).id);
		assertEquals("u40", last.get(0).url);
	}

	@Test
	public void radioListSavesNewItemsUnderItsOwnListId() throws Exception {
		RadioList radios = new RadioList();
		radios.load(db(), 2);
		RadioItem r = new RadioItem();
		r.id = 78;
		r.title = "电台二";
		radios.add(r);
		radios.save();
		waitRows("radiotable", 2, 1);
	}

	@Test
	public void listsRefilledWithTheirOwnItemsKeepThemAfterSave() throws Exception {
		MusicList songs = new MusicList();
		songs.load(db(), 13);
		songs.add(song(1, "一"));
		songs.add(song(2, "二"));
		songs.save();
		waitRows("music", 13, 2);
		ArrayList<MusicItem> reordered = new ArrayList<MusicItem>();
		reordered.add(songs.get(1));
		reordered.add(songs.get(0));
		reordered.add(song(3, "三"));
		songs.addall(reordered);
		songs.save();
		waitRows("music", 13, 3);

		AnimList anims = new AnimList();
		anims.load(db(), 6);
		for (int i = 1; i <= 2; i++) {
			VideoItem v = new VideoItem();
			v.id = i;
			anims.add(v);
		}
		anims.save();
		waitRows("anim", 6, 2);
		ArrayList<VideoItem> again = new ArrayList<VideoItem>();
		again.add(anims.get(1));
		again.add(anims.get(0));
		VideoItem v = new VideoItem();
		v.id = 3;
		again.add(v);
		anims.addall(again);
		anims.save();
		waitRows("anim", 6, 3);
	}
}
