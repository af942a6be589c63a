/*
 * Covers the ways the app can start and a few behaviours around the main screen. Consenting stores
 * showprivate as true and shows the four-tab screen with the server's songs. Declining stores
 * false and starts SimpleMainActivity, where tapping a song starts the shadow MediaPlayer. Other
 * tests check that back closes the top page, that a clip copied while another activity is in front
 * survives the return, and that the splash screen finishes itself when no ad arrives.
 */
package com.zenbedor.konking;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TabHost;

import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.ui.lib.FragmentControl;
import com.zenbedor.ui.setting.SettingFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Before
	public void setUp() {
		Host.start();
	}

	@Test
	public void consentOpensTheMainScreenWithFourTabsAndTheServersSongs() {
		MainActivity main = Host.launchMain();
		assertTrue(ConfMgr.getBoolValue("appconfig", "showprivate", false));
		assertEquals(4, ((TabHost) main.findViewById(R.id.myTabHost)).getTabWidget().getTabCount());
		// The song title comes from the BackendServer's list, so finding it among the visible text
		// shows that the list was fetched and shown.
		assertTrue(Host.visibleText(main.getWindow().getDecorView()).contains("十五秒的心动"));
	}

	@Test
	public void declineOpensBasicModeWhereATapPlaysAHotSong() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Host.idle(200);
		((AlertDialog) Host.dialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Host.idle(100);
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(SimpleMainActivity.class.getName(), next.getComponent().getClassName());
		assertFalse(ConfMgr.getBoolValue("appconfig", "showprivate", false));

		SimpleMainActivity simple = Robolectric.buildActivity(SimpleMainActivity.class, next).setup().get();
		Host.idle(1500);
		Host.clickText(simple.getWindow().getDecorView(), "十五秒的心动");
		Host.idle(300);
		// Checks the activity's mediaPlayer field; the song was picked from the list loaded in the
		// previous 1.5 s.
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(simple.mediaPlayer).getState());
	}

	@Test
	public void backClosesTheTopPageAndKeepsTheMainScreen() {
		MainActivity main = Host.launchMain();
		main.findViewById(R.id.setting).performClick();
		Host.idle(300);
		assertTrue(FragmentControl.getInstance().getTopFragment() instanceof SettingFragment);
		// The key goes straight to onKeyDown, not through the window.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Host.idle(500);
		assertTrue(FragmentControl.getInstance().isMainLayerShow());
		assertEquals(View.VISIBLE, main.findViewById(R.id.myTabHost).getVisibility());
	}

	@Test
	public void textCopiedElsewhereStaysOnTheClipboardOnReturn() {
		MainActivity main = Host.launchMain();
		main.findViewById(R.id.feedback).performClick();
		ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class, shadowOf(main).getNextStartedActivity()).setup();
		login.pause();
		ClipboardManager cm = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
		// The clip is set while LoginActivity is paused, as if another app had copied text, and
		// 2.5 s pass before the return.
		cm.setPrimaryClip(ClipData.newPlainText("", "copied elsewhere"));
		Host.idle(2500);
		login.resume();
		// idleFor advances the paused looper's clock by 1.1 s, so tasks the resume posted with a
		// delay run before the clipboard is checked.
		shadowOf(Looper.getMainLooper()).idleFor(1100, TimeUnit.MILLISECONDS);
		assertEquals("copied elsewhere", cm.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void splashClosesItselfWhenNoAdComes() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Host.idle(200);
		// 200 ms with no ad is already enough for the splash screen to finish.
		assertTrue(splash.isFinishing());
	}
}
