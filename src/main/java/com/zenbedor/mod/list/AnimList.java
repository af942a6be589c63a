/*
 * Keeps liked videos in memory and mirrors edits to the database lazily. add and addall mark items
 * with storage ID 0 as pending inserts, remove and removeall queue the row IDs of stored items in
 * deleteAnim, and novelSaveFlag records that something is pending. save hands one task to a worker
 * thread, which under the same lock writes the deletes and then the inserts in one transaction,
 * and resets the pending state only when the transaction commits. load fills the list from rows
 * already stored for a list ID and records that ID for later inserts.
 */
package com.zenbedor.mod.list;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.zenbedor.base.bean.VideoItem;
import com.zenbedor.base.database.DatabaseCenter;
import com.zenbedor.base.log.LogMgr;
import com.zenbedor.base.utils.KwDebug;
import com.zenbedor.base.utils.KwThreadPool;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * In-memory list of liked VideoItem rows stored in the "anim" table under mListid, saved the same
 * way as MusicList.
 */
public class AnimList implements Iterable<VideoItem>, Serializable {
	public static final String TAG = "AnimList";

	private static final long serialVersionUID = 1L;
	protected ArrayList<VideoItem> animArray = new ArrayList<VideoItem>();
	/**
	 * Guards animArray, deleteAnim and novelSaveFlag between edits and the save task; iterator,
	 * size and get read without taking it.
	 */
	private Lock lock = new ReentrantLock();
	private boolean novelSaveFlag = false;
	/**
	 * True from the moment a save task is queued until that task finishes, so at most one task is
	 * queued at a time.
	 */
	private boolean saveRun;
	/**
	 * Row IDs of stored items removed since the last committed save. Being a set, a row queued
	 * twice is deleted once.
	 */
	private Collection<Long> deleteAnim = new HashSet<Long>();
	/**
	 * The listid written into every inserted row; load sets it.
	 */
	private int mListid;

	@Override
	public Iterator<VideoItem> iterator() {
		return animArray.iterator();
	}

	public int size() {
		return animArray.size();
	}


	public VideoItem get(int index) {
		return animArray.get(index);
	}



	/**
	 * Matches on the item's id field rather than equals, so a different instance of the same video
	 * is found.
	 */
	public int indexOfEx(VideoItem i) {
		if (i == null) {
			KwDebug.classicAssert(false);
			return -1;
		}
		for (int j = 0; j < animArray.size(); ++j) {
			if (animArray.get(j).id == i.id)
				return j;
		}
		return -1;
	}

	public boolean add(VideoItem anim) {
		if (anim == null) {
			KwDebug.classicAssert(false);
			return false;
		}
		// A new item must not carry a row ID, or saveAnim would skip inserting it.
		if (anim.getStorageID() != 0) {
			KwDebug.classicAssert(false);
			anim.setStorageID(0);
		}
		lock.lock();
		try {
			animArray.add(anim);
			novelSaveFlag = true;
		} finally {
			lock.unlock();
		}
		return true;
	}

	public boolean addall(ArrayList<VideoItem> array) {
		lock.lock();
		try {
			// Replaces the contents. Stored rows of the old items are queued for deletion, and the
			// new items are inserted on the next save.
			removeall();
			for (VideoItem item : array) {
				// IDs are cleared so every new item is inserted as a new row, even if it came from
				// another stored list.
				item.setStorageID(0);
			}
			animArray.addAll(array);
			novelSaveFlag = true;
		} finally {
			lock.unlock();
		}
		return true;
	}


	public VideoItem remove(int index) {
		if (index < 0 || index >= size()) {
			KwDebug.classicAssert(false);
			return null;
		}

		VideoItem old;
		lock.lock();
		try {
			old = animArray.get(index);
			// Only persisted items need a delete. An unsaved item is simply dropped.
			if (old.getStorageID() > 0) {
				novelSaveFlag = true;
				deleteAnim.add(old.getStorageID());
			}
			animArray.remove(index);
			// Clearing the row ID lets the same item be added again and inserted as a new row.
			old.setStorageID(0);
		} finally {
			lock.unlock();
		}
		return old;
	}

