/*
 * Keeps a static list of live activities so that all of them can be finished together when the app
 * exits.
 */
package com.zenbedor.konking;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Every open activity of the app, from onCreate to onDestroy (the Base*Activity classes add and
 * remove themselves), so that exitApp can close them all.
 */
public class ActivityCollector {
	/**
	 * Holds strong references until removeActivity is called for each activity.
	 */
	private static List<Activity> activities = new ArrayList<Activity>();

	public static void addActivity(Activity activity) {
		activities.add(activity);
	}

	public static void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	public static void exitApp() {
		// A copy, because a finishing activity may remove itself at once.
		List<Activity> all = new ArrayList<Activity>(activities);
		for (Activity activity : all) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		// Cleared afterwards, so activities whose onDestroy calls removeActivity later find
		// nothing left to remove.
		activities.clear();
	}
}
