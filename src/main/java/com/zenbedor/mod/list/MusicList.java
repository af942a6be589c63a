/*
 * Holds an ordered list of music items and mirrors it into rows of the music table that are tagged
 * with the list id given to load. Edits through add, addall, remove, removeall and setModify
 * change the in-memory array at once and record the work still to be done. New items carry storage
 * ID 0, the row IDs of removed items go into a delete set, changed items go into a modify set, and
 * a dirty flag is raised. save then writes that work in one transaction on a worker thread,
 * holding the same lock the edit methods take. load must run first, or rows are written with list
 * id 0.
 */
package com.zenbedor.mod.list;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.zenbedor.base.bean.CloneUtils;
import com.zenbedor.base.bean.MusicItem;
import com.zenbedor.base.database.DatabaseCenter;
import com.zenbedor.base.log.LogMgr;
import com.zenbedor.base.utils.KwDebug;
import com.zenbedor.base.utils.KwThreadPool;
import com.zenbedor.base.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class MusicList implements Iterable<MusicItem>, Cloneable, Serializable {
	public static final String TAG = "MusicList";

	private static final long serialVersionUID = 1L;
	protected ArrayList<MusicItem> musicArray = new ArrayList<MusicItem>();
	private Lock lock = new ReentrantLock();
	/**
	 * This is the dirty flag: any edit that leaves work for save sets it, and only a committed
	 * save clears it.
	 */
	private boolean novelSaveFlag = false;
	/**
	 * It stays true from the moment a save task is scheduled until that task finishes, so repeated
	 * save calls do not queue a second task.
	 */
	private boolean saveRun;
	/**
	 * Holds the MusicItem.hashCodeEx values of loaded items; resetHashCodeEx prunes it.
	 */
	private Collection<Integer> hashCodeEx = new HashSet<Integer>();
	private Collection<MusicItem> modifyMusic = new HashSet<MusicItem>();
	/**
	 * Holds the row IDs of removed items whose rows still exist in the table.
	 */
	private Collection<Long> deleteMusic = new HashSet<Long>();
	private long DBId = 0;
	/**
	 * This is the list id from load, written into every item row that is inserted or updated.
	 */
	private int mListid;
	public int serverlistid;
	public int uid;
	public String uname;
	public String upic;
	public String title;
	public String cover;
	public String des;
	public int listnum;
	public int prefer;
	public int totalplay;
	public String source;
	public String localpath;

	public long getStorageID() {
		return DBId;
	}

	public void setStorageID(long newid) {
		DBId = newid;
	}

	public ArrayList<MusicItem> getMusicArr() {
		return musicArray;
	}

	@Override
	public Iterator<MusicItem> iterator() {
		return musicArray.iterator();
	}

	public int size() {
		return musicArray.size();
	}

	public boolean isEmpty() {
		return musicArray.isEmpty();
	}

	public MusicItem get(int index) {
		return musicArray.get(index);
	}

	public boolean contains(MusicItem m) {
		return musicArray.contains(m);
	}

	public int indexOf(MusicItem i) {
		return musicArray.indexOf(i);
	}

	/**
	 * Unlike indexOf, which relies on equals, this compares the id fields, so a different object
	 * for the same item is still found.
	 */
	public int indexOfEx(MusicItem i) {
		if (i == null) {
			KwDebug.classicAssert(false);
			return -1;
		}
		for (int j = 0; j < musicArray.size(); ++j) {
			if (musicArray.get(j).id == i.id)
				return j;
		}
		return -1;
	}

	public boolean add(MusicItem music) {
		if (music == null) {
			KwDebug.classicAssert(false);
			return false;
		}
		// An item that still carries a row ID is reset to 0, so the next save inserts it as a new
		// row for this list.
		if (music.getStorageID() != 0) {
			KwDebug.classicAssert(false);
			music.setStorageID(0);
		}
		lock.lock();
		try {
			musicArray.add(music);
			novelSaveFlag = true;
		} finally {
			lock.unlock();
		}
		return true;
	}

	public boolean addall(ArrayList<MusicItem> sarray) {
		lock.lock();
		try {
			removeall();
			// Old rows are deleted on save, so every new item is inserted as a new row.
			for (MusicItem item : sarray) {
				item.setStorageID(0);
			}
			musicArray.addAll(sarray);
			resetHashCodeEx();
			novelSaveFlag = true;
		} finally {
			lock.unlock();
		}
		return true;
	}

	public void setModify(MusicItem music) {
		lock.lock();
		try {
			// Only items in this list are queued, and each only once. An item with no row yet is
			// still updated, because saveMusic inserts it earlier in the same save.
			if (contains(music) && !modifyMusic.contains(music)) {
				modifyMusic.add(music);
				novelSaveFlag = true;
			}
		} finally {
			lock.unlock();
		}
	}

	public MusicItem remove(int index) {
		// An index out of range returns null instead of throwing.
		if (index < 0 || index >= size()) {
			KwDebug.classicAssert(false);
			return null;
		}

		MusicItem old;
		lock.lock();
		try {
			old = musicArray.get(index);
			// Only items with a stored row need a delete. Dropping the item from the modify set
			// keeps save from updating a row it has just deleted.
			if (old.getStorageID() > 0) {
				novelSaveFlag = true;
				deleteMusic.add(old.getStorageID());
				modifyMusic.remove(old);
			}
			musicArray.remove(index);
			// Clearing the row ID lets the returned item be added to a list again as a fresh
			// insert.
			old.setStorageID(0);
		} finally {
			lock.unlock();
		}
		return old;
	}

	public void removeall() {
		lock.lock();
		try {
			for (MusicItem item : musicArray) {
				if (item.getStorageID() > 0) {
					novelSaveFlag = true;
					deleteMusic.add(item.getStorageID());
					modifyMusic.remove(item);
				}
			}
			musicArray.clear();
			resetHashCodeEx();
		} finally {
			lock.unlock();
		}
	}

	// rebuild the hash set once it has grown well beyond the current list size
	private void resetHashCodeEx() {
		if (hashCodeEx.size() > 50) {
			// For example, with 60 recorded codes and 20 items, 60 / 2 = 30 > 20, so the set is
			// rebuilt with 20 codes. With 40 items it is kept, and a set of 50 or fewer codes is
			// never rebuilt.
			if ((hashCodeEx.size() / 2) > musicArray.size()) {
				hashCodeEx.clear();
				for (MusicItem item : musicArray) {
					hashCodeEx.add(item.hashCodeEx());
				}
			}
		}
	}

	/**
	 * load uses this for rows already in the table, so the item keeps its row ID and the dirty
	 * flag is not touched.
	 */
	public boolean addFromDatabase(MusicItem music) {
		if (music != null && music.getStorageID() > 0) {
			lock.lock();
			try {
				musicArray.add(music);
				hashCodeEx.add(music.hashCodeEx());
			} finally {
				lock.unlock();
			}
			return true;
		} else {
			KwDebug.classicAssert(false);
		}
		return false;
	}

	private boolean saveMusic(SQLiteDatabase db) {
		if (musicArray.size() == 0) {
			return true;
		}
		for (MusicItem iterator : musicArray) {
			if (iterator.getStorageID() == 0) {
				try {
					long ret = db.insert("music", null, iterator.getContentValues(mListid));
					// A failed insert stores -1 as the row ID. Since -1 is not 0, later saves do
					// not insert the item again, and since it is not positive, remove never queues
					// it for delete.
					if (ret == -1) {
						LogMgr.e(TAG, "saveMusic(error): insert 1");
					}
					iterator.setStorageID(ret);
				} catch (SQLException e) {
					e.printStackTrace();
					LogMgr.e(TAG, "saveMusic(error):" + e.getMessage());
				}
			}
		}
		return true;
	}

	private boolean deleteMusic(SQLiteDatabase db) {
		if (deleteMusic.size() == 0) {
			return true;
		}

		for (Long iterator : deleteMusic) {
			try {
				// Each queued row is deleted by its id; a count other than 1 is only logged.
				int ret = db.delete("music", "id = ?", new String[] { Long.toString(iterator) });
				if (ret != 1) {
					LogMgr.e(TAG, "deleteMusic(error):ret = " + ret);
				}
			} catch (SQLException e) {
				e.printStackTrace();
				LogMgr.e(TAG, "deleteMusic(error):" + e.getMessage());
			}
		}

		return true;
	}

	private boolean modifyMusic(SQLiteDatabase db) {
		if (modifyMusic.size() == 0) {
			return true;
		}

		for (MusicItem iterator : modifyMusic) {
			// Items without a row ID are only logged here.
			if (iterator.getStorageID() != 0) {
				try {
					long ret = db.update("music", iterator.getContentValues(mListid), "id = ?",
							new String[] { Long.toString(iterator.getStorageID()) });
					if (ret != 1) {
						LogMgr.e(TAG, "modifyMusic(error):" + ret);
					}
				} catch (SQLException e) {
					e.printStackTrace();
					LogMgr.e(TAG, "modifyMusic(error):" + e.getMessage());
				}
			} else {
				LogMgr.e(TAG, "modifyMusic(error):no id");
			}
		}
		return true;
	}

	public boolean save() {
		// A task that is already scheduled still picks up newer edits, because it reads the dirty
		// flag and the pending sets only once it holds the lock.
		if (saveRun) {
			return true;
		}

		if (!novelSaveFlag) {
			return true;
		}

		// writes pending deletes, inserts and updates in one transaction on a worker thread
		Runnable saveTask = new Runnable() {
			@Override
			public void run() {
				boolean saved = false;
				// Collects the items that had no row before this save. If the transaction rolls
				// back, the IDs saveMusic gave them are set back to 0, so the next save inserts
				// them again.
				ArrayList<MusicItem> unsaved = new ArrayList<MusicItem>();
				lock.lock();
				try {
					if (!novelSaveFlag) {
						// Returning here still runs the outer finally, which clears saveRun.
						return;
					}
					SQLiteDatabase db = DatabaseCenter.getInstance().getWritableDatabase();
					if (!db.isOpen()) {
						KwDebug.classicAssert(false);
						return;
					}
					DatabaseCenter.getInstance().lock("MusicList.save");
					db.beginTransaction();

					try {
						for (MusicItem item : musicArray) {
							if (item.getStorageID() == 0) {
								unsaved.add(item);
							}
						}
						// Deletes run before inserts and inserts before updates, so updates can
						// reach rows inserted in this same transaction.
						deleteMusic(db);
						saveMusic(db);
						modifyMusic(db);
						db.setTransactionSuccessful();
						saved = true;
					} catch (Exception e) {
						e.printStackTrace();
						LogMgr.e(TAG, "save(error):" + e.getMessage());
						KwDebug.classicAssert(false, e);
					} finally {
						try {
							db.endTransaction();
						} catch (Exception e) {
							// If endTransaction throws, the save counts as not committed, so the
							// pending sets are kept.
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
						deleteMusic.clear();
						modifyMusic.clear();
					} else {
						for (MusicItem item : unsaved) {
							item.setStorageID(0);
						}
					}
					lock.unlock();
				}
			}
		};
		// saveRun is set before the task goes to the pool, and the method returns true whether or
		// not anything gets written.
		saveRun = true;
		KwThreadPool.runThread(KwThreadPool.JobType.NORMAL, saveTask);
		return true;
	}

	boolean load(SQLiteDatabase db, int ListId) {
		Cursor cursor = null;
		try {
			String[] paras = { "" + ListId };
			mListid = ListId;
			cursor = db.query("music", null, "listid = ?", paras, null, null, null);
			// Rows are appended to whatever the array already holds, and rows for which
			// getInfoFromDatabase returns false are skipped.
			while (cursor != null && cursor.moveToNext()) {
				MusicItem item = new MusicItem();
				if (item.getInfoFromDatabase(cursor) == true) {
					addFromDatabase(item);
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
			LogMgr.e(TAG, "loadMusic:" + e.getMessage());
			KwDebug.classicAssert(false);
		} finally {
			if (cursor != null && cursor.isClosed() == false) {
				cursor.close();
			}
		}
		// Returns true even after a query error.
		return true;
	}

	/**
	 * Builds the values for a row that describes the list itself: the server list id goes into
	 * listid and the argument into typeid, with cover and title passed through getNotNullString.
	 */
	public ContentValues getContentValues(int listid) {
		ContentValues initialValues = new ContentValues();
		initialValues.put("listid", serverlistid);
		initialValues.put("typeid", listid);
		initialValues.put("thumb", StringUtils.getNotNullString(cover));
		initialValues.put("title", StringUtils.getNotNullString(title));
		initialValues.put("num", listnum);
		return initialValues;
	}

	/**
	 * Reads back the row id and the columns that getContentValues writes; it returns true even
	 * when a column read throws.
	 */
	public boolean getInfoFromDatabase(Cursor cursor) {
		try {
			DBId = cursor.getLong(cursor.getColumnIndex("id"));
			serverlistid = cursor.getInt(cursor.getColumnIndex("listid"));
			cover = StringUtils.getNotNullString(cursor.getString(cursor.getColumnIndex("thumb")));
			title = StringUtils.getNotNullString(cursor.getString(cursor.getColumnIndex("title")));
			listnum = cursor.getInt(cursor.getColumnIndex("num"));
		} catch (SQLException e) {
			e.printStackTrace();
			KwDebug.classicAssert(false);
		}
		return true;
	}

	@Override
	public MusicList clone() {
		// The copy gets row ID 0, so it is not tied to this list's stored row.
		MusicList musicList = CloneUtils.clone(this);
		musicList.DBId = 0;
		return musicList;
	}
}