	public void removeall() {
		lock.lock();
		try {
			for (VideoItem item : animArray) {
				if (item.getStorageID() > 0) {
					novelSaveFlag = true;
					deleteAnim.add(item.getStorageID());
				}
			}
			animArray.clear();
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Rows read from the database already have IDs, so they are not marked for saving.
	 */
	public boolean addFromDatabase(VideoItem anim) {
		// An item with ID 0 would be inserted again as a duplicate row on the next save, so it is
		// refused here.
		if (anim != null && anim.getStorageID() > 0) {
			lock.lock();
			try {
				animArray.add(anim);
			} finally {
				lock.unlock();
			}
			return true;
		} else {
			KwDebug.classicAssert(false);
		}
		return false;
	}

	private boolean saveAnim(SQLiteDatabase db) {
		if (animArray.size() == 0) {
			return true;
		}
		for (VideoItem iterator : animArray) {
			// Only items without a row ID are inserted.
			if (iterator.getStorageID() == 0) {
				try {
					long ret = db.insert("anim", null, iterator.getContentValues(mListid));
					if (ret == -1) {
						LogMgr.e(TAG, "saveAnim(error): insert 1");
					}
					// The new row ID is written back before the commit; if the transaction then
					// fails, the save task resets these IDs to 0.
					iterator.setStorageID(ret);
				} catch (SQLException e) {
					e.printStackTrace();
					LogMgr.e(TAG, "saveAnim(error):" + e.getMessage());
				}
			}
		}
		return true;
	}

	private boolean deleteAnim(SQLiteDatabase db) {
		if (deleteAnim.size() == 0) {
			return true;
		}

		for (Long iterator : deleteAnim) {
			try {
				// Each row is deleted by its own id; a count other than 1 is only logged, and the
				// loop goes on.
				int ret = db.delete("anim", "id = ?", new String[] { Long.toString(iterator) });
				if (ret != 1) {
					LogMgr.e(TAG, "deleteAnim(error):ret = " + ret);
				}
			} catch (SQLException e) {
				e.printStackTrace();
				LogMgr.e(TAG, "deleteAnim(error):" + e.getMessage());
			}
		}

		return true;
	}


	public boolean save() {
		// A save already queued will pick up later edits, because the task checks the flag again
		// under the lock.
		if (saveRun) {
			return true;
		}

		// Nothing has changed since the last commit, so no task is queued.
		if (!novelSaveFlag) {
			return true;
		}

		// writes pending deletes and inserts in one transaction on a worker thread
		Runnable saveTask = new Runnable() {
			@Override
			public void run() {
				boolean saved = false;
				// Items that were still unsaved at the start of this run, remembered so their IDs
				// can be reset to 0 if the commit fails.
				ArrayList<VideoItem> unsaved = new ArrayList<VideoItem>();
				lock.lock();
				try {
					if (!novelSaveFlag) {
						return;
					}
					SQLiteDatabase db = DatabaseCenter.getInstance().getWritableDatabase();
					if (!db.isOpen()) {
						KwDebug.classicAssert(false);
						return;
					}
					// The database-wide lock is held across the transaction and released in the
					// inner finally, even when a write throws.
					DatabaseCenter.getInstance().lock("AnimList.save");
					db.beginTransaction();

					try {
						// Deletes run first, then inserts of new items, in one transaction.
						for (VideoItem item : animArray) {
							// Collected before saveAnim assigns row IDs, because afterwards new
							// items can no longer be told apart from stored ones.
							if (item.getStorageID() == 0) {
								unsaved.add(item);
							}
						}
						deleteAnim(db);
						saveAnim(db);
						db.setTransactionSuccessful();
						saved = true;
					} catch (Exception e) {
						e.printStackTrace();
						LogMgr.e(TAG, "save(error):" + e.getMessage());
						KwDebug.classicAssert(false, e);
					} finally {
						try {
							// A failed endTransaction counts as not committed, so the pending
							// state is kept for the next save.
							db.endTransaction();
						} catch (Exception e) {
							saved = false;
						}
						DatabaseCenter.getInstance().unLock();
					}
				} finally {
					// Pending sets and flags are reset under the same lock that add and remove
					// use, so no edit can land between the write and the reset. They are kept
					// for the next save if the transaction did not commit.
					saveRun = false;
					if (saved) {
						novelSaveFlag = false;
						deleteAnim.clear();
					} else {
						for (VideoItem item : unsaved) {
							item.setStorageID(0);
						}
					}
					lock.unlock();
				}
			}
		};
		// Set before the task is queued, so a second save call in the meantime returns at once.
		saveRun = true;
		KwThreadPool.runThread(KwThreadPool.JobType.NORMAL, saveTask);
		return true;
	}

	boolean load(SQLiteDatabase db, int ListId) {
		Cursor cursor = null;
		try {
			String[] paras = { "" + ListId };
			// Stored before querying so later inserts go to this same list ID.
			mListid = ListId;
			// Only rows with this listid are read; rows that getInfoFromDatabase rejects are
			// skipped.
			cursor = db.query("anim", null, "listid = ?", paras, null, null, null);
			while (cursor != null && cursor.moveToNext()) {
				VideoItem item = new VideoItem();
				if (item.getInfoFromDatabase(cursor) == true) {
					addFromDatabase(item);
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
			LogMgr.e(TAG, "loadAnim:" + e.getMessage());
			KwDebug.classicAssert(false);
		} finally {
			if (cursor != null && cursor.isClosed() == false) {
				cursor.close();
			}
		}
		// Always returns true; a query error is only logged and keeps whatever rows were read
		// before it.
		return true;
	}
}
