/*
 * Exposes the single wp_settings table through a content provider so other processes can read and
 * write wallpaper settings. One URI, built from WallpaperConstants, maps to code 0; every
 * operation first matches the URI and acts on the table only for that code. Writes that change
 * rows notify observers of the URI.
 */
package com.zenbedor.ui.wallpaper.settings;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.zenbedor.ui.wallpaper.WallpaperConstants;

/**
 * WallPaper Provider
 * 1、用于存储当前应用壁纸的相关信息
 * 2、用于跨进程壁纸设置信息的存取
 */
public class WPSettingsProvider extends ContentProvider {
	private static final String TAG = "WPSettingsProvider";
	private SQLiteDatabase mDb;

	public static final int WP_SETTINGS_CODE = 0;

	private Context mContext;

	/**
	 * Any URI other than the settings URI yields NO_MATCH, so query, getType and insert return
	 * null and delete and update return 0.
	 */
	private static UriMatcher matcher

	= new UriMatcher(UriMatcher.NO_MATCH);

	static {
		matcher.addURI(WallpaperConstants.AUTOHORITY,
				WallpaperConstants.PATH_WP_SETTINGS, WP_SETTINGS_CODE);
	}

	@Override
	public boolean onCreate() {
		mContext = getContext();
		// Opens one writable database at creation and keeps it for every later call.
		mDb = new DbOpenHelper(mContext).getWritableDatabase();
		return false;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		int code = getUriCode(uri);
		if (code == WP_SETTINGS_CODE) {
			// Selection, arguments, projection and sort order are passed straight to SQLite.
			Cursor cursor = mDb.query(
					WallpaperConstants.Settings.TABLE_NAME, projection,
					selection, selectionArgs, null, null, sortOrder, null);
			return cursor;
		}
		return null;
	}

	@Override
	public String getType(Uri uri) {
		int code = getUriCode(uri);
		if (code == WP_SETTINGS_CODE) {
			return "type/key-value";
		}
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		int code = getUriCode(uri);
		if (code == WP_SETTINGS_CODE) {
			long id = -1;
			// Insert errors are swallowed, leaving id at -1, so a failed insert returns null
			// without notifying.
			try {
				id = mDb.insert(WallpaperConstants.Settings.TABLE_NAME,
						null, values);
			} catch (Exception e) {
			}
			if (id != -1 && mContext != null) {
				ContentResolver cr = mContext.getContentResolver();
				cr.notifyChange(uri, null);
				// Returns the table URI given, not a URI of the new row.
				return uri;
			}
		}
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int code = getUriCode(uri);
		int rows = 0;
		if (code == WP_SETTINGS_CODE) {
			rows = mDb.delete(WallpaperConstants.Settings.TABLE_NAME,
					selection, selectionArgs);
			// Observers are notified only when at least one row was removed.
			if (rows > 0 && mContext != null) {
				ContentResolver cr = mContext.getContentResolver();
				cr.notifyChange(uri, null);
			}
		}
		return rows;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		int code = getUriCode(uri);
		int rows = 0;
		if (code == WP_SETTINGS_CODE) {
			rows = mDb.update(WallpaperConstants.Settings.TABLE_NAME, values,
					selection, selectionArgs);
			// As with delete, notification happens only when a row actually changed.
			if (rows > 0 && mContext != null) {
				ContentResolver cr = mContext.getContentResolver();
				cr.notifyChange(uri, null);
			}
		}
		return rows;
	}

	private int getUriCode(Uri uri) {
		return matcher.match(uri);
	}

}
