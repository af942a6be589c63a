/*
 * Drives the app under Robolectric the way the system and a user would for the music tests.
 * playFirstSong launches the main screen, finds the shown song list and taps a song. runServices
 * then hands every started service intent to one MusicService, and a second tap yields the intent
 * that builds the now-playing screen. The static service controller is shared between calls and
 * cleared by playFirstSong, so each test's first startService creates a fresh service.
 */
package com.zenbedor.ui.music;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.zenbedor.konking.Host;
import com.zenbedor.konking.MainActivity;
import com.zenbedor.base.bean.MusicItem;
import com.zenbedor.ui.music.service.AudioPlayer;
import com.zenbedor.ui.music.service.MusicControl;
import com.zenbedor.ui.music.service.MusicService;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import me.maxwin.view.XListView;

import static org.robolectric.Shadows.shadowOf;

/** The system's part for the music tests: runs the services the app starts, and the user's first taps. */
final class MusicJobs {
	/**
	 * Null until the first started intent arrives; later intents reuse it, so the service is
	 * created once and then only receives startCommand calls.
	 */
	private static ServiceController<MusicService> service;

	private MusicJobs() {
	}

	/** Delivers each startService the app made to the one MusicService, as the system would. */
	static void runServices(Activity any) {
		Intent si;
		while ((si = shadowOf(any.getApplication()).getNextStartedService()) != null) {
			if (service == null)
				service = Robolectric.buildService(MusicService.class, si).create();
			service.withIntent(si).startCommand(0, 1);
		}
		Host.idle(500);
	}

	static MusicService service() {
		return service.get();
	}

	/** The shown song list of the music tab (hot list first). */
	static XListView songList(View v) {
		if (v instanceof XListView && v.isShown() && ((XListView) v).getCount() > 2)
			return (XListView) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				XListView x = songList(((ViewGroup) v).getChildAt(i));
				if (x != null)
					return x;
			}
		return null;
	}

	/**
	 * Starts the app and taps the first song of the music tab that is not already playing (the app's
	 * singletons outlive a test), then taps it again, which opens the now-playing screen.
	 */
	static MusicPlayActivity playFirstSong() {
		Host.start();
		// Cleared so this test's first started intent creates a new service instead of reusing the
		// previous test's controller.
		service = null;
		MainActivity main = Host.launchMain();
		MusicControl.getInstance().closeTimeStop();
		MusicControl.getInstance().setPlayMode(AudioPlayer.PLAYMODE_CICLELIST);
		XListView list = songList(main.getWindow().getDecorView());
		// Polls up to 50 times at 200 ms, about ten seconds, until a list is shown and loaded.
		for (int i = 0; i < 50 && list == null; i++) {
			Host.idle(200);
			list = songList(main.getWindow().getDecorView());
		}
		int pos = 0;
		MusicItem cur = MusicControl.getInstance().getPlayMusic();
		// Skips rows that are not songs and the song the carried-over player already holds; e.g.
		// with a header at 0 and the playing song at 1, the tap goes to position 2.
		while (!(list.getItemAtPosition(pos) instanceof MusicItem) || (cur != null && ((MusicItem) list.getItemAtPosition(pos)).id == cur.id))
			pos++;
		list.performItemClick(list, pos, 0);
		runServices(main);
		Host.idle(1000);
		// Drains the activities started so far, so the intent read after the second tap is the one
		// that opens the now-playing screen.
		while (shadowOf(main).getNextStartedActivity() != null)
			;
		list.performItemClick(list, pos, 0);
		Intent open = shadowOf(main).getNextStartedActivity();
		MusicPlayActivity play = Robolectric.buildActivity(MusicPlayActivity.class, open).setup().get();
		Host.idle(1000);
		return play;
	}
}
