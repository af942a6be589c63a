/*
 * Robolectric tests of user features: a profile's info, counts and pages, following and
 * unfollowing, renaming once a day, a new avatar paid with coins, reporting a user, the
 * new-message badge, and a failed pull-to-refresh. setUp starts the app logged out and keeps one
 * MainActivity for the whole test. login switches users through the user manager's success
 * callback instead of the login screen, so one test can act as several users in turn. Robolectric
 * does not run activities that taps start, so each test takes the intent from the shadow and
 * builds the activity itself, then idles so its requests finish.
 */
package com.zenbedor.ui.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenbedor.base.bean.UserItem;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.konking.Host;
import com.zenbedor.konking.MainActivity;
import com.zenbedor.konking.R;
import com.zenbedor.ui.setting.PrivateMsgDetailActivity;
import com.yalantis.ucrop.UCropActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserJobsTest {
	/**
	 * One main screen per test, launched after the logout, so its badges start in the logged-out
	 * state.
	 */
	MainActivity main;

	@Before
	public void setUp() {
		Host.start();
		// The user manager can still hold a login from an earlier test, which the new main screen
		// would otherwise show.
		if (ModMgr.getUserMgr().isLogin())
			ModMgr.getUserMgr().logout();
		main = Host.launchMain();
	}

	@After
	public void tearDown() {
		// Logs out again so that no test leaves its user logged in.
		if (ModMgr.getUserMgr().isLogin())
			ModMgr.getUserMgr().logout();
	}

	/** Logs in as PhLoginActivity does once the server said ok. */
	private void login(int uid, String name) {
		// Logs out first, so onSuccess always switches from a logged-out state even when another
		// user is active.
		if (ModMgr.getUserMgr().isLogin())
			ModMgr.getUserMgr().logout();
		ModMgr.getUserMgr().onSuccess(2, uid, name, "");
		// 800 ms lets the work that follows a login, such as badges and counts, reach the screen.
		Host.idle(800);
	}

	private UserInfoActivity profile(int uid) {
		UserItem u = new UserItem();
		u.id = uid;
		// showUserActivity only starts an intent. The profile activity is built from it with
		// visible(), so its views are attached to a window as they are on screen.
		SocialMgr.getInstance().showUserActivity(u);
		UserInfoActivity a = Robolectric.buildActivity(UserInfoActivity.class, shadowOf(main).getNextStartedActivity()).setup().visible().get();
		Host.idle(1000);
		return a;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static Intent next(Activity a) {
		// getNextStartedActivity takes the intent it returns off the queue, so each call gives the
		// next intent and null once none are left.
		return shadowOf(a).getNextStartedActivity();
	}

	/** The profile's more sheet, tapped on the given row. */
	private static void more(UserInfoActivity p, int row) {
		// Opens the top-right menu dialog and taps the row with the given id.
		p.findViewById(R.id.title_more_btn).performClick();
		Dialog sheet = Host.dialog();
		sheet.findViewById(row).performClick();
		Host.idle(300);
	}

	/**
	 * Logged in as 10002 and viewing 10001: checks the name, the ID title and the fan and follow
	 * counts, then the songs page and pager page 1. Next it opens the fans list and finally checks
	 * that the chat button starts a PrivateMsgDetailActivity.
	 */
	@Test
	public void profileShowsInfoCountsSongsVideosAndLeadsToFansAndChat() {
		login(10002, "阿澈");
		UserInfoActivity p = profile(10001);
		assertEquals("小音", text(p, R.id.user_name_tv));
		assertEquals("社员ID:10001", text(p, R.id.title_text));
		assertEquals("1", text(p, R.id.fannum));
		assertEquals("2", text(p, R.id.follownum));
		assertTrue(Host.visibleText(p.findViewById(R.id.viewPager)).contains("『冬日限定』韩系"));
		((CustomViewPager) p.findViewById(R.id.viewPager)).setCurrentItem(1);
		Host.idle(1000);
		assertTrue(Host.visibleText(p.findViewById(R.id.viewPager)).contains("屋顶看云"));

		p.findViewById(R.id.fanspanel).performClick();
		FansActivity fans = Robolectric.buildActivity(FansActivity.class, next(p)).setup().visible().get();
		Host.idle(1000);
		assertEquals("粉丝", text(fans, R.id.headtitle));
		assertTrue(Host.visibleText(fans.getWindow().getDecorView()).contains("阿澈"));

		p.findViewById(R.id.privatemsg_btn).performClick();
		// Only the started intent's class is checked. The chat activity is never built.
		assertEquals(PrivateMsgDetailActivity.class.getName(), next(p).getComponent().getClassName());
	}

	@Test
	public void aFollowIsANewFanBadgeAndUnfollowAsksFirst() {
		login(10003, "绵绵");
		UserInfoActivity p = profile(10002);
		// The fan count is read before following, so the later asserts compare against it plus one
		// and then against it again, not against fixed numbers.
		int fans = Integer.parseInt(text(p, R.id.fannum));
		assertEquals(View.VISIBLE, p.findViewById(R.id.followbtn1).getVisibility());
		p.findViewById(R.id.followbtn).performClick();
		Host.idle(600);
		assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
		// The selected state marks the user as followed.
		assertTrue(p.findViewById(R.id.followbtn).isSelected());

		// 阿澈 logs in: the main screen shows a new fan, the own profile how many
		login(10002, "阿澈");
		assertEquals(View.VISIBLE, main.findViewById(R.id.newfans).getVisibility());
		main.findViewById(R.id.userface).performClick();
		UserInfoActivity own = Robolectric.buildActivity(UserInfoActivity.class, next(main)).setup().visible().get();
		Host.idle(1000);
		assertEquals(String.valueOf(fans + 1), text(own, R.id.fannum));
		assertEquals("+1", text(own, R.id.newfans));

		// back as 绵绵: the follow is remembered; unfollowing needs the confirm
		login(10003, "绵绵");
		p = profile(10002);
		assertTrue(p.findViewById(R.id.followbtn).isSelected());
		p.findViewById(R.id.followbtn).performClick();
		((AlertDialog) Host.dialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Host.idle(100);
		assertTrue(p.findViewById(R.id.followbtn).isClickable());
		p.findViewById(R.id.followbtn).performClick();
		AlertDialog confirm = (AlertDialog) Host.dialog();
		assertTrue(Host.visibleText(confirm.getWindow().getDecorView()).contains("你不再关注 阿澈了吗?"));
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle(600);
		assertEquals("取消关注成功", ShadowToast.getTextOfLatestToast());
		assertFalse(p.findViewById(R.id.followbtn).isSelected());
		// A freshly built profile reads the count again, which shows the unfollow reached the back
		// end and not only this page.
		assertEquals(String.valueOf(fans), text(profile(10002), R.id.fannum));
	}

	@Test
	public void renameWorksOnceADay() {
		login(10003, "绵绵");
		main.findViewById(R.id.userface).performClick();
		UserInfoActivity own = Robolectric.buildActivity(UserInfoActivity.class, next(main)).setup().visible().get();
		Host.idle(1000);
		more(own, R.id.namechange);
		UserNameActivity rename = Robolectric.buildActivity(UserNameActivity.class, next(own)).setup().get();
		((EditText) rename.findViewById(R.id.nameedit)).setText("绵绵酱");
		// Saving finishes the rename screen, and the own profile that is already open shows the
		// new name without being rebuilt.
		rename.findViewById(R.id.tv_Right).performClick();
		Host.idle(600);
		assertTrue(rename.isFinishing());
		assertEquals("绵绵酱", text(own, R.id.user_name_tv));
		assertEquals("绵绵酱", text(profile(10003), R.id.user_name_tv));

		// A second rename on the same day only shows a toast, and no activity is started.
		more(own, R.id.namechange);
		assertEquals("每天只能修改一次昵称", ShadowToast.getTextOfLatestToast());
		assertNull(next(own));
		// Puts the user's name back to what it was before the test.
		SocialMgr.getInstance().changeUserName("绵绵", null);
		Host.idle(500);
	}

	/**
	 * The balance is set to 50 coins. One change costs 30 and leaves 20, which is too few for a
	 * second change.
	 */
	@Test
	public void aNewAvatarCostsANonVipCoinsAndNeedsEnoughOfThem() throws Exception {
		BackendServer.get().setCoins(10001, 50);
		login(10001, "小音");
		assertEquals(50, ModMgr.getUserMgr().getUserCoin());
		main.findViewById(R.id.userface).performClick();
		UserInfoActivity own = Robolectric.buildActivity(UserInfoActivity.class, next(main)).setup().visible().get();
		Host.idle(1000);
		more(own, R.id.facechange);
		UserFaceActivity face = Robolectric.buildActivity(UserFaceActivity.class, next(own)).setup().get();

		// pick from the album, crop, confirm
		face.findViewById(R.id.user_header).performClick();
		// Item 1 of the picture dialog starts the album pick. Its result is answered with a real
		// PNG file, so the crop screen gets an image it can load.
		shadowOf((AlertDialog) Host.dialog()).clickOnItem(1);
		ShadowActivity sf = shadowOf(face);
		Intent pick = sf.getNextStartedActivityForResult().intent;
		File png = new File(face.getCacheDir(), "me.png");
		// A solid 40 by 60 bitmap is written as a PNG into the cache directory.
		Bitmap bmp = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(Color.BLUE);
		try (FileOutputStream out = new FileOutputStream(png)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Handing the file's uri back as the pick result makes the avatar screen start the UCrop
		// activity next.
		sf.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		Intent crop = sf.getNextStartedActivityForResult().intent;
		UCropActivity cropper = Robolectric.buildActivity(UCropActivity.class, crop).setup().get();
		Host.clickText(cropper.getWindow().getDecorView(), "确定");
		// The cropper's result code and intent are passed back to the avatar screen in the same
		// way.
		sf.receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());

		face.findViewById(R.id.tv_Right).performClick();
		AlertDialog ask = (AlertDialog) Host.dialog();
		assertTrue(Host.visibleText(ask.getWindow().getDecorView()).contains("需要消耗30个硬币，确定修改吗"));
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// 3000 ms covers the upload and the coin charge before the toast and balance are read.
		Host.idle(3000);
		assertEquals("硬币-30", ShadowToast.getTextOfLatestToast());
		assertTrue(face.isFinishing());
		assertEquals(20, ModMgr.getUserMgr().getUserCoin());
		assertTrue(ModMgr.getUserMgr().getUserPicUrl().contains("/pic/userface/"));

		// 20 coins are too few for the next one
		while (next(own) != null)
			;
		more(own, R.id.facechange);
		assertNull(next(own));
		assertTrue(Host.visibleText(Host.dialog().getWindow().getDecorView()).contains("您的硬币不足"));
	}

	@Test
	public void reportingAUserIsSentOnce() {
		login(10002, "阿澈");
		UserInfoActivity p = profile(10003);
		// The same report is sent twice. The first gets the success toast and the second is told
		// the user was already reported.
		for (String toast : new String[] {"举报成功,谢谢", "已经举报过该用户"}) {
			more(p, R.id.reportpanel);
			AlertDialog why = (AlertDialog) Host.dialog();
			shadowOf(why).clickOnItem(0);
			why.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			Host.idle(600);
			assertEquals(toast, ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void newMessagesShowTheBadgeAfterLogin() {
		// Logged out, the badge is hidden. After logging in as 10001 it shows, so that user has
		// unread messages waiting.
		assertFalse(main.findViewById(R.id.newmsg).getVisibility() == View.VISIBLE);
		login(10001, "小音");
		assertEquals(View.VISIBLE, main.findViewById(R.id.newmsg).getVisibility());
	}

	/** Drags the view's content down by 300 px, as a finger pulling to refresh. */
	private static void pullDown(View v) {
		// Touch events are 50 ms apart and move from y 100 to y 400, a pull of 300 px. The UP
		// event sits at the last y, so the finger is released at the full pull.
		long t = SystemClock.uptimeMillis();
		int[] ys = {100, 250, 400, 400};
		int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
		for (int i = 0; i < ys.length; i++) {
			MotionEvent e = MotionEvent.obtain(t, t + i * 50, actions[i], 100, ys[i], 0);
			v.dispatchTouchEvent(e);
			e.recycle();
		}
	}

	@Test
	public void aFailedRefreshOfTheOwnSongsStopsTheRefreshIndicator() throws Exception {
		login(10001, "小音");
		main.findViewById(R.id.userface).performClick();
		UserInfoActivity own = Robolectric.buildActivity(UserInfoActivity.class, next(main)).setup().visible().get();
		Host.idle(1000);
		View songs = null;
		for (Fragment f : own.getSupportFragmentManager().getFragments())
			if (f instanceof UserMusicFragment)
				songs = f.getView().findViewById(R.id.smart_refresh_layout);
		assertTrue(Host.visibleText(songs).contains("冬日限定"));

		// the back end is out of reach while the list is pulled down
		String port = System.getProperty("http.proxyPort");
		// Binding port 0 gets a free port. Closing the socket at once leaves nothing listening
		// there, so requests sent through the proxy on that port are refused.
		ServerSocket gone = new ServerSocket(0);
		gone.close();
		System.setProperty("http.proxyPort", String.valueOf(gone.getLocalPort()));
		try {
			pullDown(songs);
			// The indicator shows 正在刷新 right after the pull, before the request fails.
			assertTrue(Host.visibleText(songs).contains("正在刷新"));
			Host.idle(1000);
		} finally {
			// Restored in finally, so that later tests reach the back end again even when an
			// assert here fails.
			System.setProperty("http.proxyPort", port);
		}
		// Once the request has failed, the refresh indicator must be gone.
		assertFalse("still refreshing after the failed request", Host.visibleText(songs).contains("正在刷新"));
	}
}
