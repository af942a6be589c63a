/*
 * Creates the wallpaper settings database: one table of name, value and an extra text column,
 * keyed by an autoincrement id. The name column is UNIQUE, so each setting has at most one row.
 */
package com.zenbedor.ui.wallpaper.settings;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zenbedor.ui.wallpaper.WallpaperConstants;

/**
 * The database behind WPSettingsProvider: one key-value table of wallpaper settings, one row
 * per setting name.
 */
public class DbOpenHelper extends SQLiteOpenHelper {

	public DbOpenHelper(Context context) {
		super(context, WallpaperConstants.DB_NAME, null, WallpaperConstants.DB_VERSION_1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS " + WallpaperConstants.Settings.TABLE_NAME + " ("
				+ WallpaperConstants.Settings.COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ WallpaperConstants.Settings.COLUMN_NAME + " TEXT UNIQUE, "
				+ WallpaperConstants.Settings.COLUMN_VALUE + " TEXT, "
				+ WallpaperConstants.Settings.COLUMN_EXT + " TEXT)");
	}

	/**
	 * Empty, so a higher database version keeps the existing table unchanged.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
