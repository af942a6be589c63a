/*
 * Each test opens the player on the first song through MusicJobs.playFirstSong and often logs in a
 * test user through NowPlayingTest.login. It then taps one action and checks the toast, the dialog
 * shown, the activity started or the state held by MusicControl, MusicLikeMgr, DownMusicMgr and
 * BackendServer. Dialogs are reached through Host.dialog(). Host.idle() gives background work
 * posted back to the main thread time to finish before asserting. BackendServer's per-user coins
 * and VIP are set directly to put each user into the needed case.
 */
package com.zenbedor.ui.music;

import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.Context;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.media.RingtoneManager;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.VideoView;

import com.zenbedor.base.bean.MusicItem;
import com.zenbedor.base.bean.UserItem;
import com.zenbedor.base.database.DatabaseCenter;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.konking.App;
import com.zenbedor.konking.Host;
import com.zenbedor.konking.R;
import com.zenbedor.ui.music.service.MusicControl;
import com.zenbedor.ui.setting.PrivateMsgDetailActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The now-playing actions: danmu, like, coin gift, add to sheet, download, the more dialog, and the related videos. */
@RunWith(RobolectricTestRunner.class)
public class MusicActionsTest {
	/** Lets the workers waiting on the main thread (MessageManager.syncRun) finish before the looper is reset. */
	@After
	public void settle() {
		Host.idle(2000);
	}

	@Test
	public void danmuTurnedOnAndPosted() {
		MusicPlayActivity play = MusicJobs.playFirstSong();
		NowPlayingTest.login(10001);
		View edit = play.findViewById(R.id.danmuedit);
		// The danmu toggle's state is read first. When it is on, one tap turns it off and a second
		// turns it back on, so the edit field is visible either way.
		boolean on = edit.getVisibility() == View.VISIBLE;
		play.findViewById(R.id.danmubtn).performClick();
		assertEquals(on ? "弹幕已关闭" : "弹幕已打开", ShadowToast.getTextOfLatestToast());
		if (on)
			play.findViewById(R.id.danmubtn).performClick();
		assertEquals(View.VISIBLE, edit.getVisibility());
		edit.performClick();
		Dialog d = Host.dialog();
		((EditText) d.findViewById(R.id.danmtv)).setText("前方高能");
		// The playing position at sending is kept; later the clock is advanced just past it (at +
		// 100 ms) so that the posted danmu is due.
		int at = MusicControl.getInstance().getCurrentPosition();
		d.findViewById(R.id.senddmbtn).performClick();
		Host.idle(1000);
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
		assertFalse(d.isShowing());

		// opened again, the screen gets the song's danmu from the server from the playing time on;
		// back at the start, the posted one comes and is drawn moving to the left when its time comes
		MusicPlayActivity again = Robolectric.buildActivity(MusicPlayActivity.class).setup().get();
		Host.idle(1000);
		again.findViewById(R.id.backbtn).performClick();
		Host.idle(1000);
		View view = again.findViewById(R.id.danmuview);
		// Advancing the system clock past the posting time makes the danmu draw. Another 500 ms
		// must move it left, so x2 < x1; a NaN from either read fails the comparison.
		ShadowSystemClock.advanceBy(Duration.ofMillis(at + 100));
		float x1 = drawnAt(view, "前方高能");
		ShadowSystemClock.advanceBy(Duration.ofMillis(500));
		float x2 = drawnAt(view, "前方高能");
		assertTrue(x1 + " " + x2, x2 < x1);
	}

