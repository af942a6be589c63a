/*
 * Reads and writes boolean flags in one private SharedPreferences file named by PREFS_NAME.
 */
package com.zenbedor.base.config.basic;

import android.content.Context;
import android.content.SharedPreferences;

// 保存在SharedPreferences里的简单开关
public final class PrefsUtils {
	private static final String PREFS_NAME = "konking_prefs";

	private PrefsUtils() {
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static boolean loadPrefBoolean(Context context, String key, boolean def) {
		return prefs(context).getBoolean(key, def);
	}

	public static void savePrefBoolean(Context context, String key, boolean value) {
		// apply updates the in-memory value at once and writes to disk in the background, so a
		// read right after already sees the new value.
		prefs(context).edit().putBoolean(key, value).apply();
	}
}
