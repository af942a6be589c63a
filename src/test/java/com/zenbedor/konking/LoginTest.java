/*
 * Runs the phone-login flows end to end against BackendServer through the real activities. Each
 * test starts from the launcher through Host and opens login from the main screen's feedback view.
 * It then fills PhLoginActivity's number and code fields and clicks them, with Host.idle giving
 * the server round trips time. setUp and tearDown log out any user, because the user manager lives
 * outside the activities and would otherwise carry a login into the next test. The restart case
 * clears ModMgr's userMgr field by reflection, so the login has to come back from saved state.
 */
package com.zenbedor.konking;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.ui.lib.FragmentControl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	@Before
	public void setUp() {
		Host.start();
		// Host.start runs first, so a login left over from an earlier test is cleared with the app
		// already configured.
		tearDown();
	}

	@After
	public void tearDown() {
		if (ModMgr.getUserMgr().isLogin())
			ModMgr.getUserMgr().logout();
	}

	/** The top bar's login text → LoginActivity → 手机号登录 → PhLoginActivity (started from the main screen). */
	private static PhLoginActivity openPhoneLogin(MainActivity main) {
		main.findViewById(R.id.feedback).performClick();
		// Robolectric records started intents without launching them, so each one is replayed into
		// a newly built activity.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		login.findViewById(R.id.phonelog).performClick();
		// LoginActivity finishes itself once it hands over to phone login.
		assertTrue(login.isFinishing());
		return Robolectric.buildActivity(PhLoginActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	private static void sendCode(PhLoginActivity ph, String phone) {
		((EditText) ph.findViewById(R.id.phonenum)).setText(phone);
		ph.findViewById(R.id.getinfo).performClick();
		// 600 ms gives the code request time to reach the server and its answer time to show.
		Host.idle(600);
	}

	private static void enterCode(PhLoginActivity ph, String code) {
		((EditText) ph.findViewById(R.id.infotv)).setText(code);
		ph.findViewById(R.id.ok).performClick();
		Host.idle(1200);
	}

	@Test
	public void phoneLoginShowsTheUserOnTheMainScreenSurvivesARestartAndLogsOut() throws Exception {
		// Ties user 10003 to this number on the server, so the number is allowed to log in.
		BackendServer.get().setPhone(10003, "13800000003");
		MainActivity main = Host.launchMain();
		PhLoginActivity ph = openPhoneLogin(main);
		sendCode(ph, "13800000003");
		// The server keeps the code it issued, so the test reads it from there.
		enterCode(ph, BackendServer.get().smsCode("13800000003"));
		assertEquals(10003, ModMgr.getUserMgr().getUserID());
		assertEquals("绵绵", ModMgr.getUserMgr().getUserName());
		assertEquals("13800000003", ModMgr.getUserMgr().getUserItem().phone);
		assertTrue(ph.isFinishing());
		// the observers' LoginSuccess: the avatar takes the place of the login text
		assertEquals(View.INVISIBLE, main.findViewById(R.id.feedback).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.userface).getVisibility());

		// a restart: the process's modules are gone, the saved login remains
		Field f = ModMgr.class.getDeclaredField("userMgr");
		f.setAccessible(true);
		// Setting the static field to null drops the in-memory user manager, so the next access
		// has to rebuild it.
		f.set(null, null);
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		for (int i = 0; i < 100 && again.getMainControl() == null; i++)
			Host.idle(100);
		Host.idle(1500);
		assertEquals(10003, ModMgr.getUserMgr().getUserID());
		// The restored login shows on the new main screen as the avatar, not the login text.
		assertEquals(View.INVISIBLE, again.findViewById(R.id.feedback).getVisibility());

		// logout from the settings page brings the login text back
		again.findViewById(R.id.setting).performClick();
		Host.idle(300);
		// The settings page is the top fragment, and its logout panel is found inside that
		// fragment's view.
		FragmentControl.getInstance().getTopFragment().getView().findViewById(R.id.logout_panel).performClick();
		Host.idle(300);
		assertFalse(ModMgr.getUserMgr().isLogin());
		assertEquals(View.VISIBLE, again.findViewById(R.id.feedback).getVisibility());
	}

	@Test
	public void aWrongCodeOrAnUnboundPhoneLogsNobodyIn() {
		BackendServer.get().setPhone(10003, "13800000003");
		MainActivity main = Host.launchMain();
		PhLoginActivity ph = openPhoneLogin(main);
		sendCode(ph, "13912345678");
		assertEquals("该手机号码没有绑定用户，不能登录哦", ((TextView) ph.findViewById(R.id.tip3)).getText().toString());
		// The server stored no code for an unbound number, so none was issued.
		assertNull(BackendServer.get().smsCode("13912345678"));

		sendCode(ph, "13800000003");
		String code = BackendServer.get().smsCode("13800000003");
		// Picks whichever of two codes differs from the issued one, so the entry is always wrong.
		enterCode(ph, code.equals("111111") ? "222222" : "111111");
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(ModMgr.getUserMgr().isLogin());
		assertFalse(ph.isFinishing());
	}

	@Test
	public void aNumberTheServerRejectsLeavesTheCodeButtonUsable() {
		MainActivity main = Host.launchMain();
		PhLoginActivity ph = openPhoneLogin(main);
		// The server rejects this number as malformed; the code button must stay enabled so the
		// user can try again.
		sendCode(ph, "23800000003");
		assertEquals("手机号码格式不正确", ShadowToast.getTextOfLatestToast());
		assertTrue(ph.findViewById(R.id.getinfo).isEnabled());
	}

	@Test
	public void qqAndWeChatSignInEndInTheLoginFailure() {
		MainActivity main = Host.launchMain();
		// Both buttons take the same path: the login page finishes, a failure toast shows, and the
		// login text stays on the main screen.
		for (int id : new int[] {R.id.qqlog, R.id.wxlog}) {
			main.findViewById(R.id.feedback).performClick();
			LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
			login.findViewById(id).performClick();
			Host.idle(300);
			assertTrue(login.isFinishing());
			assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
			assertFalse(ModMgr.getUserMgr().isLogin());
			assertEquals(View.VISIBLE, main.findViewById(R.id.feedback).getVisibility());
		}
	}

	@Test
	public void bindingAPhoneNeedsItsCodeAndTakesAFreeNumberOnly() {
		MainActivity main = Host.launchMain();
		// Logs in directly as user 10001 without the phone flow, so the phone page can be opened
		// in bind mode.
		ModMgr.getUserMgr().onSuccess(2, 10001, "小音", "");
		Host.idle(500);
		Intent intent = new Intent(main, PhLoginActivity.class);
		// The "bind" value under para makes PhLoginActivity bind a number to the current user
		// instead of logging in.
		intent.putExtra("para", "bind");
		PhLoginActivity ph = Robolectric.buildActivity(PhLoginActivity.class, intent).setup().get();
		sendCode(ph, "13700000001");
		enterCode(ph, BackendServer.get().smsCode("13700000001"));
		assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
		assertEquals("13700000001", ModMgr.getUserMgr().getUserItem().phone);
		assertTrue(ph.isFinishing());

		// The same intent and the now-bound number: the server refuses a second binding, and a
		// toast reports it.
		PhLoginActivity other = Robolectric.buildActivity(PhLoginActivity.class, intent).setup().get();
		sendCode(other, "13700000001");
		assertEquals("该手机号码已经绑定了账号哦", ShadowToast.getTextOfLatestToast());
	}
}
