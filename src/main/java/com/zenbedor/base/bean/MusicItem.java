/*
 * One song as shown in lists and stored in local list tables. getContentValues and
 * getInfoFromDatabase use the same column names, so an item written for a list ID can be read
 * back, but only the fields written there survive the round trip. The storage ID is the database
 * row of that stored copy, and clone resets it so the copy can be inserted as a new row.
 */
package com.zenbedor.base.bean;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;

import com.zenbedor.base.utils.KwDebug;
import com.zenbedor.base.utils.StringUtils;

import java.util.ArrayList;

public class MusicItem extends FollowItem implements Cloneable {
	private static final long serialVersionUID = 1L;

	public int id;
	public String name; // 歌名
	public String artist; // 歌手
	public int duration; // 时长，秒
	public String thumb; // 封面
	public String url; // 音乐链接
	public String description;
	public String filepath; // 本地文件
	public String thumbpath; // 上传时的本地封面
	public long filesize;
	public String source;
	public String bitrate;
	public String format;
	public int uid; // 上传用户
	public String uname;
	public String upic;
	public int prefer; // 点赞数
	public int commentnum;
	public String pubtime;
	public boolean bnew;
	public int stat;
	public String osstoken;
	public String tag;
	public int width;
	public int height;
	public ArrayList<CommentInfo> arrcomment; // 热门评论

	/**
	 * Row key of this item in its list table; 0 means it has no row yet.
	 */
	private long DBId = 0; // 在数据库中的ID

	public MusicItem() {
		this.type = 3;
	}

	@Override
	public long getStorageID() {
		return DBId;
	}

	@Override
	public void setStorageID(long dbID) {
		DBId = dbID;
	}

	/**
	 * Items with the same song id count as the same item here, whatever their other fields or
	 * rows.
	 */
	@Override
	public int hashCodeEx() {
		return id;
	}

	/**
	 * A copy to put into another list: it has no row in the database yet.
	 */
	@Override
	public MusicItem clone() {
		// The serialized copy carries DBId along, so it is cleared here; feedad is transient and
		// is not copied.
		MusicItem item = CloneUtils.clone(this);
		item.DBId = 0;
		return item;
	}

	/**
	 * filepath, thumbpath, filesize, pubtime, the counters and the other unlisted fields are not
	 * written, so after getInfoFromDatabase they keep their defaults.
	 */
	public ContentValues getContentValues(int aListID) {
		ContentValues cv = new ContentValues();
		cv.put("listid", aListID);
		cv.put("musicid", id);
		cv.put("thumb", StringUtils.getNotNullString(thumb));
		cv.put("url", StringUtils.getNotNullString(url));
		cv.put("artist", StringUtils.getNotNullString(artist));
		cv.put("name", StringUtils.getNotNullString(name));
		cv.put("des", StringUtils.getNotNullString(description));
		cv.put("h", height);
		cv.put("w", width);
		cv.put("dur", duration);
		cv.put("uname", StringUtils.getNotNullString(uname));
		cv.put("upic", StringUtils.getNotNullString(upic));
		cv.put("uid", uid);
		return cv;
	}

	public boolean getInfoFromDatabase(Cursor cur) {
		try {
			// The id column is never put by getContentValues; it is read here as the storage ID,
			// separate from the song's musicid.
			DBId = cur.getLong(cur.getColumnIndex("id"));
			id = cur.getInt(cur.getColumnIndex("musicid"));
			thumb = StringUtils.getNotNullString(cur.getString(cur.getColumnIndex("thumb")));
			url = StringUtils.getNotNullString(cur.getString(cur.getColumnIndex("url")));
			artist = StringUtils.getNotNullString(cur.getString(cur.getColumnIndex("artist")));
			name = StringUtils.getNotNullString(cur.getString(cur.getColumnIndex("name")));
			description = StringUtils.getNotNullString(cur.getString(cur.getColumnIndex("des")));
			height = cur.getInt(cur.getColumnIndex("h"));
			width = cur.getInt(cur.getColumnIndex("w"));
			duration = cur.getInt(cur.getColumnIndex("dur"));
			uname = StringUtils.getNotNullString(cur.getString(cur.getColumnIndex("uname")));
			upic = StringUtils.getNotNullString(cur.getString(cur.getColumnIndex("upic")));
			uid = cur.getInt(cur.getColumnIndex("uid"));
		} catch (SQLException e) {
			e.printStackTrace();
			KwDebug.classicAssert(false);
			return false;
		}
		return true;
	}
}
