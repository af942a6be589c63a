/*
 * Lazily created singleton that sends a view intent for the market details page of the running
 * package.
 */
package com.zenbedor.umengkit;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.zenbedor.base.uilib.BaseToast;

/**
 * Opens the app's page in the phone's app market so the user can rate it.
 */
public class ClaimStoreStars {
	private static ClaimStoreStars g_instance;

	public static ClaimStoreStars getInstance() {
		if (g_instance == null) {
			g_instance = new ClaimStoreStars();
		}
		return g_instance;
	}

	public void open_market(Activity act) {
		if (act == null) {
			return;
		}
		// The package name comes from the activity, so no id is written into the code.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + act.getPackageName()));
		try {
			act.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// No installed app handles market links, so the user gets a toast instead of a crash.
			BaseToast.show("没有找到应用市场");
		}
	}
}
