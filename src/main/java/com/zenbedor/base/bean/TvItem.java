/*
 * Data holder for a tv row that can fill itself from a database cursor.
 */
package com.zenbedor.base.bean;

import android.database.Cursor;
import android.database.SQLException;

import com.zenbedor.base.utils.KwDebug;
import com.zenbedor.base.utils.StringUtils;

public class TvItem {
	public int id;
	public int uid;
	public String uname;
	public String upic;
	public String title;
	public String des;
	public String thumb;
	public int rank;

	/**
	 * Reads only tvid, title, des and thumb; uid, uname, upic and rank keep their values, and
	 * after an SQLException the fields read so far stay set.
	 */
	public boolean getInfoFromDatabase(Cursor cur) {
		try {
			id = cur.getInt(cur.getColumnIndex("tvid"));
			title = StringUtils.getNotNullString(cur.getString(cur.getColumnIndex("title")));
			des = StringUtils.getNotNullString(cur.getString(cur.getColumnIndex("des")));
			thumb = StringUtils.getNotNullString(cur.getString(cur.getColumnIndex("thumb")));
		} catch (SQLException e) {
			e.printStackTrace();
			KwDebug.classicAssert(false);
			return false;
		}
		return true;
	}
}
