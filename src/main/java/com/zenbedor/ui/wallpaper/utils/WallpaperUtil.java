/*
 * Static helpers read and write wallpaper settings as name-value rows through the content resolver
 * on WP_SETTINGS_URI, and open the system screens for the live wallpaper. Reads return the
 * caller's default on a null context, a missing row, a null value or any query error. Writes
 * update the row by name and insert one when none matched. The remaining helpers check whether a
 * given service of this app is the current wallpaper and open its preview.
 */
package com.zenbedor.ui.wallpaper.utils;

import android.app.Activity;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.ui.wallpaper.WallpaperConstants;

/**
 * The live wallpaper's settings (video path "wp_data", "wp_mute" …) kept through
 * WPSettingsProvider, and the system screens that apply the wallpaper.
 */
public class WallpaperUtil {
	/** Request code of the preview; PlayAnimActivity asks about sound when it comes back OK. */
	public static final int REQUEST_PREVIEW = 101;

	/**
	 * An update by name is tried first and an insert runs only when no row changed, so repeated
	 * writes keep a single row per name.
	 */
	public static void updateWallpaperSetting(Context context, String key, String value) {
		if (context == null) return;
		ContentResolver cr = context.getContentResolver();
		ContentValues values = new ContentValues();
		values.put(WallpaperConstants.Settings.COLUMN_NAME, key);
		values.put(WallpaperConstants.Settings.COLUMN_VALUE, value);
		int rows = cr.update(WallpaperConstants.WP_SETTINGS_URI, values,
				WallpaperConstants.Settings.COLUMN_NAME + " = ?", new String[] { key });
		if (rows <= 0) {
			cr.insert(WallpaperConstants.WP_SETTINGS_URI, values);
		}
	}

	public static String getWallpaperSetting(Context context, String key, String def) {
		if (context == null) return def;
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(WallpaperConstants.WP_SETTINGS_URI,
					new String[] { WallpaperConstants.Settings.COLUMN_VALUE },
					WallpaperConstants.Settings.COLUMN_NAME + " = ?", new String[] { key }, null);
			if (cursor != null && cursor.moveToFirst()) {
				String value = cursor.getString(0);
				// A stored null counts as missing and yields the default.
				return value == null ? def : value;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) cursor.close();
		}
		return def;
	}

	/** Muted unless the user turned the sound on. */
	public static boolean isWallpaperMute(Context context) {
		// Any value other than the false constant means muted, and so does a missing setting,
		// whose default is the true constant.
		return !WallpaperConstants.BOOL_FALSE.equals(
				getWallpaperSetting(context, WallpaperConstants.Settings.WP_MUTE, WallpaperConstants.BOOL_TRUE));
	}

	/** True when the given service of this app is the live wallpaper in use. */
	public static boolean isWallpaperServiceRunning(Context context, String className) {
		if (context == null) return false;
		try {
			WallpaperInfo info = WallpaperManager.getInstance(context).getWallpaperInfo();
			// Package and service class must both match, so another app's wallpaper with the same
			// class name isn't taken for this one.
			return info != null && context.getPackageName().equals(info.getPackageName())
					&& className.equals(info.getServiceName());
		} catch (LinkageError e) {
			// a system without the wallpaper service: ours is not the wallpaper
			return false;
		}
	}

	/**
	 * Opens the system preview of the live wallpaper (the chooser where the preview is missing).
	 * From an activity it starts for result REQUEST_PREVIEW.
	 */
	public static void startWallpaperPreview(Context context, String pkg, String className) {
		Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
		intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(pkg, className));
		// Falls back to the general chooser when no activity handles the direct change action.
		if (intent.resolveActivity(context.getPackageManager()) == null) {
			intent = new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
		}
		try {
			// Only an activity can get the result back; any other context needs
			// FLAG_ACTIVITY_NEW_TASK to start an activity.
			if (context instanceof Activity) {
				((Activity) context).startActivityForResult(intent, REQUEST_PREVIEW);
			} else {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		} catch (Exception e) {
			BaseToast.show("您的手机不支持动态壁纸");
		}
	}
}
