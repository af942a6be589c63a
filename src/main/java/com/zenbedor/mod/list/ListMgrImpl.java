/*
 * Keeps one shared instance of each kind of user list, loads them all from the database in init,
 * and writes their pending changes back on a timer and in release. The lists are static fields, so
 * every caller of the getters, and every instance of this class, works on the same objects. init
 * must run before the getters return filled lists. Once loading ends, list observers get a
 * loadComplete call through the message manager.
 */
package com.zenbedor.mod.list;

import android.database.sqlite.SQLiteDatabase;

import com.zenbedor.base.database.DatabaseCenter;
import com.zenbedor.base.log.LogMgr;
import com.zenbedor.base.utils.KwDebug;
import com.zenbedor.base.utils.KwTimer;
import com.zenbedor.core.messagemgr.MessageID;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.observers.IListObserver;

public class ListMgrImpl implements IListMgr {

	private static final String Tag = "ListMgrImpl";

	/**
	 * These are the row keys passed to each list's load; the three music lists use 1, 2 and 3, so
	 * their rows in the shared music table stay apart.
	 */
	private static final int LikeAnimListID = 1;
	private static final int LikeMusicListID = 1;
	private static final int FavAnimListID = 2;
	private static final int DownMusicListID = 2;
	private static final int CurrentMusicListID = 3;
	private static final int LikeSheetID = 1;
	private static final int HistorySheetID = 2;
	private static final int RecentTvID = 1;
	private static final int LikeRadioID = 1;

	public static AnimList animList = new AnimList();
	public static MusicList musicList = new MusicList();
	public static MusicList downmusicList = new MusicList();
	public static MusicList currentmusicList = new MusicList();
	public static SheetList sheetList = new SheetList();
	public static SheetList historysheetList = new SheetList();
	public static TvList tvList = new TvList();
	public static RadioList radioList = new RadioList();

	private KwTimer saveTimer;

	@Override
	public void init() {
		loadData();

		// periodically flush pending list changes to the database
		saveTimer = new KwTimer(new KwTimer.Listener() {

			@Override
			public void onTimer(KwTimer timer) {
				save();
			}
		});
		saveTimer.start(5000);
	}

	@Override
	public void release() {
		save();
	}

	protected void loadData() {
		SQLiteDatabase db = DatabaseCenter.getInstance().getReadableDatabase();
		// Without an open database no list is loaded and no loadComplete notification is sent.
		if (db == null || db.isOpen() == false) {
			LogMgr.e(Tag, "load:db open error");
			KwDebug.classicAssert(false);
		} else {
			// The database center lock is held across all eight loads and is released in finally,
			// even when one load throws.
			DatabaseCenter.getInstance().lock("Listcomic.load");
			try {
				animList.load(db, LikeAnimListID);
				musicList.load(db, LikeMusicListID);
				downmusicList.load(db, DownMusicListID);
				currentmusicList.load(db, CurrentMusicListID);
				sheetList.load(db, LikeSheetID);
				historysheetList.load(db, HistorySheetID);
				tvList.load(db, RecentTvID);
				radioList.load(db, LikeRadioID);
			} catch (Exception e) {
				e.printStackTrace();
				KwDebug.classicAssert(false, e);
			} finally {
				DatabaseCenter.getInstance().unLock();
			}

			// Observers are notified after the lock is released, even when a load threw, so they
			// may see lists that are only partly filled.
			MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_LIST, new MessageManager.Caller<IListObserver>() {
				@Override
				public void call() {
					ob.IListObserver_loadComplete();
				}
			});
		}
	}

	/**
	 * Each list decides for itself whether it has anything to write. The music lists return at
	 * once and write on a worker thread, so this method, and release with it, can return before
	 * their rows are stored.
	 */
	public void save() {
		animList.save();
		musicList.save();
		downmusicList.save();
		currentmusicList.save();
		sheetList.save();
		tvList.save();
		radioList.save();
		historysheetList.save();
	}

	@Override
	public AnimList getAnimList() {
		return animList;
	}

	@Override
	public MusicList getMusicList() {
		return musicList;
	}

	@Override
	public MusicList getDownMusicList() {
		return downmusicList;
	}

	@Override
	public MusicList getCurrentMusicList() {
		return currentmusicList;
	}

	@Override
	public SheetList getSheetList() {
		return sheetList;
	}

	@Override
	public TvList getTvList() {
		return tvList;
	}

	@Override
	public RadioList getRadioList() {
		return radioList;
	}

	@Override
	public SheetList getHistorySheetList() {
		return historysheetList;
	}

}
