package com.zenbedor.ui.music;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Parcel;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zenbedor.base.bean.MusicItem;
import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.konking.MainActivity;
import com.zenbedor.mod.list.ListMgrImpl;
import com.zenbedor.mod.list.MusicList;
import com.zenbedor.konking.App;
import com.zenbedor.konking.Host;
import com.zenbedor.konking.R;
import com.zenbedor.ui.music.service.AudioPlayer;
import com.zenbedor.ui.music.service.DramaAdControl;
import com.zenbedor.ui.music.service.MusicControl;
import com.zenbedor.ui.music.service.NotificationReceiver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import me.maxwin.view.XListView;

import java.util.concurrent.TimeUnit;
import java.util.ArrayList;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Play: a tapped song plays through MusicService, the notification and the now-playing controls drive it. */
@RunWith(RobolectricTestRunner.class)
public class MusicPlayTest {
	/** Lets the workers waiting on the main thread (MessageManager.syncRun) finish before the looper is reset. */
	@After
	public void settle() {
		Host.idle(2000);
		if (ModMgr.getUserMgr().isLogin())
			ModMgr.getUserMgr().logout();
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
		// the seek bar dragged to its middle goes to the middle of the song
		SeekBar bar = (SeekBar) play.findViewById(R.id.playseek);
		bar.setProgress(bar.getMax() / 2);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		Host.idle(100);
		assertEquals(mc().getDuration() / 2, mc().getCurrentPosition());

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
		// a song paused part-way does not hand its position to the next one
		ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
		mc().Pause();
		mc().nextMusic();
		Host.idle(300);
		assertTrue(mc().isPlaying());
		assertTrue(mc().getCurrentPosition() < 10000);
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

	/** The player singleton as a new process has it (the app's singletons outlive a test, their timers do not). */
	private static void newPlayer() throws Exception {
		java.lang.reflect.Field g = AudioPlayer.class.getDeclaredField("g_instance");
		g.setAccessible(true);
		g.set(null, null);
	}

	/**
	 * The next start as a new process sees it: exit saves the lists (ModMgr.releaseAll), the process ends with
	 * the player; the new one reads the current list back from the database, the system creates MusicService,
	 * and the main screen (MainController) restores the last song.
	 */
	private static MainActivity nextStart() throws Exception {
		ModMgr.getListMgr().release();
		Host.idle(800);
		AudioPlayer.getInstance().release();
		newPlayer();
		ListMgrImpl.currentmusicList = new MusicList();
		new ListMgrImpl().init();
		Robolectric.buildService(com.zenbedor.ui.music.service.MusicService.class).create();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		for (int i = 0; i < 100 && main.getMainControl() == null; i++)
			Host.idle(100);
		Host.idle(500);
		return main;
	}

	@Test
	public void lastSongAndPositionComeBackAtNextStart() throws Exception {
		Host.start();
		newPlayer();
		// the device reports a track's own length (the seed's dur)
		ShadowMediaPlayer.setMediaInfoProvider(s -> new ShadowMediaPlayer.MediaInfo(mc().getPlayMusic().duration * 1000, 0));
		MainActivity main = Host.launchMain();
		XListView list = (XListView) main.getSupportFragmentManager().findFragmentByTag("MusicTabFragment").getView().findViewById(R.id.waterfall_list);
		SheetsTest.tapRow(list, "加载更多");
		SheetsTest.tapRow(list, "加载更多");
		int pos = 0;
		while (!(list.getItemAtPosition(pos) instanceof MusicItem) || ((MusicItem) list.getItemAtPosition(pos)).id != 1018)
			pos++;
		list.performItemClick(list, pos, 0);
		MusicJobs.runServices(main);
		ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS); // the position is saved every 5 s of play
		int saved = ConfMgr.getIntValue("appconfig", "curplaypos", 0);
		assertTrue(saved >= 4000);
		MusicItem last = mc().getPlayMusic();
		ArrayList<MusicItem> before = new ArrayList<MusicItem>(mc().getPlayList());

		// a 21-min track comes back at its song, list and position, paused; play goes on from there
		main = nextStart();
		assertNotSame(last, mc().getPlayMusic());
		assertEquals(1018, mc().getPlayMusic().id);
		assertEquals(before.size(), mc().getPlayList().size());
		assertEquals(before.indexOf(last), mc().getPlayList().indexOf(mc().getPlayMusic()));
		assertFalse(mc().isPlaying());
		assertEquals(saved, mc().getCurrentPosition());
		main.findViewById(R.id.musicplaypanel).performClick();
		Host.idle(500);
		SheetsTest.top().findViewById(R.id.playbtn).performClick();
		Host.idle(300);
		assertTrue(mc().isPlaying());
		assertTrue(mc().getCurrentPosition() >= saved);

		// past 90% it comes back at the start
		mc().seek(1200000);
		Host.idle(300);
		nextStart();
		assertEquals(1018, mc().getPlayMusic().id);
		assertEquals(0, mc().getCurrentPosition());
	}

	@Test
	public void focusLossAndHeadphonesDisconnectPause() {
		MusicJobs.playFirstSong();
		AudioManager am = (AudioManager) App.getInstance().getSystemService(Context.AUDIO_SERVICE);
		AudioManager.OnAudioFocusChangeListener focus = shadowOf(am).getLastAudioFocusRequest().listener;
		// a call takes the focus for a while: paused, and playing again once it is back
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
		assertFalse(mc().isPlaying());
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		Host.idle(300);
		assertTrue(mc().isPlaying());
		// a pause of the user's own stays
		mc().Pause();
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		Host.idle(300);
		assertFalse(mc().isPlaying());

		// Bluetooth headphones disconnect
		mc().Resume();
		Host.idle(300);
		assertTrue(mc().isPlaying());
		BluetoothDevice phones = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
		Parcel p = Parcel.obtain();
		p.writeInt(BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES);
		p.setDataPosition(0);
		shadowOf(phones).setBluetoothClass(BluetoothClass.CREATOR.createFromParcel(p));
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setProfileConnectionState(BluetoothProfile.HEADSET, BluetoothProfile.STATE_DISCONNECTED);
		App.getInstance().sendBroadcast(new Intent(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, phones));
		Host.idle(200);
		assertFalse(mc().isPlaying());
	}

	@Test
	public void adQuotaUsedUpOffersCoinsOnTheShownScreenAndThePaymentAnswersThatPrompt() {
		MusicPlayActivity play = MusicJobs.playFirstSong();
		BackendServer.get().setCoins(10001, 50);
		ModMgr.getUserMgr().onSuccess(2, 10001, "小音", ""); // logged in as PhLoginActivity does
		Host.idle(800);
		ArrayList<String> finished = new ArrayList<String>();
		// an earlier ad prompt, cancelled; then, with no free ad left today, the one now, paid with coins
		DramaAdControl.getInstance().showDramaADTip(b -> finished.add("earlier " + b));
		Host.clickText(Host.dialog().getWindow().getDecorView(), "取消");
		ConfMgr.setIntValue("appconfig", "maxshowdramaad", -1, false);
		DramaAdControl.getInstance().showDramaADTip(b -> finished.add("now " + b));
		Dialog charge = Host.dialog();
		assertSame(play, ((ContextWrapper) charge.getContext()).getBaseContext());
		assertTrue(Host.visibleText(charge.getWindow().getDecorView()).contains("您的今日广告份额已用完"));
		Host.clickText(charge.getWindow().getDecorView(), "硬币-20");
		Host.idle(1000);
		assertEquals("[now true]", finished.toString());
		assertEquals(30, ModMgr.getUserMgr().getUserCoin());
	}
}
