/*
 * Robolectric tests of the listen-together radio: opening a room from the radio grid, chat,
 * following, check-in, the sleep timer, invites, creating and running one's own radio, the follow
 * list's cap and a failed cover upload. library boots the app and finds the grid, openRoom and
 * room build PlayRadioActivity from the recorded start intent, runServices feeds recorded
 * startService intents to one MusicService kept in a field, and pass advances both the main looper
 * clock and the host. tearDown logs out and cancels the sleep timer, since those singletons
 * outlive each test.
 */
package com.zenbedor.ui.radio;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenbedor.base.bean.MusicItem;
import com.zenbedor.base.bean.RadioItem;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.konking.App;
import com.zenbedor.konking.Host;
import com.zenbedor.konking.MainActivity;
import com.zenbedor.konking.R;
import com.zenbedor.ui.music.MusicLikeMgr;
import com.zenbedor.ui.music.service.AudioPlayer;
import com.zenbedor.ui.music.service.MusicControl;
import com.zenbedor.ui.music.service.MusicService;
import com.zenbedor.ui.radio.service.RadioRestoreMgr;
import com.zenbedor.ui.tv.chat.ChatMessageInfo;

import org.junit.After;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import com.yalantis.ucrop.UCrop;
import com.zenbedor.ui.lib.FragmentControl;
import com.zenbedor.ui.radio.up.ChangeNameActivity;
import com.zenbedor.ui.radio.up.ChooseMusicActivity;
import com.zenbedor.ui.radio.up.UploadRadioFragment;
import com.zenbedor.ui.radio.up.UploadRadioMgr;
import com.zenbedor.ui.video.upload.UploadDelegate;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;
import me.maxwin.view.XListView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Runs in name order: the first test opens a room with nothing else played before (the player's seek lands once prepared). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@RunWith(RobolectricTestRunner.class)
public class RadioJobsTest {
	private MainActivity main;
	/**
	 * Built on the first recorded start and reused for later ones in the same test, so every
	 * command reaches one service instance.
	 */
	private ServiceController<MusicService> service;

	@After
	public void tearDown() {
		if (ModMgr.getUserMgr().isLogin())
			ModMgr.getUserMgr().logout();
		MusicControl.getInstance().closeTimeStop();
	}

	/** Starts the app (logged in as uid when uid > 0) and opens the 一起听 tab of the music page. */
	private XListView library(int uid, String name) {
		Host.start();
		main = Host.launchMain();
		if (uid > 0)
			ModMgr.getUserMgr().onSuccess(2, uid, name, "");
		// The tab is clicked by its label, and the grid is then found by its content rather than
		// by id.
		Host.clickText(main.getWindow().getDecorView(), "一起听");
		Host.idle(1500);
		XListView list = radioList(main.getWindow().getDecorView());
		assertNotNull("the radio grid is shown", list);
		return list;
	}

	private static XListView radioList(View v) {
		// Only a shown XListView holding at least one RadioItem counts, which skips other lists of
		// the same class in hidden tabs.
		if (v instanceof XListView && v.isShown()) {
			for (int i = 0; i < ((XListView) v).getCount(); i++)
				if (((XListView) v).getItemAtPosition(i) instanceof RadioItem)
					return (XListView) v;
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				XListView x = radioList(((ViewGroup) v).getChildAt(i));
				if (x != null)
					return x;
			}
		return null;
	}

	/** Taps the radio titled title in the grid and opens the room it starts. */
	private PlayRadioActivity openRoom(XListView list, String title) {
		for (int i = 0; i < list.getCount(); i++) {
			Object o = list.getItemAtPosition(i);
			// The title must match exactly; the first matching row wins.
			if (o instanceof RadioItem && title.equals(((RadioItem) o).title)) {
				list.performItemClick(list, i, 0);
				return room(main);
			}
		}
		// Reaching here means the loaded grid has no radio with that title.
		throw new AssertionError("no radio " + title);
	}

	private PlayRadioActivity room(Activity from) {
		Intent open = shadowOf(from).getNextStartedActivity();
		assertEquals(PlayRadioActivity.class.getName(), open.getComponent().getClassName());
		// visible() attaches the window, so isShown checks in find succeed for the room's views.
		PlayRadioActivity room = Robolectric.buildActivity(PlayRadioActivity.class, open).setup().visible().get();
		// Opening a room starts the music service, and nothing plays until those intents are
		// delivered.
		runServices(room);
		pass(1500);
		return room;
	}

	/** Delivers the app's startService calls to the MusicService, as the system would. */
	private void runServices(Activity any) {
		Intent si;
		while ((si = shadowOf(any.getApplication()).getNextStartedService()) != null) {
			if (service == null)
				service = Robolectric.buildService(MusicService.class, si).create();
			service.withIntent(si).startCommand(0, 1);
		}
		Host.idle(500);
	}

	/** Lets about ms pass for the app's timers and delayed work (main looper clock) and its worker threads. */
	private static void pass(long ms) {
		// Moves in 50 ms slices, e.g. pass(1500) runs 30 rounds, each giving workers 20 ms of host
		// time and then moving the looper clock 50 ms, so callbacks posted by workers run in the
		// next slice.
		for (long t = 0; t < ms; t += 50) {
			Host.idle(20);
			shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
		}
		// A last idle drains work posted during the final slice.
		Host.idle(100);
	}

	/** Taps the view with id in the row that shows text. */
	private static void tapInRow(View root, String text, int id) {
		View v = find(root, text);
		assertNotNull("shown: " + text, v);
		// Climbs to the first ancestor whose subtree holds a view with id, so the button tapped is
		// the one in the label's own row.
		while (((View) v.getParent()).findViewById(id) == null)
			v = (View) v.getParent();
		((View) v.getParent()).findViewById(id).performClick();
	}

	private static View find(View v, String text) {
		// Hidden views and their children are skipped; unlike SheetsTest.text, matching is by
		// substring, so a title with more text around it is still found.
		if (!v.isShown())
			return null;
		if (v instanceof TextView && ((TextView) v).getText().toString().contains(text))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null)
					return f;
			}
		return null;
	}

	private static ChatMessageInfo chatLine(PlayRadioActivity room, String content) {
		ListView chat = room.findViewById(R.id.message_list);
		// Searches the chat adapter's data rather than its views, so lines scrolled out of sight
		// still count.
		for (int i = 0; i < chat.getAdapter().getCount(); i++) {
			Object o = chat.getAdapter().getItem(i);
			if (o instanceof ChatMessageInfo && content.equals(((ChatMessageInfo) o).strcontent))
				return (ChatMessageInfo) o;
		}
		return null;
	}

	@Test
	public void aLibraryOpensRoomPlayingInStepWithServer() {
		XListView list = library(0, null);
		assertTrue(Host.visibleText(list).contains("古风小馆"));
		// The backend's position for radio 702 is set before the room opens, so the join reads it.
		BackendServer.get().setRadioPosition(702, 1, 30);
		PlayRadioActivity room = openRoom(list, "古风小馆");
		assertEquals("古风小馆", ((TextView) room.findViewById(R.id.radioname)).getText().toString());
		MusicItem playing = MusicControl.getInstance().getPlayMusic();
		assertTrue(MusicControl.getInstance().isRadio());
		// radio 702 plays 1004, 1010, 1023: the server is 30 s into its second track
		assertEquals(1010, playing.id);
		// At least, because host time passes while the room opens and plays.
		assertTrue(MusicControl.getInstance().getCurrentPosition() >= 30000);
		// Index 1 holding 1023 shows the player's list starts at the current track rather than at
		// 1004.
		assertEquals(1023, AudioPlayer.getInstance().getPlayList().get(1).id);
		room.findViewById(R.id.likebtn).performClick();
		assertTrue(MusicLikeMgr.getInst().isMusicLiked(playing));
	}

	@Test
	public void chatSendsShowsListsUsersAndKeepsHistory() {
		XListView list = library(10003, "绵绵");
		PlayRadioActivity room = openRoom(list, "晚安电台");
		ListView users = room.findViewById(R.id.userlist);
		// Only the test user is in the room, so the user list has a single row.
		assertEquals(1, users.getAdapter().getCount());
		EditText bar = room.findViewById(R.id.commentbar);
		bar.setText("大家晚上好");
		// Sending goes through the keyboard's send action, not a button.
		bar.onEditorAction(EditorInfo.IME_ACTION_SEND);
		pass(1500);
		ChatMessageInfo line = chatLine(room, "大家晚上好");
		assertNotNull("the room echoed the message", line);
		assertEquals("绵绵", line.strname);
		assertEquals(10003, line.uid);
		// The bar is emptied once the message is sent.
		assertEquals("", bar.getText().toString());
		// coming back later: the history page holds it
		room.finish();
		PlayRadioActivity again = openRoom(list, "晚安电台");
		assertNotNull(chatLine(again, "大家晚上好"));
	}

	@Test
	public void followCheckInShareAndSleepTimer() {
		XListView list = library(10003, "绵绵");
		PlayRadioActivity room = openRoom(list, "晚安电台");
		room.findViewById(R.id.restorebtn).performClick();
		// The follow button relabels itself at once, before any idle.
		assertEquals("已关注", ((TextView) room.findViewById(R.id.restorebtn)).getText().toString());
		Host.idle(500);
		// The followed radio shows in the main activity's recent list after a short idle.
		assertTrue(Host.visibleText(main.findViewById(R.id.recenttvlist)).contains("晚安电台"));

		// Check-in is offered on the first visit; after it, the room posts its line to chat and a
		// reopened room hides the panel.
		assertEquals(View.VISIBLE, room.findViewById(R.id.dakapanel).getVisibility());
		room.findViewById(R.id.dakabtn).performClick();
		assertEquals("打卡成功", ShadowToast.getTextOfLatestToast());
		pass(1500);
		assertNotNull(chatLine(room, "我来打卡啦"));
		PlayRadioActivity again = openRoom(list, "晚安电台");
		// INVISIBLE rather than GONE, so the panel keeps its space in the layout.
		assertEquals(View.INVISIBLE, again.findViewById(R.id.dakapanel).getVisibility());

		again.findViewById(R.id.timebtn).performClick();
		((EditText) Host.dialog().findViewById(R.id.editText1)).setText("30");
		((android.app.AlertDialog) Host.dialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle(100);
		// The stop time keeps the typed value, 30, and the timer button turns into a countdown
		// beginning with 00:.
		assertEquals(30, MusicControl.getInstance().getStopTime());
		assertTrue(((TextView) again.findViewById(R.id.timebtn)).getText().toString().startsWith("00:"));

		// share puts the invite on the clipboard; a friend's app back in front offers to join
		assertEquals(701, acceptInvite(again, "晚安电台").id);
	}

	/** Shares the room's invite, brings the app back in front and joins: the radio handed to the room it opens. */
	private RadioItem acceptInvite(PlayRadioActivity room, String title) {
		room.findViewById(R.id.sharebtn).performClick();
		// App is told of the pause and resume directly, with host time passing between, because
		// the test's activities never leave the foreground.
		App.getInstance().activityOnPause(main);
		Host.idle(2100);
		App.getInstance().activityOnResume(main);
		pass(2000);
		assertTrue(Host.visibleText(Host.dialog().getWindow().getDecorView()).contains(title));
		((android.app.AlertDialog) Host.dialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle(100);
		// peek leaves the join intent recorded, so room(main) can still take it afterwards, as
		// createMyRadioThenRunItAsOwner does.
		return (RadioItem) shadowOf(main).peekNextStartedActivity().getBundleExtra("radio").getSerializable("radioitem");
	}

	/** Adds the song found by key through ChooseMusicActivity's search tab. */
	private void addMusic(PlayRadioActivity room, String key, String title) {
		room.findViewById(R.id.addbtn).performClick();
		Intent open = shadowOf(room).getNextStartedActivity();
		ChooseMusicActivity choose = Robolectric.buildActivity(ChooseMusicActivity.class, open).setup().visible().get();
		((EditText) choose.findViewById(R.id.searchbar)).setText(key);
		choose.findViewById(R.id.search_bar_btn_search).performClick();
		pass(1500);
		// Clears the toast log so only a toast from this add can satisfy the check.
		ShadowToast.reset();
		tapInRow(choose.getWindow().getDecorView(), title, R.id.addbtn);
		pass(1500);
		assertTrue(ShadowToast.showedToast("添加成功"));
		// Nothing else ends the chooser, so it is finished here before the room is used again.
		choose.finish();
	}

	@Test
	public void createMyRadioThenRunItAsOwner() throws Exception {
		XListView list = library(10009, "新主播");
		View page = list;
		// Climbs from the grid to the page holding the floating create button.
		while (page.findViewById(R.id.floatbtn) == null)
			page = (View) page.getParent();
		page.findViewById(R.id.floatbtn).performClick();
		pass(1000);
		UploadRadioFragment form = (UploadRadioFragment) FragmentControl.getInstance().getTopFragment();
		((EditText) form.getView().findViewById(R.id.titleview)).setText("新主播的电台");
		((EditText) form.getView().findViewById(R.id.desview)).setText("欢迎来听");
		// the crop screen hands back the cropped cover
		File cover = new File(main.getCacheDir(), "cover.jpg");
		try (FileOutputStream out = new FileOutputStream(cover)) {
			Bitmap.createBitmap(80, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// Calls the form's result handler directly with the crop library's output uri extra, as
		// the crop screen would return it.
		form.onActivityResult(UCrop.REQUEST_CROP, Activity.RESULT_OK, new Intent().putExtra("com.yalantis.ucrop.OutputUri", Uri.fromFile(cover)));
		form.getView().findViewById(R.id.tv_Right).performClick();
		pass(3000);
		assertEquals("开通成功，快去添加音频吧", ShadowToast.getTextOfLatestToast());
		PlayRadioActivity room = room(main);
		assertEquals("新主播的电台", ((TextView) room.findViewById(R.id.radioname)).getText().toString());
		// The settings button is shown to the radio's owner.
		assertEquals(View.VISIBLE, room.findViewById(R.id.setbtn).getVisibility());

		// stop the empty radio, open it again from its invite and add a song off air: the room stays; start it: it plays
		room.findViewById(R.id.startradio).performClick();
		((android.app.AlertDialog) Host.dialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		pass(2000);
		assertEquals("主播已停播", ShadowToast.getTextOfLatestToast());
		// The join intent stays recorded; once this room is finished, room(main) opens a fresh
		// room from it.
		acceptInvite(room, "新主播的电台");
		room.finish();
		room = room(main);
		assertEquals("开播", ((TextView) room.findViewById(R.id.startradio)).getText().toString());
		addMusic(room, "晚风", "晚风邮局");
		// Adding while stopped leaves the stop toast as the latest one and keeps the room open.
		assertEquals("主播已停播", ShadowToast.getTextOfLatestToast());
		assertFalse(room.isFinishing());
		room.findViewById(R.id.startradio).performClick();
		pass(2000);
		// Starting the radio issues new startService calls, which must be delivered before it
		// plays.
		runServices(room);
		pass(1000);
		assertEquals("停播", ((TextView) room.findViewById(R.id.startradio)).getText().toString());
		assertTrue(MusicControl.getInstance().isRadio());
		// The song added off air is the one that plays once the radio starts.
		assertEquals(1001, MusicControl.getInstance().getPlayMusic().id);

		// a song added while on air is appended to what plays (the room's "updateradio")
		addMusic(room, "Paper Moon", "Paper Moon Avenue");
		boolean appended = false;
		for (MusicItem m : AudioPlayer.getInstance().getPlayList())
			appended |= m.id == 1002;
		assertTrue(appended);

		// rename through the settings sheet
		room.findViewById(R.id.setbtn).performClick();
		Host.dialog().findViewById(R.id.changenamepanel).performClick();
		Intent ask = shadowOf(room).getNextStartedActivity();
		ChangeNameActivity rename = Robolectric.buildActivity(ChangeNameActivity.class, ask).setup().get();
		((EditText) rename.findViewById(R.id.newname)).setText("夜猫电台");
		rename.findViewById(R.id.tv_Right).performClick();
		pass(1500);
		// The rename screen finishes itself once the new name is accepted; its result is then
		// handed to the room.
		assertTrue(rename.isFinishing());
		shadowOf(room).receiveResult(ask, shadowOf(rename).getResultCode(), shadowOf(rename).getResultIntent());
		assertEquals("夜猫电台", ((TextView) room.findViewById(R.id.radioname)).getText().toString());
	}

	@Test
	public void followListKeepsAtMost31() {
		Host.start();
		// Follows 35 radios, ids 9000 to 9034, in order.
		for (int i = 0; i < 35; i++) {
			RadioItem r = new RadioItem();
			r.id = 9000 + i;
			RadioRestoreMgr.getInstance().addRadio(r);
		}
		// The cap is 31, so four are dropped, and they are the oldest: 9000 through 9003.
		assertEquals(31, ModMgr.getListMgr().getRadioList().size());
		RadioItem oldest = new RadioItem();
		oldest.id = 9003;
		assertFalse(RadioRestoreMgr.getInstance().isRestoreRadio(oldest));
		oldest.id = 9004;
		// 9004 is the oldest radio still kept.
		assertTrue(RadioRestoreMgr.getInstance().isRestoreRadio(oldest));
	}

	@Test
	public void uploadWithCoverGoneEndsSoTheNextUploadRuns() throws Exception {
		library(10010, "小岛");
		// A one-slot array lets the anonymous delegate record the outcome; null would mean
		// onUploadFinish never ran.
		final Boolean[] done = new Boolean[1];
		UploadDelegate delegate = new UploadDelegate() {
			public void onUploadStart() {}
			public void onUploadProgress(int progress) {}
			public void onUploadFinish(boolean success) { done[0] = success; }
		};
		// the cropped cover was cleared from the cache before 开通: that try ends, the next one runs
		File cover = new File(main.getCacheDir(), "cover-gone.jpg");
		// The cover path names a file that was never written, so this upload cannot send its
		// cover.
		UploadRadioMgr.getInstance().uploadradio("小岛电台", "你好", cover.getPath(), delegate);
		pass(3000);
		// FALSE rather than null: the failed try must still end by calling onUploadFinish.
		assertEquals(Boolean.FALSE, done[0]);
		try (FileOutputStream out = new FileOutputStream(cover)) {
			Bitmap.createBitmap(80, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		UploadRadioMgr.getInstance().uploadradio("小岛电台", "你好", cover.getPath(), delegate);
		pass(3000);
		// The second try on the same manager succeeds once the file exists, so the failed one left
		// nothing blocking it.
		assertEquals(Boolean.TRUE, done[0]);
	}
}
