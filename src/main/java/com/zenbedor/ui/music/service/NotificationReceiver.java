/*
 * Handles taps on the playback notification's buttons, which Notifier sends as broadcasts, and
 * turns each into an AudioPlayer call or an app exit.
 */
package com.zenbedor.ui.music.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zenbedor.base.log.LogMgr;
import com.zenbedor.konking.ActivityCollector;
import com.zenbedor.konking.App;

public class NotificationReceiver extends BroadcastReceiver {
	public static final String ACTION_STATUS_BAR =
			"com.zenbedor.ui.music.service.NOTIFICATION_ACTIONS";

	//发送的EXTRA KEY
	public static final String EXTRA = "extra";
	/**
	 * These are the values for EXTRA; Notifier puts one of them on each button's broadcast.
	 */
	public static final String EXTRA_PLAY = "kon_play_pause";
	public static final String EXTRA_PRE = "kon_play_pre";
	public static final String EXTRA_NEXT = "kon_play_next";
	public static final String EXTRA_CLOSE = "kon_close";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent == null) {
			return;
		}
		String action = intent.getAction();

		// The code requires only a non-empty action and never compares it with ACTION_STATUS_BAR;
		// it dispatches on the EXTRA string. A missing or unknown extra does nothing.
		if (TextUtils.isEmpty(action)) {
			return;
		}
		String extra = intent.getStringExtra(EXTRA);
		if (EXTRA_PLAY.equals(extra)) {
			LogMgr.writeserverlog("NotificationReceiver PlayOrResume");
			AudioPlayer.getInstance().PlayOrResume();
		} else if (EXTRA_NEXT.equals(extra)) {
			AudioPlayer.getInstance().nextMusic();

		} else if (EXTRA_PRE.equals(extra)) {
			AudioPlayer.getInstance().preMusic();
		} else if (EXTRA_CLOSE.equals(extra)) {
			App.exitApp();
			ActivityCollector.exitApp();
		}
	}
}
