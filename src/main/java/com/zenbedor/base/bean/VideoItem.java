/*
 * Describes one video entry as a FollowItem with type 2 and moves a small subset of it to and from
 * a database row. getContentValues writes id, list id, thumb, url and localtag, and
 * getInfoFromDatabase reads them back together with the row's own id. The storage-ID accessors
 * expose that row id. No other field is persisted here.
 */
package com.zenbedor.base.bean;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;

import com.zenbedor.base.utils.KwDebug;
import com.zenbedor.base.utils.StringUtils;

public class VideoItem extends FollowItem {
	public int id;
	public int uid;
	public int commentnum;
	public String description;
	public String filepath;
	public int filesize;
	public String pubtime;
	public String tags; // 给程序用的匹配字符串
	public int tagid; // 保存管理员二级标签
	public int tagrank; // 保存管理员二级标签在一级中的顺序
	public String path;
	public String playid;
	public String name;// 用户名
	public int playcount;
	public String thumb;
	public int thumbw;
	public int thumbh;
	public int duration;
	public String url;
	public boolean localvideo; // 本地小视频
	public String localtag;// 本地小视频中的文字
	public int width; // 视频宽
	public int height; // 视频高
	public String uname;// 用户名
	public String upic;// 用户头像
	public int prefer; // 用户点赞数
	public MusicItem relatemusic;// 关联的音乐

	/**
	 * Row id from the "id" column; it stays 0 until it is loaded or set through setStorageID.
	 */
	private long DBId = 0; // 在数据库中的ID

	public VideoItem() {
		this.type = 2;
	}

	@Override
	public long getStorageID() {
		return DBId;
	}

	@Override
	public void setStorageID(long dbID) {
		DBId = dbID;
	}
	@Override
	public int hashCodeEx() {
		// Identity for hashCodeEx is the video id alone, so two items with equal ids match
		// whatever their other fields hold.
		return id;
	}

	public ContentValues getContentValues(int aListID) {
		ContentValues cv = new ContentValues();
		cv.put("animid", id);
		cv.put("listid", aListID);
		cv.put("thumb", StringUtils.getNotNullString(thumb));
		cv.put("url", StringUtils.getNotNullString(url));
		cv.put("localtag", StringUtils.getNotNullString(localtag));

		return cv;
	}

	public boolean getInfoFromDatabase(Cursor cur) {
		try {
			DBId = cur.getLong((cur.getColumnIndex("id")));
			id = cur.getInt((cur.getColumnIndex("animid")));
			thumb = StringUtils
					.getNotNullString(cur.getString(cur.getColumnIndex("thumb")));
			// Every "oldcdn" in the loaded text becomes "newcdn" in memory on each load, while the
			// stored row keeps the old text until it is written again.
			thumb = thumb.replace("oldcdn", "newcdn"); // 使用新的域名

			url = StringUtils
					.getNotNullString(cur.getString(cur.getColumnIndex("url")));
			url = url.replace("oldcdn", "newcdn"); // 使用新的域名

			localtag = StringUtils.getNotNullString(cur
					.getString(cur.getColumnIndex("localtag")));
		} catch (SQLException e) {
			// Fields read before the failing column keep their new values, and later ones keep
			// their earlier values.
			e.printStackTrace();
			KwDebug.classicAssert(false);
		}
		return true;
	}
}