	/** Where the view draws text now (x), or NaN if it does not. */
	private static float drawnAt(View view, String text) {
		// One-element array so the anonymous Canvas can record the x of the matching drawText. It
		// stays NaN when the text is not drawn.
		final float[] x = {Float.NaN};
		// The bitmap matches the view, with the height kept at least 1 because createBitmap
		// rejects 0. Only drawText is overridden, to capture the position.
		view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String t, float tx, float ty, Paint paint) {
				if (t.equals(text))
					x[0] = tx;
			}
		});
		return x[0];
	}

	@Test
	public void likedSongIsKeptInTheLikeList() {
		MusicPlayActivity play = MusicJobs.playFirstSong();
		ModMgr.getUserMgr().logout();
		MusicItem song = MusicControl.getInstance().getPlayMusic();
		// Like state may carry over, so an already-liked song is unliked first; the next tap then
		// always likes it.
		if (MusicLikeMgr.getInst().isMusicLiked(song))
			play.findViewById(R.id.likebtn).performClick();
		play.findViewById(R.id.likebtn).performClick();
		Host.idle(500);
		assertTrue(MusicLikeMgr.getInst().isMusicLiked(song));
		// the lists are saved at exit: the like list a new start reads holds the song
		ModMgr.getListMgr().release();
		Host.idle(500);
		// One row with listid 1 and this song's id is the saved like.
		assertEquals(1, likedRows(song));
		play.findViewById(R.id.likebtn).performClick();
		Host.idle(500);
		assertFalse(MusicLikeMgr.getInst().isMusicLiked(song));
		ModMgr.getListMgr().release();
		Host.idle(500);
		// After unliking and releasing again, the row is gone.
		assertEquals(0, likedRows(song));
	}

	private static int likedRows(MusicItem song) {
		// Counts rows in the music table with listid 1 and this song's id.
		Cursor c = DatabaseCenter.getInstance().getReadableDatabase().query("music", null, "listid = ? and musicid = ?",
				new String[] {"1", "" + song.id}, null, null, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	@Test
	public void coinGiftNeedsCoinsThenReachesTheUploader() {
		MusicPlayActivity play = MusicJobs.playFirstSong();
		// With 0 coins the gift is refused and the coin screen opens; one gift costs 10, so 25
		// later becomes 15.
		BackendServer.get().setCoins(10002, 0);
		NowPlayingTest.login(10002);
		play.findViewById(R.id.coinbtn).performClick();
		assertEquals("一次投币为10个硬币，您的硬币不足", ShadowToast.getTextOfLatestToast());
		assertEquals("com.zenbedor.ui.user.CoinInfoActivity", shadowOf(play).getNextStartedActivity().getComponent().getClassName());

		BackendServer.get().setCoins(10002, 25);
		// Logging in again reloads the coin count from the server, 25 here.
		NowPlayingTest.login(10002);
		assertEquals(25, ModMgr.getUserMgr().getUserCoin());
		play.findViewById(R.id.coinbtn).performClick();
		Host.idle(1500);
		assertEquals(15, ModMgr.getUserMgr().getUserCoin());
		// the ranking dialog lists the giver
		play.findViewById(R.id.giftpanel).performClick();
		Host.idle(1000);
		ListView ranking = (ListView) Host.dialog().findViewById(R.id.waterfall_list);
		assertNotNull(NowPlayingTest.row(ranking, "阿澈"));
	}

	/**
	 * Opens the more dialog and returns it; each action needs a fresh one, so it is called again
	 * each time.
	 */
	static Dialog more(MusicPlayActivity play) {
		play.findViewById(R.id.morebtn1).performClick();
		return Host.dialog();
	}

	@Test
	public void moreDialogSharesReportsAndSetsSleepTimerAndSpeed() {
		MusicPlayActivity play = MusicJobs.playFirstSong();
		NowPlayingTest.login(10001);
		// share: the QQ app is not there
		more(play).findViewById(R.id.sharemusic).performClick();
		// Sharing shows a PopupWindow rather than a dialog, so it is taken from the application's
		// shadow.
		PopupWindow pop = shadowOf(App.getInstance()).getLatestPopupWindow();
		pop.getContentView().findViewById(R.id.qq).performClick();
		Host.idle(300);
		assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
		pop.dismiss();

		// report
		more(play).findViewById(R.id.reportmusic).performClick();
		AlertDialog report = (AlertDialog) Host.dialog();
		// Picks the first report reason before confirming.
		shadowOf(report).clickOnItem(0);
		report.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle(100);
		Host.idle(800);
		assertEquals("音频举报成功", ShadowToast.getTextOfLatestToast());

		// sleep timer: 15 minutes, then offered to cancel
		MusicControl.getInstance().closeTimeStop();
		more(play).findViewById(R.id.timestop).performClick();
		AlertDialog timer = (AlertDialog) Host.dialog();
		((EditText) timer.findViewById(R.id.editText1)).setText("15");
		timer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle(100);
		// 15 minutes are stored as 15; confirming the cancel offer resets the value to -1.
		assertEquals(15, MusicControl.getInstance().getStopTime());
		more(play).findViewById(R.id.timestop).performClick();
		((AlertDialog) Host.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle(100);
		assertEquals(-1, MusicControl.getInstance().getStopTime());

		// speed
		more(play).findViewById(R.id.speedmusic).performClick();
		// tv3 is the 1.25x choice, confirmed by both the speed and the toast.
		Host.dialog().findViewById(R.id.tv3).performClick();
		assertEquals(1.25f, MusicControl.getInstance().getSpeed(), 0.001f);
		assertEquals("倍速1.25X", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void songSentToAFollowedUserLandsInTheirChat() {
		MusicPlayActivity play = MusicJobs.playFirstSong();
		MusicItem song = MusicControl.getInstance().getPlayMusic();
		NowPlayingTest.login(10001);
		more(play).findViewById(R.id.sharemusic).performClick();
		Host.idle(1000);
		View pop = shadowOf(App.getInstance()).getLatestPopupWindow().getContentView();
		// Tapping the followed user's name in the share popup's list sends the song as a private
		// message.
		Host.clickText(pop.findViewById(R.id.recycler_view), "阿澈");
		Host.idle(1000);
		assertEquals("发送成功,在消息-私信中可查看", ShadowToast.getTextOfLatestToast());

		// the receiver finds it in the chat with the sender
		NowPlayingTest.login(10002);
		UserItem from = new UserItem();
		from.id = 10001;
		from.name = "小音";
		// The chat screen gets the other user as a Serializable inside a Bundle under "user", and
		// that Bundle is put into the intent under "user".
		Bundle b = new Bundle();
		b.putSerializable("user", from);
		PrivateMsgDetailActivity chat = Robolectric.buildActivity(PrivateMsgDetailActivity.class,
				new Intent(play, PrivateMsgDetailActivity.class).putExtra("user", b)).setup().get();
		Host.idle(1000);
		assertTrue(Host.visibleText(chat.findViewById(R.id.textlist)).contains(song.name));
	}

	private static void writeSettings(MusicPlayActivity play, int mode) {
		AppOpsManager ops = (AppOpsManager) play.getSystemService(Context.APP_OPS_SERVICE);
		// Sets the WRITE_SETTINGS app-op for this app's uid and package, which decides the
		// ringtone action's outcome below.
		shadowOf(ops).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, android.os.Process.myUid(), play.getPackageName(), mode);
	}

	@Test
	public void ringtoneSetOnceWritingSettingsIsAllowed() {
		MusicPlayActivity play = MusicJobs.playFirstSong();
		// the user has not allowed 修改系统设置 yet
		writeSettings(play, AppOpsManager.MODE_ERRORED);
		more(play).findViewById(R.id.ringtone).performClick();
		((AlertDialog) Host.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle(100);
		// Without the permission, the action only shows a toast and opens the system screen for
		// managing write settings.
		assertEquals("本功能需要打开应用“修改系统设置”权限", ShadowToast.getTextOfLatestToast());
		assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(play).getNextStartedActivity().getAction());

		writeSettings(play, AppOpsManager.MODE_ALLOWED);
		more(play).findViewById(R.id.ringtone).performClick();
		((AlertDialog) Host.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle(100);
		Host.idle(3000);
		// With the permission allowed, a default ringtone is set once the background work
		// finishes.
		assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(play, RingtoneManager.TYPE_RINGTONE));
	}

	@Test
	public void addedToOwnSheetAndDownloadGatedByRewardVideo() {
		MusicPlayActivity play = MusicJobs.playFirstSong();
		MusicItem song = MusicControl.getInstance().getPlayMusic();
		NowPlayingTest.login(10002);
		play.findViewById(R.id.addbtn1).performClick();
		ListView sheets = (ListView) Host.dialog().findViewById(R.id.waterfall_list);
		View row = NowPlayingTest.row(sheets, "古风雅集");
		// The shadow's performItemClick takes the row's index among the visible children, found
		// with indexOfChild.
		shadowOf(sheets).performItemClick(sheets.indexOfChild(row));
		Host.idle(1000);
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());

		// a guest without score: the download waits for a reward video, which never comes
		ModMgr.getUserMgr().logout();
		assertFalse(DownMusicMgr.getInst().isMusicDowned(song));
		play.findViewById(R.id.downbtn1).performClick();
		((AlertDialog) Host.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle(1500);
		// Still not downloaded after confirming, because the reward video never completes.
		assertFalse(DownMusicMgr.getInst().isMusicDowned(song));

		// a VIP downloads at once, into the download list
		BackendServer.get().setVip(10003, "2099-12-31");
		NowPlayingTest.login(10003);
		play.findViewById(R.id.downbtn1).performClick();
		// For a VIP the toast comes at once, while the file is only marked as downloaded after
		// idling.
		assertEquals("开始下载", ShadowToast.getTextOfLatestToast());
		Host.idle(2000);
		assertTrue(DownMusicMgr.getInst().isMusicDowned(song));
	}

	/** A tall screen, so the pager below the controls gets room for the video page. */
	@Test
	@Config(qualifiers = "h1000dp")
	public void relatedVideoOfThePlayingSongPlaysMuted() {
		MusicPlayActivity play = MusicJobs.playFirstSong();
		// 月光信笺 is picked in the play list: one video has it as background music
		play.findViewById(R.id.playlist).performClick();
		ListView songs = (ListView) Host.dialog().findViewById(R.id.waterfall_list);
		shadowOf(songs).performItemClick(songs.indexOfChild(NowPlayingTest.row(songs, "月光信笺")));
		MusicJobs.runServices(play);
		Host.idle(1000);
		Host.dialog().dismiss();
		// swiped to the video page: the video is listed and plays muted
		ViewPager pager = (ViewPager) play.findViewById(R.id.pager);
		// Index 2 of the pager is the video page.
		pager.setCurrentItem(2);
		Host.idle(1000);
		View page = ((MusicPageAdapter) pager.getAdapter()).musicvideofragment.getView();
		RecyclerView videos = (RecyclerView) page.findViewById(R.id.recycler);
		// Exactly one related video is shown, labelled 1/1.
		assertEquals(1, videos.getAdapter().getItemCount());
		assertEquals("1/1", ((TextView) page.findViewById(R.id.playtip)).getText().toString());
		VideoView video = (VideoView) videos.getChildAt(0).findViewById(R.id.player_view);
		// The video URI serves as the failure message.
		assertTrue(shadowOf(video).getVideoURIString(), shadowOf(video).getVideoURIString().contains("3001.mp4"));
		assertTrue(video.isPlaying());
		// Mute state is read from the drawable's resource id: mutetip while muted, muteuntip after
		// the tap.
		assertEquals(R.drawable.mutetip, shadowOf(((ImageView) page.findViewById(R.id.mutetip)).getDrawable()).getCreatedFromResId());
		assertTrue(MusicControl.getInstance().isPlaying());
		// the sound button unmutes it and pauses the song
		page.findViewById(R.id.muteshowbtn).performClick();
		Host.idle(500);
		assertEquals(R.drawable.muteuntip, shadowOf(((ImageView) page.findViewById(R.id.mutetip)).getDrawable()).getCreatedFromResId());
		// Unmuting pauses the song but leaves the video playing.
		assertFalse(MusicControl.getInstance().isPlaying());
		assertTrue(video.isPlaying());
	}
}
