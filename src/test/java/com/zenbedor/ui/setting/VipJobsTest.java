/*
 * Covers the paid and coin features against a backend whose VIP and coin state the tests set. Each
 * test logs in through the user manager's callback. It reaches pages from the "mine" tab and
 * builds each started activity from its recorded intent. The shops show their goods, but payments
 * fail, so the VIP status and coin balance do not change. Other tests set VIP on the server and
 * check downloads, the VIP marker and renewal, and they cover gift coins, coin spending and the
 * VIP ranking. Tests that change server coins or VIP set them back at the end.
 */
package com.zenbedor.ui.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.zenbedor.base.bean.MusicItem;
import com.zenbedor.base.bean.VideoItem;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.konking.Host;
import com.zenbedor.konking.MainActivity;
import com.zenbedor.konking.R;
import com.zenbedor.mod.user.GiftMgr;
import com.zenbedor.ui.lib.FragmentControl;
import com.zenbedor.ui.music.DownMusicMgr;
import com.zenbedor.ui.social.VipRankTipFragment;
import com.zenbedor.ui.user.CoinInfoActivity;
import com.zenbedor.ui.user.GiftInfoFragment;
import com.zenbedor.ui.video.AnimMoreDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VipJobsTest {
	MainActivity main;

	@Before
	public void setUp() {
		Host.start();
		main = Host.launchMain();
	}

	private void login(int uid, String name) {
		ModMgr.getUserMgr().onSuccess(1, uid, name, "");
		Host.idle(800);
	}

	/** Taps a view of the "mine" tab. */
	private void mine(int id) {
		// The views used here live on tab index 3, so that tab is selected first.
		main.selecttab(3);
		Host.idle(300);
		main.findViewById(id).performClick();
		Host.idle(1000);
	}

	/**
	 * getNextStartedActivity consumes the recorded intent, so each call checks the next activity
	 * started from main. The activity is built from that intent and given 1 s to load.
	 */
	private <T extends Activity> T started(Class<T> cls) {
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(cls.getName(), next.getComponent().getClassName());
		T a = Robolectric.buildActivity(cls, next).setup().get();
		Host.idle(1000);
		return a;
	}

	private String text(Activity a) {
		return Host.visibleText(a.getWindow().getDecorView());
	}

	@Test
	public void vipAndCoinShopsShowTheGoodsButNothingPassesWithoutAPaidAnswer() {
		login(10001, "小音");
		mine(R.id.vipbtn);
		VipInfoActivity vip = started(VipInfoActivity.class);
		// The page shows the goods and a total of ￥18.00 before anything is picked.
		assertTrue(text(vip), text(vip).contains("一个月会员") && text(vip).contains("永久会员(100年)") && text(vip).contains("总计：￥18.00"));
		vip.findViewById(R.id.paybtn).performClick();
		assertEquals("请勾选同意《轻音社会员服务协议》", ShadowToast.getTextOfLatestToast());
		// Paying without agreeing only toasts. Tapping the protocol tip gives agreement before
		// good4 is picked and paid for.
		vip.findViewById(R.id.vipprotocaltip).performClick();
		vip.findViewById(R.id.good4).performClick();
		vip.findViewById(R.id.paybtn).performClick();
		Host.idle(1500);
		assertEquals("支付失败，请稍后再试", ShadowToast.getTextOfLatestToast());
		// Re-reads VIP status from the server to show that the failed payment granted nothing; 0
		// means not VIP.
		ModMgr.getUserMgr().checkVip();
		Host.idle(800);
		assertEquals(0, ModMgr.getUserMgr().vipStatus());
		vip.findViewById(R.id.manpanel).performClick();
		started(ManualChargeActivity.class);
		assertEquals("网络发生错误，请稍后再试！", ShadowToast.getTextOfLatestToast());
		assertEquals(0, ModMgr.getUserMgr().vipStatus());

		mine(R.id.coinpanel);
		CoinInfoActivity coins = started(CoinInfoActivity.class);
		// The balance starts at 50, and the 600-coin pack costs ￥6.00.
		assertTrue(text(coins), text(coins).contains("硬币 50") && text(coins).contains("600硬币") && text(coins).contains("总计：￥6.00"));
		coins.findViewById(R.id.paybtn).performClick();
		Host.idle(1500);
		assertEquals("支付失败，请稍后再试", ShadowToast.getTextOfLatestToast());
		// "watch a video for coins": the ad stand-in never grants a reward, so no coins come
		mine(R.id.coinad);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle(1500);
		// Re-fetches the balance from the server, which still holds 50. String.valueOf turns a
		// missing toast into "null", so the check cannot throw.
		ModMgr.getUserMgr().fetchcoininfo();
		Host.idle(800);
		assertEquals(50, ModMgr.getUserMgr().getUserCoin());
		assertFalse(String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("硬币+"));
	}

	@Test
	public void aVipSetOnTheStandInGetsWhatTheCodeGivesVip() {
		MusicItem drama = new MusicItem();
		drama.id = 1018;
		drama.duration = 1260;
		drama.url = "http://music.media.example/music/1018.mp3";
		login(10003, "绵绵");
		assertEquals(View.INVISIBLE, main.findViewById(R.id.viptip).getVisibility());
		// A non-VIP download of this item opens the VIP page instead of saving.
		DownMusicMgr.getInst().saveMusic(drama, main);
		assertEquals(VipInfoActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		BackendServer.get().setVip(10003, "2099-12-31");
		// The finally block clears the server VIP even when an assertion fails, so later checks
		// see a non-VIP user.
		try {
			ModMgr.getUserMgr().checkVip();
			Host.idle(800);
			// Status 1 means VIP. The marker shows, the same download now starts, and the VIP page
			// offers renewal with the expiry date.
			assertEquals(1, ModMgr.getUserMgr().vipStatus());
			assertEquals(View.VISIBLE, main.findViewById(R.id.viptip).getVisibility());
			DownMusicMgr.getInst().saveMusic(drama, main);
			assertEquals("开始下载", ShadowToast.getTextOfLatestToast());
			mine(R.id.vipbtn1);
			VipInfoActivity vip = started(VipInfoActivity.class);
			assertTrue(text(vip).contains("续费") && text(vip).contains("您的会员到期时间为2099-12-31"));
		} finally {
			BackendServer.get().setVip(10003, null);
		}
		// After the VIP is cleared, a fresh check hides the marker again.
		ModMgr.getUserMgr().checkVip();
		Host.idle(800);
		assertEquals(View.INVISIBLE, main.findViewById(R.id.viptip).getVisibility());
	}

	@Test
	public void receivedGiftsTipCoinsBackAndExchangeForAMonthOfVip() {
		login(10002, "阿澈");
		// Gives the sender 3000 coins and sends all of them to user 10001, who sees the gift after
		// logging in.
		BackendServer.get().setCoins(10002, 3000);
		GiftMgr.getInstance().sendCoin(3000, 10001, 1001, 1, null);
		Host.idle(500);
		login(10001, "小音");
		// The balance is read before tipping back so the 10-coin deduction can be checked against
		// the server.
		int coins = ModMgr.getUserMgr().getUserCoin();
		mine(R.id.giftpanel);
		View page = FragmentControl.getInstance().getTopFragment().getView();
		assertTrue(FragmentControl.getInstance().getTopFragment() instanceof GiftInfoFragment);
		assertTrue(Host.visibleText(page).contains("阿澈赠送了3000硬币"));
		page.findViewById(R.id.coinview).performClick();
		Host.idle(800);
		assertEquals("赠送给阿澈硬币成功", ShadowToast.getTextOfLatestToast());
		ModMgr.getUserMgr().fetchcoininfo();
		Host.idle(800);
		assertEquals(coins - 10, ModMgr.getUserMgr().getUserCoin());

		page.findViewById(R.id.changebtn).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle(1200);
		assertEquals("成功兑换一个月会员", ShadowToast.getTextOfLatestToast());
		assertEquals(1, ModMgr.getUserMgr().vipStatus());
		page.findViewById(R.id.changebtn).performClick();
		assertTrue(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString().contains("还不能兑换"));
		BackendServer.get().setVip(10001, null);
		BackendServer.get().setCoins(10001, 50);
	}

	@Test
	public void spendingCoinsDeductsOnTheStandInWhichRefusesMoreThanTheBalance() {
		login(10001, "小音");
		VideoItem video = new VideoItem();
		video.id = 3001;
		video.url = "http://music.media.example/video/3001.mp4";
		AnimMoreDialog sheet = new AnimMoreDialog(main);
		sheet.setAnim(video);
		sheet.show();
		// Saving the video costs 5 coins, taking 50 to 45, and a fresh fetch shows that the server
		// holds the same 45.
		sheet.findViewById(R.id.savepanel).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle(800);
		assertEquals(45, ModMgr.getUserMgr().getUserCoin());
		ModMgr.getUserMgr().fetchcoininfo();
		Host.idle(800);
		assertEquals(45, ModMgr.getUserMgr().getUserCoin());

		// With a balance of 3, the same save is refused with a failure toast; the balance is then
		// set back to 50.
		BackendServer.get().setCoins(10001, 3);
		sheet = new AnimMoreDialog(main);
		sheet.setAnim(video);
		sheet.show();
		sheet.findViewById(R.id.savepanel).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle(800);
		assertEquals("请求失败，请检查网络", ShadowToast.getTextOfLatestToast());
		BackendServer.get().setCoins(10001, 50);
	}

	@Test
	public void vipRankingListsVipsAndHidesOrShowsMyOwnRow() {
		// The server makes this user a VIP so that their own row is listed.
		BackendServer.get().setVip(10002, "2099-12-31");
		login(10002, "阿澈");
		mine(R.id.viprank);
		assertTrue(FragmentControl.getInstance().getTopFragment() instanceof VipRankTipFragment);
		View page = FragmentControl.getInstance().getTopFragment().getView();
		assertTrue(Host.visibleText(page).contains("阿澈"));
		// Hiding replaces the user's name with 神秘用户. After reopening, showing puts the real name
		// back.
		Host.clickText(page, "隐藏信息");
		Host.idle(600);
		assertTrue(Host.visibleText(page).contains("神秘用户"));
		FragmentControl.getInstance().closeFragment();
		Host.idle(300);
		mine(R.id.viprank);
		page = FragmentControl.getInstance().getTopFragment().getView();
		Host.clickText(page, "显示信息");
		Host.idle(600);
		assertTrue(Host.visibleText(page).contains("阿澈") && !Host.visibleText(page).contains("神秘用户"));
	}

	@Test
	public void aPaymentPictureGoneFromDiskEndsTheSendSoTheNextOneRuns() {
		login(10001, "小音");
		// A one-slot array lets the anonymous delegate store the message it receives.
		final String[] said = new String[1];
		ManualVipControl.sendDelegate delegate = new ManualVipControl.sendDelegate() {
			public void onSendStart() {}
			public void onSendProgress(int p) {}
			public void onSendFinish(boolean result, String msg) { said[0] = msg; }
		};
		String gone = new java.io.File(main.getCacheDir(), "bill-gone.jpg").getPath();
		// Sending a path that has no file reports the upload failure through onSendFinish. The
		// second call reporting again shows that the first send ended and did not block the next
		// one.
		ManualVipControl.getInstance().sendPicCase(gone, 1, delegate);
		Host.idle(500);
		assertEquals("上传图片失败，请稍后再试", said[0]);
		said[0] = null;
		ManualVipControl.getInstance().sendPicCase(gone, 1, delegate);
		Host.idle(500);
		assertEquals("上传图片失败，请稍后再试", said[0]);
	}
}
