/*
 * Drives the app from the music tab to the role chat and checks the chat's replies and its daily
 * limit. The test opens the music tab's third page and polls the view tree until a role row shows.
 * It taps the row and builds the chat activity from the intent that the tap records. Messages go
 * in through the comment bar, and each reply is read from the message list. The config values and
 * the logout set beforehand make the user a non-VIP with a quota of one, so the quota dialog
 * appears; a VIP login afterwards lifts the limit.
 */
package com.zenbedor.ui.role;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.konking.Host;
import com.zenbedor.konking.MainActivity;
import com.zenbedor.konking.R;
import com.zenbedor.mod.role.RoleItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Role rows of a music category open the AI role chat; the daily free quota holds for non-VIP users. */
@RunWith(RobolectricTestRunner.class)
public class RoleChatTest {
	/** Lets the workers waiting on the main thread (MessageManager.syncRun) finish before the looper is reset. */
	@After
	public void settle() {
		Host.idle(2000);
	}

	/**
	 * Searches depth-first and returns the first view that has the list1 id and a RoleItem tag. It
	 * returns null when no such row exists yet, which lets the caller keep polling.
	 */
	private static View shownRole(View v) {
		if (v.getId() == R.id.list1 && v.getTag() instanceof RoleItem)
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View r = shownRole(((ViewGroup) v).getChildAt(i));
				if (r != null)
					return r;
			}
		return null;
	}

	/**
	 * Fires the IME send action on the box itself rather than tapping a button. The 800 ms idle
	 * gives the reply time to reach the list before the caller asserts.
	 */
	private static void send(RoleChatActivity chat, String s) {
		EditText ed = (EditText) chat.findViewById(R.id.commentbar);
		ed.setText(s);
		ed.onEditorAction(EditorInfo.IME_ACTION_SEND);
		Host.idle(800);
	}

	@Test
	public void roleRowOpensChatThatAnswersUntilTheFreeQuotaIsUsed() {
		Host.start();
		MainActivity main = Host.launchMain();
		// the server's quota: one free message a day
		ConfMgr.setIntValue("appconfig", "server_viprolemsg", 1, false);
		ConfMgr.setIntValue("appconfig", "server_rolemsgfirst", 1, false);
		ModMgr.getUserMgr().logout();
		// the music tab's 流行 page (after 一起听 and 热门)
		((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(2);
		View role = null;
		// The page's rows load asynchronously, so the loop checks up to 50 times at 200 ms, about
		// 10 s in all, and stops at the first role row found.
		for (int i = 0; i < 50 && role == null; i++) {
			Host.idle(200);
			role = shownRole(main.getWindow().getDecorView());
		}
		role.performClick();
		// Under Robolectric the click only records the intent, so the chat activity is built here
		// from that same intent.
		Intent open = shadowOf(main).getNextStartedActivity();
		RoleChatActivity chat = Robolectric.buildActivity(RoleChatActivity.class, open).setup().get();
		Host.idle(1000);
		assertEquals("简介：温柔的聊天伙伴，陪你聊音乐和心事", ((TextView) chat.findViewById(R.id.infoview)).getText().toString());

		send(chat, "今天听什么歌");
		assertTrue(Host.visibleText(chat.findViewById(R.id.message_list)).contains("小暖：你说“今天听什么歌”，我听到了。"));
		send(chat, "再推荐一首");
		send(chat, "还有吗");
		// After the extra sends the latest dialog must be the quota alert, and its text names the
		// limit of 1 set above.
		AlertDialog quota = (AlertDialog) Host.dialog();
		assertTrue(Host.visibleText(quota.getWindow().getDecorView()).contains("每日限额1条"));
		quota.dismiss();

		// VIP chats on without a limit
		BackendServer.get().setVip(10001, "2099-12-31");
		// The server marks the user as VIP first, so the login callback that follows loads VIP
		// status, and the same chat then answers again.
		ModMgr.getUserMgr().onSuccess(1, 10001, "小音", "");
		Host.idle(800);
		send(chat, "还有吗");
		assertTrue(Host.visibleText(chat.findViewById(R.id.message_list)).contains("小暖：你说“还有吗”，我听到了。"));
	}
}
