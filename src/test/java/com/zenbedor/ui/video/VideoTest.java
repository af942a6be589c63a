/*
 * Robolectric tests that drive the video tab and its full-screen player through the real app, with
 * the backend answering over HTTP. start(uid) boots the app as a guest or a given user, videoTab
 * selects the tab and reads its list, and open taps a row and hands the resulting intent to play,
 * which builds PlayAnimActivity and runs the clock. Assertions read the shared singletons
 * (VideoControl, AnimLikeMgr, AnimHotCommentMgr, the user manager) and re-fetch server state with
 * fromServer. Tests that change BackendServer coins, VIP or admin state, or
 * AnimLikeMgr.curdownanim, set those values before use, and some put them back afterwards.
 */
package com.zenbedor.ui.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Environment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zenbedor.base.bean.VideoItem;
import com.zenbedor.base.http.HttpSession;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.konking.Host;
import com.zenbedor.konking.MainActivity;
import com.zenbedor.konking.R;
import com.zenbedor.ui.emojinet.RequestUtils;
import com.zenbedor.ui.emojinet.RequestorFactory;
import com.zenbedor.ui.music.MusicPlayActivity;
import com.zenbedor.ui.music.service.MusicControl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;
import me.maxwin.view.XListView;

@RunWith(RobolectricTestRunner.class)
public class VideoTest {

	/**
	 * A uid above zero logs in as that user with the name "u" plus the uid. Zero or less logs out
	 * only if someone is logged in, so a guest test does not keep a login still held by the user
	 * manager. The final idle lets the login settle before any tab is used.
	 */
	static MainActivity start(int uid) {
		Host.start();
		MainActivity main = Host.launchMain();
		if (uid > 0)
			ModMgr.getUserMgr().onSuccess(1, uid, "u" + uid, "");
		else if (ModMgr.getUserMgr().isLogin())
			ModMgr.getUserMgr().logout();
		Host.idle(800);
		return main;
	}

