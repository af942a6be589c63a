/*
 * Read-only list of TV rooms. load queries "tvtable" for one listid and appends every row that
 * TvItem can parse, and save always succeeds without writing anything.
 */
package com.zenbedor.mod.list;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.zenbedor.base.bean.TvItem;
import com.zenbedor.base.log.LogMgr;
import com.zenbedor.base.utils.KwDebug;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Recently watched TV rooms, stored in "tvtable" under one listid. Nothing in the app edits the
 * list, so save has nothing to write.
 */
public class TvList implements Serializable {
	public static final String TAG = "TvList";

	private static final long serialVersionUID = 1L;
	protected ArrayList<TvItem> tvArray = new ArrayList<TvItem>();

	public boolean save() {
		return true;
	}

	boolean load(SQLiteDatabase db, int ListId) {
		Cursor cursor = null;
		try {
			// Rows are appended to tvArray as they are read, without clearing it first.
			cursor = db.query("tvtable", null, "listid = ?", new String[] { "" + ListId }, null, null, null);
			while (cursor != null && cursor.moveToNext()) {
				TvItem item = new TvItem();
				if (item.getInfoFromDatabase(cursor)) {
					tvArray.add(item);
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
			LogMgr.e(TAG, "loadTv:" + e.getMessage());
			KwDebug.classicAssert(false);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		// Returns true even when the query failed; the error is only logged.
		return true;
	}
}
