/*
 * Asks the launcher to pin a shortcut that reopens the given activity's class like a launcher
 * entry, and does nothing where pinning is unsupported.
 */
package com.zenbedor.base.utils;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.pm.ShortcutInfoCompat;
import android.support.v4.content.pm.ShortcutManagerCompat;
import android.support.v4.graphics.drawable.IconCompat;

// 桌面快捷方式
public final class ShortCutUtils {
	private ShortCutUtils() {
	}

	// 在桌面创建打开activity的快捷方式
	public static void createShortcut(Activity activity, String title, int iconRes) {
		if (!ShortcutManagerCompat.isRequestPinShortcutSupported(activity)) {
			return;
		}
		Intent launch = new Intent(activity, activity.getClass());
		// A shortcut intent needs an action; MAIN plus LAUNCHER makes it start the way the app
		// icon does.
		launch.setAction(Intent.ACTION_MAIN);
		launch.addCategory(Intent.CATEGORY_LAUNCHER);
		// The title doubles as the shortcut id, so a second request with the same title refers to
		// the same shortcut.
		ShortcutInfoCompat info = new ShortcutInfoCompat.Builder(activity, title)
				.setShortLabel(title)
				.setIcon(IconCompat.createWithResource(activity, iconRes))
				.setIntent(launch)
				.build();
		ShortcutManagerCompat.requestPinShortcut(activity, info, null);
	}
}