	/** Lets the app's clock move (timers, delayed runs) while its worker threads answer. */
	static void run(long ms) {
		// Time moves in 50 ms slices, each followed by a 10 ms real sleep so worker threads can
		// post results. A call with 1500 runs 30 slices, which is 1500 ms of app time and about
		// 300 ms of real time. A value that is not a multiple of 50 rounds up: 120 runs three
		// slices, or 150 ms.
		for (long t = 0; t < ms; t += 50) {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	static XListView videoTab(MainActivity main) {
		// Tab index 1 is the video tab. The idle lets its first page load before the list is read
		// from the AnimIndicatorFragment singleton.
		main.selecttab(1);
		Host.idle(1500);
		return (XListView) AnimIndicatorFragment.getInstance().getView().findViewById(R.id.waterfall_list);
	}

	static ActivityController<PlayAnimActivity> play(Intent intent) {
		// Checking the target class first makes a wrong launch fail here, not later as a cast or
		// lifecycle error.
		assertEquals(PlayAnimActivity.class.getName(), intent.getComponent().getClassName());
		ActivityController<PlayAnimActivity> c = Robolectric.buildActivity(PlayAnimActivity.class, intent).setup();
		run(1500);
		return c;
	}

	/** Taps the video in the tab's list and opens the player it starts. */
	static ActivityController<PlayAnimActivity> open(MainActivity main, String des) {
		Host.clickText(videoTab(main), des);
		// getNextStartedActivity takes the intent that the row tap started, so it must be called
		// right after the click.
		return play(shadowOf(main).getNextStartedActivity());
	}

	static RecyclerView pager(PlayAnimActivity a) {
		return (RecyclerView) a.findViewById(R.id.recycler);
	}

	static View page(PlayAnimActivity a, int pos) {
		// findViewHolderForAdapterPosition only finds laid-out pages, so pos must be the page on
		// screen; after one swipe that is 1.
		return pager(a).findViewHolderForAdapterPosition(pos).itemView;
	}

	static void swipe(PlayAnimActivity a) {
		RecyclerView rv = pager(a);
		// Scrolling by exactly one view height moves the pager one page down. The 2000 ms run lets
		// the scroll finish and the next video start.
		rv.smoothScrollBy(0, rv.getHeight());
		run(2000);
	}

	static ShadowVideoView playing() {
		// Reads the view held by the VideoControl singleton, so it reflects whichever page is
		// playing now.
		return shadowOf(VideoControl.getInstance().mVideoView);
	}

	static void close(ActivityController<PlayAnimActivity> c) {
		// The return button is pressed before the lifecycle is torn down. The like test expects a
		// pending like to reach the server only after this close.
		c.get().findViewById(R.id.returnbtn).performClick();
		c.pause().stop().destroy();
		Host.idle(800);
	}

	static VideoItem fromServer(String id) {
		// Fetches the item fresh from the backend, so assertions compare server state rather than
		// the app's cached copy.
		return (VideoItem) RequestUtils.parseOneMessageContent(HttpSession.getString(
				"http://api.example/fuciyuanphp/community/social.php?act=getonecontent&type=2&rid=" + id));
	}

	static AlertDialog alert() {
		return (AlertDialog) Host.dialog();
	}

	@Test
	public void videoTabPagesItsListAndOpensThePlayerAtTheTappedVideo() {
		MainActivity main = start(0);
		XListView list = videoTab(main);
		View tabs = AnimIndicatorFragment.getInstance().getView();
		// a new user (under an hour of use) gets the one tab
		assertEquals(1, ((ViewPager) tabs.findViewById(R.id.pager)).getAdapter().getCount());
		// Ten videos plus one extra row at each end. Each "加载更多" tap adds a page of ten, so two
		// pages give 1 + 20 + 1.
		assertEquals(1 + 10 + 1, list.getCount());
		Host.clickText(list, "加载更多");
		Host.idle(1500);
		assertEquals(1 + 20 + 1, list.getCount());
		Host.clickText(list, "加载更多");
		Host.idle(1500);
		// The third page holds between one and ten videos, and the load-more row is gone once no
		// page follows.
		assertTrue(list.getCount() > 1 + 20 + 1 && list.getCount() <= 1 + 30 + 1);
		assertFalse(Host.visibleText(list).contains("加载更多"));

		Host.clickText(list, "雪中小屋");
		Intent intent = shadowOf(main).getNextStartedActivity();
		Bundle b = intent.getBundleExtra("anim");
		ArrayList<?> arr = (ArrayList<?>) b.getSerializable("animarr");
		assertEquals("雪中小屋", ((VideoItem) arr.get(0)).description);
		// the page the player goes on from
		assertEquals(4, ((RequestorFactory.RequestPara) b.getSerializable("requestpara")).npage);
		PlayAnimActivity p = play(intent).get();
		assertEquals(3023, VideoControl.getInstance().animitem.id);
		assertTrue(Host.visibleText(page(p, 0)).contains("雪中小屋"));
	}

	@Test
	public void playerSwipesPlaysPausesSeeksAndPagesTheListOn() {
		MainActivity main = start(0);
		// the last video of the first page: the next page comes at once
		PlayAnimActivity p = open(main, "日落骑行").get();
		// The list already holds more than the first page's ten items, because the tapped video is
		// the last one.
		assertEquals(11, pager(p).getAdapter().getItemCount());
		assertEquals(3016, VideoControl.getInstance().animitem.id);
		swipe(p);
		// A swipe moves to the next item in the list, here from id 3016 to 3015.
		assertEquals(3015, VideoControl.getInstance().animitem.id);
		assertEquals(ShadowVideoView.START, playing().getCurrentVideoState());

		// a tap shows the play panel
		page(p, 1).findViewById(R.id.doublepanel).performClick();
		run(600);
		assertEquals(View.VISIBLE, p.findViewById(R.id.progresspanel).getVisibility());
		p.findViewById(R.id.playbtn).performClick();
		assertEquals(ShadowVideoView.PAUSE, playing().getCurrentVideoState());
		p.findViewById(R.id.playbtn).performClick();
		assertEquals(ShadowVideoView.START, playing().getCurrentVideoState());

		// The seek bar works in percent: 120000 * 50 / 100 gives the expected 60000 ms position.
		playing().setDuration(120000);
		SeekBar seek = (SeekBar) p.findViewById(R.id.playseek);
		seek.setProgress(50);
		shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
		assertEquals(60000, VideoControl.getInstance().getCurrentPosition());
	}

	@Test
	public void oneVideoGetsMoreVideosToSwipeTo() {
		MainActivity main = start(0);
		// Position 1 is the first video row after the list's leading row.
		VideoItem item = (VideoItem) videoTab(main).getItemAtPosition(1);
		Bundle b = new Bundle();
		b.putSerializable("anim", item);
		Intent intent = new Intent(main, PlayAnimActivity.class);
		// Only one item is passed, with no "animarr" list and no "requestpara", so the player must
		// fetch the other pages itself.
		intent.putExtra("anim", b);
		PlayAnimActivity p = play(intent).get();
		assertTrue(pager(p).getAdapter().getItemCount() > 5);
		int first = VideoControl.getInstance().animitem.id;
		swipe(p);
		assertNotEquals(first, VideoControl.getInstance().animitem.id);
	}

	@Test
	public void theVideoTabsUploadPicturePickClosesTheTipAndOpensThePictureUpload() {
		MainActivity main = start(10001);
		videoTab(main);
		// The floating button shows a tip dialog, taken from Host.dialog().
		AnimIndicatorFragment.getInstance().getView().findViewById(R.id.floatbtn).performClick();
		Dialog tip = Host.dialog();
		tip.findViewById(R.id.uploadpic).performClick();
		assertFalse(tip.isShowing());
		assertEquals(com.zenbedor.ui.emo.UploadEmoActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aDoubleTapLikeIsSentOnceWhenThePageCloses() {
		MainActivity main = start(10001);
		// Visiting tab 3 first lets the Mine screen load before the player is opened.
		main.selecttab(3);
		Host.idle(800);
		int prefer = fromServer("3023").prefer;
		ActivityController<PlayAnimActivity> c = open(main, "雪中小屋");
		View doubletap = page(c.get(), 0).findViewById(R.id.doublepanel);
		// Two clicks in a row count as a double tap, which likes the video.
		doubletap.performClick();
		doubletap.performClick();
		Host.idle(300);
		VideoItem item = ((AnimPageAdapter.ViewHolder) doubletap.getTag()).animitem;
		assertTrue(AnimLikeMgr.getInst().isAnimLiked(item));
		assertEquals("" + (item.prefer + 1), ((TextView) page(c.get(), 0).findViewById(R.id.likenum)).getText().toString());
		// The like shows at once in the count on the page, but the server count stays the same
		// until the page closes.
		assertEquals(prefer, fromServer("3023").prefer);
		close(c);
		assertEquals(prefer + 1, fromServer("3023").prefer);

		// the same like closed again is not sent twice
		c = open(main, "雪中小屋");
		close(c);
		assertEquals(prefer + 1, fromServer("3023").prefer);

		// the liked video is in the Mine tab's videos and opens the player there
		main.selecttab(3);
		Host.idle(800);
		ViewPager minepager = (ViewPager) main.getSupportFragmentManager().findFragmentByTag("MineFragment").getView().findViewById(R.id.pager);
		// Page 3 of the Mine pager lists the liked videos.
		minepager.setCurrentItem(3);
		Host.idle(800);
		Host.clickText(minepager, "雪中小屋");
		run(1500);
		// From the Mine tab the player opens as an AnimPageFragment on top of FragmentControl, not
		// as a PlayAnimActivity.
		AnimPageFragment f = (AnimPageFragment) com.zenbedor.ui.lib.FragmentControl.getInstance().getTopFragment();
		assertEquals(3023, f.animitem.id);
		assertEquals(3023, VideoControl.getInstance().animitem.id);
	}

	@Test
	public void ownVideosTakeNoLike() {
		MainActivity main = start(10001);
		ActivityController<PlayAnimActivity> c = open(main, "屋顶看云");
		int prefer = fromServer("3025").prefer;
		// Video 3025 belongs to user 10001, so the like is refused with a toast and the server
		// count does not change.
		page(c.get(), 0).findViewById(R.id.likebtn).performClick();
		assertEquals("自己不能给自己赞哦", ShadowToast.getTextOfLatestToast());
		close(c);
		assertEquals(prefer, fromServer("3025").prefer);
	}

	@Test
	public void commentsCaptionsBackgroundMusicAndHd() {
		MainActivity main = start(10003);
		PlayAnimActivity p = open(main, "鼓点练习").get();
		View page = page(p, 0);
		// hot-comment captions: the most liked comment first
		View captions = page.findViewById(R.id.floatpanel);
		assertEquals(View.VISIBLE, captions.getVisibility());
		assertEquals("节奏感太好了", ((TextView) captions.findViewById(R.id.contentview)).getText().toString());
		captions.findViewById(R.id.commentlikebtn).performClick();
		Host.idle(800);
		// The caption's like count shows 16 after the tap.
		assertEquals("16", ((TextView) captions.findViewById(R.id.commentlikenum)).getText().toString());
		p.findViewById(R.id.hotcommentbtn).performClick();
		// The page's hot-comment button and the more sheet's panel switch the same
		// AnimHotCommentMgr setting, so two taps leave it on again.
		assertFalse(AnimHotCommentMgr.getInstance().isShowHotComment());
		p.findViewById(R.id.hotcommentbtn).performClick();
		assertTrue(AnimHotCommentMgr.getInstance().isShowHotComment());

		// comments: the list, then a new one
		page.findViewById(R.id.commentshowbtn).performClick();
		Host.idle(1000);
		TextView title = (TextView) p.findViewById(R.id.commenttitle);
		// The count is taken from the title by removing non-digits, so " 评论(8条)" gives 8.
		int before = Integer.parseInt(title.getText().toString().replaceAll("\\D", ""));
		assertTrue(before >= 8);
		((EditText) p.findViewById(R.id.commentbar)).setText("鼓点好带感");
		p.findViewById(R.id.sendbtn).performClick();
		Host.idle(1500);
		assertEquals("发送评论成功", ShadowToast.getTextOfLatestToast());
		assertEquals(" 评论(" + (before + 1) + "条)", title.getText().toString());
		ListView comments = (ListView) p.findViewById(R.id.comment_list);
		boolean found = false;
		// Every adapter row is scanned, because the new comment's place in the list is not fixed.
		// Using |= keeps found true once any row matches.
		for (int i = 0; i < comments.getAdapter().getCount(); i++) {
			Object o = comments.getAdapter().getItem(i);
			found |= o instanceof com.zenbedor.base.bean.CommentInfo && "鼓点好带感".equals(((com.zenbedor.base.bean.CommentInfo) o).content);
		}
		assertTrue(found);
		p.findViewById(R.id.commentreturnbtn).performClick();

		// HD
		page.findViewById(R.id.animmode).performClick();
		assertTrue(VideoControl.getInstance().isHighres());
		assertEquals("原画", ((TextView) page.findViewById(R.id.animmode)).getText().toString());

		// the background music link plays the song and opens now playing
		TextView bgm = (TextView) page.findViewById(R.id.bgmtext);
		assertEquals("霓虹频率->点击可收听", bgm.getText().toString());
		page.findViewById(R.id.bgmpanel).performClick();
		Host.idle(500);
		assertEquals("霓虹频率", MusicControl.getInstance().getPlayMusic().name);
		assertEquals(MusicPlayActivity.class.getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());
	}

	/** The list row (the nearest parent taking clicks) showing this text. */
	public static View row(View root, String text) {
		// The text must be present, and some ancestor must have a click listener, or the walk up
		// fails.
		View v = text(root, text);
		while (!v.hasOnClickListeners())
			v = (View) v.getParent();
		return v;
	}

	static View text(View v, String text) {
		// Depth-first search in child order that needs an exact match of the whole text. It
		// returns the first match, or null if none is found.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			return v;
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				View f = text(((android.view.ViewGroup) v).getChildAt(i), text);
				if (f != null)
					return f;
			}
		return null;
	}

	static Dialog more(PlayAnimActivity p, int pos) {
		page(p, pos).findViewById(R.id.morebtn).performClick();
		return Host.dialog();
	}

	static File saved(int id) {
		// The saved file sits in a fixed folder under the public DCIM directory, named by the
		// video id.
		return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "轻音社/" + id + ".mp4");
	}

	static void login(int uid) {
		ModMgr.getUserMgr().onSuccess(1, uid, "u" + uid, "");
		// The idle lets coins and VIP status load before they are read.
		Host.idle(1000);
	}

	@Test
	public void savingAVideoCostsFiveCoinsUnlessVip() {
		Host.start();
		// Coins are set on the backend before the login, so the first read gives 50.
		BackendServer.get().setCoins(10001, 50);
		BackendServer.get().setCoins(10003, 0);
		MainActivity main = start(10001);
		PlayAnimActivity p = open(main, "雪中小屋").get();
		assertEquals(50, ModMgr.getUserMgr().getUserCoin());
		more(p, 0).findViewById(R.id.savepanel).performClick();
		alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle(2000);
		// One paid save costs five coins: 50 - 5 = 45.
		assertEquals(45, ModMgr.getUserMgr().getUserCoin());
		assertTrue(saved(3023).exists());
		// The file is deleted so the later cases start with nothing saved.
		saved(3023).delete();

		// no coins: the coin screen, nothing saved
		login(10003);
		more(p, 0).findViewById(R.id.savepanel).performClick();
		alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle(1500);
		// User 10003 has no coins, so confirming opens the coin screen instead of downloading.
		assertEquals(com.zenbedor.ui.user.CoinInfoActivity.class.getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());
		assertFalse(saved(3023).exists());

		// VIP: saved at once, free
		BackendServer.get().setVip(10002, "2099-12-31");
		login(10002);
		assertEquals(1, ModMgr.getUserMgr().vipStatus());
		int coins = ModMgr.getUserMgr().getUserCoin();
		Dialog sheet = more(p, 0);
		sheet.findViewById(R.id.savepanel).performClick();
		// For a VIP the sheet closes at once with no confirm alert, and the coin count stays the
		// same.
		assertFalse(sheet.isShowing());
		Host.idle(2000);
		assertTrue(saved(3023).exists());
		assertEquals(coins, ModMgr.getUserMgr().getUserCoin());
	}

	@Test
	public void savingWhileAnotherVideoStillDownloadsTakesNoCoins() {
		Host.start();
		BackendServer.get().setCoins(10001, 50);
		MainActivity main = start(10001);
		PlayAnimActivity p = open(main, "雪中小屋").get();
		// an earlier save (of another video) is still downloading
		AnimLikeMgr.getInst().curdownanim = fromServer("3024");
		try {
			more(p, 0).findViewById(R.id.savepanel).performClick();
			alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			Host.idle(2000);
			assertEquals("正在下载上一个视频,稍后", ShadowToast.getTextOfLatestToast());
			assertEquals(50, ModMgr.getUserMgr().getUserCoin());
		} finally {
			AnimLikeMgr.getInst().curdownanim = null;
		}
	}

	@Test
	public void moreSheetReportsTogglesAndSetsTheTag() {
		MainActivity main = start(10001);
		PlayAnimActivity p = open(main, "折纸教程").get();
		Dialog sheet = more(p, 0);
		sheet.findViewById(R.id.hotcommentpanel).performClick();
		assertFalse(AnimHotCommentMgr.getInstance().isShowHotComment());
		sheet.findViewById(R.id.hotcommentpanel).performClick();
		assertTrue(AnimHotCommentMgr.getInstance().isShowHotComment());
		sheet.findViewById(R.id.playbackgroundpanel).performClick();
		assertTrue(VideoControl.getInstance().isPlayBackgroud());
		// The button label changes to show the action that would switch background play off.
		assertEquals("关闭后台播放", ((TextView) sheet.findViewById(R.id.playbackground)).getText().toString());
		sheet.findViewById(R.id.playbackgroundpanel).performClick();
		assertFalse(VideoControl.getInstance().isPlayBackgroud());

		sheet.findViewById(R.id.reportpanel).performClick();
		AlertDialog report = alert();
		// Choosing the first report reason enables the confirm button to send the report.
		report.getListView().performItemClick(null, 0, 0);
		report.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle(800);
		assertEquals("举报成功", ShadowToast.getTextOfLatestToast());

		more(p, 0).findViewById(R.id.tagsetpanel).performClick();
		Intent intent = shadowOf(p).getNextStartedActivity();
		AnimTagActivity tags = Robolectric.buildActivity(AnimTagActivity.class, intent).setup().get();
		Host.idle(1500);
		ListView list = (ListView) tags.findViewById(R.id.taglist);
		// The tag screen lists seven tags. Tapping position 4 gives video 3024 the tag id 5 on the
		// server.
		assertEquals(7, list.getAdapter().getCount());
		list.performItemClick(null, 4, 0);
		Host.idle(1000);
		assertEquals("标签已设置为#舞蹈", ShadowToast.getTextOfLatestToast());
		assertEquals(5, fromServer("3024").tagid);
	}

	@Test
	public void anAdminTakesAVideoOffline() {
		Host.start();
		BackendServer.get().setAdmin(10003, 2);
		MainActivity main = start(10003);
		XListView list = videoTab(main);
		// More pages load until the target video appears or no load-more row is left.
		while (Host.visibleText(list).contains("加载更多") && !Host.visibleText(list).contains("城市夜景延时")) {
			Host.clickText(list, "加载更多");
			Host.idle(1200);
		}
		// admins see every video's id and its delete button
		assertTrue(Host.visibleText(list).contains("3001_小音"));
		View row = row(list, "城市夜景延时");
		row.findViewById(R.id.deleteview).performClick();
		// The neutral button of the delete alert takes the video offline.
		alert().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		Host.idle(1000);
		assertEquals("下线成功", ShadowToast.getTextOfLatestToast());
		// Video 3001, the one just taken offline, now reads back from the server with type -1.
		assertEquals(-1, RequestUtils.parseOneMessageContent(HttpSession.getString(
				"http://api.example/fuciyuanphp/community/social.php?act=getonecontent&type=2&rid=3001")).type);
		// Admin rights are removed again so other tests run as a normal user.
		BackendServer.get().setAdmin(10003, 0);
	}
}
