/*
 * Walks the settings page and the youth-mode lock through their visible effects. The helpers tap
 * views in the top fragment, confirm the latest dialog, and type digits into the hidden box of the
 * password page, returning the error tip. One test sets and clears the sleep timer, sends
 * feedback, opens the info pages, clears the cache, and logs out. The other sets a youth-mode
 * password with confirmation and checks that a new main activity asks for it. It then turns the
 * mode off with the same password.
 */
package com.zenbedor.ui.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.konking.Host;
import com.zenbedor.konking.MainActivity;
import com.zenbedor.konking.MinorityActivity;
import com.zenbedor.konking.R;
import com.zenbedor.ui.lib.FragmentControl;
import com.zenbedor.ui.social.BrowserActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingJobsTest {
	MainActivity main;

	@Before
	public void setUp() {
		Host.start();
		main = Host.launchMain();
	}

	private View top() {
		return FragmentControl.getInstance().getTopFragment().getView();
	}

	/**
	 * Clicks in whatever fragment is on top and waits 600 ms for the page or dialog to change.
	 */
	private void tap(int id) {
		top().findViewById(id).performClick();
		Host.idle(600);
	}

	/**
	 * The cast assumes the latest dialog is an AlertDialog.
	 */
	private void positive() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle(300);
	}

	/** Types the digits into a password box (the hidden EditText under the boxes) and taps the button. */
	private String password(String digits) {
		((EditText) ((ViewGroup) top().findViewById(R.id.pwdview)).getChildAt(1)).setText(digits);
		tap(R.id.setbtn);
		// Returns an empty string when the current page has no inputtip view.
		return top().findViewById(R.id.inputtip) == null ? "" : ((TextView) top().findViewById(R.id.inputtip)).getText().toString();
	}

	@Test
	public void settingsRunTheTimerFeedbackPagesCacheAndLogout() {
		ModMgr.getUserMgr().onSuccess(1, 10003, "绵绵", "");
		Host.idle(500);
		main.findViewById(R.id.setting).performClick();
		Host.idle(500);
		// Entering 30 sets the timer tip. Opening the dialog again and confirming without typing
		// leaves the tip empty.
		tap(R.id.time_panel);
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.editText1)).setText("30");
		positive();
		assertEquals("30分后停播", ((TextView) top().findViewById(R.id.timetip)).getText().toString());
		tap(R.id.time_panel);
		positive();
		assertEquals("", ((TextView) top().findViewById(R.id.timetip)).getText().toString());

		tap(R.id.advise_panel);
		assertTrue(FragmentControl.getInstance().getTopFragment() instanceof AdviseFragment);
		((EditText) top().findViewById(R.id.contentedit)).setText("希望增加歌词翻译");
		// Sending feedback shows a toast and returns to the settings page.
		tap(R.id.sendbtn);
		assertEquals("感谢您的反馈，我们会尽快处理", ShadowToast.getTextOfLatestToast());
		assertTrue(FragmentControl.getInstance().getTopFragment() instanceof SettingFragment);

		tap(R.id.about_panel);
		assertTrue(FragmentControl.getInstance().getTopFragment() instanceof AboutFragment);
		FragmentControl.getInstance().closeFragment();
		Host.idle(300);
		// The policy, protocol and rating panels only start activities, and the test checks each
		// recorded intent's target, url, title or data.
		tap(R.id.policy_panel);
		Intent page = shadowOf(main).getNextStartedActivity();
		assertEquals(BrowserActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("http://share.example/share_files/private_policy.html", page.getStringExtra("url"));
		tap(R.id.protocol_panel);
		assertEquals("用户协议", shadowOf(main).getNextStartedActivity().getStringExtra("title"));
		tap(R.id.evaluate_panel);
		assertTrue(shadowOf(main).getNextStartedActivity().getDataString().startsWith("market://details?id="));

		tap(R.id.clearcache_panel);
		assertEquals("缓存清除完成", ShadowToast.getTextOfLatestToast());
		// Logging out shows a toast and ends the login.
		tap(R.id.logout_panel);
		assertEquals("登出成功", ShadowToast.getTextOfLatestToast());
		assertFalse(ModMgr.getUserMgr().isLogin());
	}

	@Test
	public void youthModeNeedsAConfirmedPasswordAsksForItAtStartAndTurnsOffWithIt() {
		// nothing in the app opens the youth-mode page: it is pushed as its callers would
		FragmentControl.getInstance().showMainFrag(new MinorityFragment(), "MinorityFragment");
		Host.idle(300);
		// The first setbtn opens the password page. Fewer than 4 digits are refused, and a valid
		// entry moves on to a confirm page.
		tap(R.id.setbtn);
		assertEquals("至少设置4个数字", password("12"));
		password("1234");
		assertEquals("确认密码", ((TextView) top().findViewById(R.id.title_text)).getText().toString());
		assertEquals("密码输入不一致", password("4321"));
		password("1234");
		// A matching confirmation stores the mode in config and hides the message button.
		assertTrue(ConfMgr.getBoolValue("appconfig", "minoritystatus", false));
		assertEquals(View.GONE, main.findViewById(R.id.message).getVisibility());

		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Polls up to 100 times at 100 ms, about 10 s, until the new main activity has its main
		// control. Its start must then have asked for the lock activity.
		for (int i = 0; i < 100 && again.getMainControl() == null; i++)
			Host.idle(100);
		Intent ask = shadowOf(again).getNextStartedActivity();
		assertEquals(MinorityActivity.class.getName(), ask.getComponent().getClassName());
		MinorityActivity lock = Robolectric.buildActivity(MinorityActivity.class, ask).setup().get();
		EditText box = (EditText) ((ViewGroup) lock.findViewById(R.id.pwdview)).getChildAt(1);
		// Setting the text alone runs the check, with no button. A wrong code shows the error, and
		// the right one finishes the lock.
		box.setText("0000");
		assertEquals("密码输入错误", ((TextView) lock.findViewById(R.id.inputtip)).getText().toString());
		box.setText("1234");
		assertTrue(lock.isFinishing());

		FragmentControl.getInstance().showMainFrag(new MinorityFragment(), "MinorityFragment");
		Host.idle(300);
		// With the mode on, setbtn opens the turn-off page. A wrong code is refused, and the right
		// one turns the mode off and shows the message button again on the newer main activity.
		tap(R.id.setbtn);
		assertEquals("关闭青少年模式", ((TextView) top().findViewById(R.id.title_text)).getText().toString());
		assertEquals("密码输入不一致", password("1111"));
		password("1234");
		assertFalse(ConfMgr.getBoolValue("appconfig", "minoritystatus", false));
		assertEquals(View.VISIBLE, again.findViewById(R.id.message).getVisibility());
	}
}
