package com.zenbedor.ui.music;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenbedor.base.bean.MusicItem;
import com.zenbedor.konking.App;
import com.zenbedor.konking.Host;
import com.zenbedor.konking.R;
import com.zenbedor.ui.music.service.AudioPlayer;
import com.zenbedor.ui.music.service.MusicControl;
import com.zenbedor.ui.music.service.NotificationReceiver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Play: a tapped song plays through MusicService, the notification and the now-playing controls drive it. */
@RunWith(RobolectricTestRunner.class)
public class MusicPlayTest {
	/** Lets the workers waiting on the main thread (MessageManager.syncRun) finish before the looper is reset. */
	@After
	public void settle() {
		Host.idle(2000);
	}

	private static MusicControl mc() {
		return MusicControl.getInstance();
	}

	private static String notificationTitle() {
		NotificationManager nm = (NotificationManager) App.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getNotification(273);
		View v = n.contentView.apply(App.getInstance(), null);
		return ((TextView) v.findViewById(R.id.title)).getText().toString();
	}

	private static void notificationButton(String extra) {
		App.getInstance().sendBroadcast(new Intent(NotificationReceiver.ACTION_STATUS_BAR).putExtra(NotificationReceiver.EXTRA, extra));
		Host.idle(500);
	}

	@Test
	public void tappedSongPlaysAndNotificationDrivesIt() {
		MusicPlayActivity play = MusicJobs.playFirstSong();
		MusicItem first = mc().getPlayMusic();
		assertTrue(mc().isPlaying());
		assertEquals(first.name, notificationTitle());

		notificationButton(NotificationReceiver.EXTRA_NEXT);
		assertEquals(mc().getPlayList().get(mc().getPlayList().indexOf(first) + 1).id, mc().getPlayMusic().id);
		assertEquals(mc().getPlayMusic().name, notificationTitle());
		notificationButton(NotificationReceiver.EXTRA_PLAY);
		assertFalse(mc().isPlaying());
		notificationButton(NotificationReceiver.EXTRA_PLAY);
		assertTrue(mc().isPlaying());

		// a wired headset pulled out pauses
		App.getInstance().sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
		Host.idle(200);
		assertFalse(mc().isPlaying());

		play.findViewById(R.id.playbtn).performClick();
		Host.idle(300);
		assertTrue(mc().isPlaying());
		play.findViewById(R.id.prebtn).performClick();
		Host.idle(500);
		assertEquals(first.id, mc().getPlayMusic().id);
		int at = mc().getCurrentPosition();
		play.findViewById(R.id.forwardbtn).performClick();
		Host.idle(100);
		assertEquals(at + 15000, mc().getCurrentPosition());
		play.findViewById(R.id.backbtn).performClick();
		Host.idle(100);
		assertEquals(at, mc().getCurrentPosition());

		// the playlist dialog: remove a row, play a row
		play.findViewById(R.id.playlist).performClick();
		ListView rows = (ListView) Host.dialog().findViewById(R.id.waterfall_list);
		shadowOf(rows).populateItems();
		int before = mc().getPlayList().size();
		MusicItem third = mc().getPlayList().get(2);
		rows.getChildAt(1).findViewById(R.id.delete).performClick();
		assertEquals(before - 1, mc().getPlayList().size());
		assertEquals(third, mc().getPlayList().get(1));
		shadowOf(rows).performItemClick(1);
		MusicJobs.runServices(play);
		assertEquals(third.id, mc().getPlayMusic().id);
		assertTrue(mc().isPlaying());
	}

	@Test
	public void playModesSetNextAndPreviousOrder() {
		MusicPlayActivity play = MusicJobs.playFirstSong();
		ArrayList<MusicItem> list = mc().getPlayList();
		int n = list.size();
		// list loop: previous of the first is the last, next of the last is the first
		while (list.indexOf(mc().getPlayMusic()) != 0)
			mc().nextMusic();
		mc().preMusic();
		assertEquals(list.get(n - 1).id, mc().getPlayMusic().id);
		mc().nextMusic();
		assertEquals(list.get(0).id, mc().getPlayMusic().id);

		View mode = play.findViewById(R.id.playmode);
		mode.performClick();
		assertEquals(AudioPlayer.PLAYMODE_SINGLE, mc().getPlayMode());
		// single: a finished song starts again
		MusicItem cur = mc().getPlayMusic();
		ShadowLooper.idleMainLooper(121, TimeUnit.SECONDS);
		assertEquals(cur.id, mc().getPlayMusic().id);
		assertTrue(mc().isPlaying());

		mode.performClick();
		assertEquals(AudioPlayer.PLAYMODE_RAND, mc().getPlayMode());
		// random: every song comes once in n steps
		java.util.HashSet<Integer> seen = new java.util.HashSet<Integer>();
		for (int i = 0; i < n; i++) {
			seen.add(mc().getPlayMusic().id);
			mc().nextMusic();
		}
		assertEquals(n, seen.size());
		mode.performClick();
		assertEquals(AudioPlayer.PLAYMODE_CICLELIST, mc().getPlayMode());
		// list loop: a finished song is followed by the next one
		int at = list.indexOf(mc().getPlayMusic());
		ShadowLooper.idleMainLooper(121, TimeUnit.SECONDS);
		assertEquals(list.get((at + 1) % n).id, mc().getPlayMusic().id);
		at = list.indexOf(mc().getPlayMusic());
		mc().nextMusic();
		assertEquals(list.get((at + 1) % n).id, mc().getPlayMusic().id);
	}

	@Test
	public void sleepTimerPausesWhenDue() {
		MusicJobs.playFirstSong();
		mc().setTimeStop(120);
		assertEquals(2, mc().getStopTime());
		ShadowLooper.idleMainLooper(119, TimeUnit.SECONDS);
		assertTrue(mc().isPlaying());
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertFalse(mc().isPlaying());
		assertEquals(-1, mc().getStopTime());
	}
}
