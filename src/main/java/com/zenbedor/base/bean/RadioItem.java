/*
 * One radio station row with host, title and its song list; it stores and restores only its header
 * fields in a list table, in the same scheme as MusicItem.
 */
package com.zenbedor.base.bean;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;

import com.zenbedor.base.utils.KwDebug;
import com.zenbedor.base.utils.StringUtils;

import java.util.ArrayList;

public class RadioItem extends CommonItem {
	private static final long serialVersionUID = 1L;

	public int id;
	public int uid; // 主播
	public String uname;
	public String upic;
	public String title;
	public String des;
	public String thumb;
	public String bkimg; // 背景图
	public int rank;
	public boolean bonline; // 正在直播
	public int status; // 播放状态
	public int offset; // 当前播放到的歌曲
	public ArrayList<MusicItem> musiclist = new ArrayList<MusicItem>(); // 电台的歌曲

	/**
	 * Row key in the list table, read back from the id column by getInfoFromDatabase.
	 */
	private long DBId = 0; // 在数据库中的ID

	public long getStorageID() {
		return DBId;
	}

	public void setStorageID(long dbID) {
		DBId = dbID;
	}

	/**
	 * Stations with the same id count as the same; this is not an override, since CommonItem
	 * declares no hashCodeEx.
	 */
	public int hashCodeEx() {
		return id;
	}

	/**
	 * Only header fields are written: musiclist, bkimg, rank, bonline, status and offset are lost
	 * on a round trip.
	 */
	public ContentValues getContentValues(int aListID) {
		ContentValues cv = new ContentValues();
		cv.put("listid", aListID);
		cv.put("rid", id);
		cv.put("uid", uid);
		cv.put("upic", StringUtils.getNotNullString(upic));
		cv.put("uname", StringUtils.getNotNullString(uname));
		cv.put("title", StringUtils.getNotNullString(title));
		cv.put("des", StringUtils.getNotNullString(des));
		cv.put("thumb", StringUtils.getNotNullString(thumb));
		return cv;
	}

	public boolean getInfoFromDatabase(Cursor cur) {
		try {
			DBId = cur.getLong(cur.getColumnIndex("id"));
			id = cur.getInt(cur.getColumnIndex("rid"));
			uid = cur.getInt(cur.getColumnIndex("uid"));
			upic = StringUtils.getNotNullString(cur.getString(cur.getColumnIndex("upic")));
			uname = StringUtils.getNotNullString(cur.getString(cur.getColumnIndex("uname")));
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
