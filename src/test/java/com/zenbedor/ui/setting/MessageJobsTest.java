/*
 * Exercises the message centre and private chats for logged-in users. Each test starts the host
 * and main activity and logs in by calling the user manager's success callback directly. Remind
 * rows open their source, take a reply, or are deleted through their action sheet. A private chat
 * is built from a hand-made intent, and its messages raise the recipient's badge and unread count,
 * which clear on opening. The tests also check paging back to older messages and playing a song
 * shared in a chat.
 */
package com.zenbedor.ui.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;

import com.zenbedor.base.bean.UserItem;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.konking.Host;
import com.zenbedor.konking.MainActivity;
import com.zenbedor.konking.R;
import com.zenbedor.ui.music.service.MusicControl;
import com.zenbedor.ui.lib.FragmentControl;
import com.zenbedor.ui.music.MusicPlayActivity;
import com.zenbedor.ui.video.PlayAnimActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessageJobsTest {
	/**
	 * Set anew by setUp before every test.
	 */
	MainActivity main;

	@Before
	public void setUp() {
		Host.start();
		main = Host.launchMain();
	}

	/**
	 * Simulates a finished login for the given uid. The idle lets listeners refresh the user state
	 * and the badges.
	 */
	private void login(int uid, String name) {
		ModMgr.getUserMgr().onSuccess(1, uid, name, "");
		Host.idle(800);
	}

	private static View top() {
		return FragmentControl.getInstance().getTopFragment().getView();
	}

	/**
	 * The cast assumes the message button put MessageFragment on top within the 1.5 s idle.
	 */
	private View openCentre() {
		main.findViewById(R.id.message).performClick();
		Host.idle(1500);
		return ((MessageFragment) FragmentControl.getInstance().getTopFragment()).getView();
	}

	/** Taps a remind row and then a button of its action sheet. */
	private void remindAction(String text, int button) {
		Host.clickText(FragmentControl.getInstance().getTopFragment().getView(), text);
		Host.idle(100);
		// Relies on the latest dialog being the action sheet just opened by the row tap.
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
		Host.idle(800);
	}

	/**
	 * The chat reads its partner from a Bundle that holds the serializable UserItem under "user",
	 * and that Bundle is itself put in the intent under "user".
	 */
	private PrivateMsgDetailActivity chatWith(int uid, String name) {
		UserItem friend = new UserItem();
		friend.id = uid;
		friend.name = name;
		Bundle b = new Bundle();
		b.putSerializable("user", friend);
		PrivateMsgDetailActivity chat = Robolectric.buildActivity(PrivateMsgDetailActivity.class,
				new Intent(main, PrivateMsgDetailActivity.class).putExtra("user", b)).setup().get();
		Host.idle(800);
		return chat;
	}

	@Test
	public void remindMessagesOpenTheirSourceTakeAReplyAndCanBeDeleted() {
		login(10001, "小音");
		View centre = openCentre();
		String text = Host.visibleText(centre);
		// The text is the assert message, so a failure prints what was shown. The third phrase
		// must not be listed.
		assertTrue(text, text.contains("晚上听特别舒服") && text.contains("好美的夜景") && !text.contains("单曲循环中"));

		// The same action opens a different source for each row: a music message page for the
		// first and the video player activity for the second.
		remindAction("晚上听特别舒服", R.id.morebtn);
		assertTrue(FragmentControl.getInstance().getTopFragment() instanceof MusicMessageFragment);
		FragmentControl.getInstance().closeFragment();
		Host.idle(300);
		remindAction("好美的夜景", R.id.morebtn);
		assertEquals(PlayAnimActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		remindAction("晚上听特别舒服", R.id.replybtn);
		assertTrue(FragmentControl.getInstance().getTopFragment() instanceof MessageReplyFragment);
		((EditText) top().findViewById(R.id.contentview)).setText("谢谢喜欢");
		// tv_Right submits the reply, after which the centre is back on top.
		top().findViewById(R.id.tv_Right).performClick();
		Host.idle(1000);
		assertTrue(FragmentControl.getInstance().getTopFragment() instanceof MessageFragment);

		remindAction("同感", R.id.deletebtn);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle(800);
		assertFalse(Host.visibleText(FragmentControl.getInstance().getTopFragment().getView()).contains("同感"));
		FragmentControl.getInstance().closeFragment();
		Host.idle(300);
		assertFalse(Host.visibleText(openCentre()).contains("同感"));
	}

	@Test
	public void privateChatSendsCountsUnreadClearsItAndPagesBack() {
		login(10003, "绵绵");
		PrivateMsgDetailActivity chat = chatWith(10001, "小音");
		// Sends 21 messages one by one, idling 200 ms between them. The recipient later counts 22
		// unread, which means one message already stood in this conversation; the full history of
		// 22 below bears this out.
		for (int i = 1; i <= 21; i++) {
			((EditText) chat.findViewById(R.id.textview)).setText("第" + i + "条");
			chat.findViewById(R.id.sendbtn).performClick();
			Host.idle(200);
		}
		assertTrue(Host.visibleText(chat.findViewById(R.id.textlist)).contains("第21条"));
		// A send empties the input box.
		assertEquals("", ((EditText) chat.findViewById(R.id.textview)).getText().toString());

		login(10001, "小音");
		assertEquals(View.VISIBLE, main.findViewById(R.id.newmsg).getVisibility());
		View centre = openCentre();
		// Opening the centre hides the badge, but the row's count stays until the conversation
		// itself is tapped.
		assertEquals(View.GONE, main.findViewById(R.id.newmsg).getVisibility());
		assertTrue(unread(centre, "22"));
		Host.clickText(centre, "第21条");
		Host.idle(500);
		assertFalse(unread(centre, "22"));
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(PrivateMsgDetailActivity.class.getName(), next.getComponent().getClassName());

		PrivateMsgDetailActivity back = Robolectric.buildActivity(PrivateMsgDetailActivity.class, next).setup().get();
		Host.idle(800);
		ListView list = (ListView) back.findViewById(R.id.textlist);
		// The first page shows 20 messages, and the adapter holds one item besides the messages,
		// hence the minus one.
		assertEquals(20, list.getAdapter().getCount() - 1);
		AbsListView.OnScrollListener drag = shadowOf(list).getOnScrollListener();
		// Calls the scroll listener directly, first a touch drag and then a scroll with item 0
		// first visible. That loads the older page and brings the total to 22.
		drag.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		drag.onScroll(list, 0, 5, list.getCount());
		Host.idle(800);
		assertEquals(22, list.getAdapter().getCount() - 1);
		FragmentControl.getInstance().closeFragment();
		Host.idle(300);
		assertFalse(unread(openCentre(), "22"));
	}

	@Test
	public void aSongSharedInAChatPlaysWhenTapped() {
		login(10003, "绵绵");
		PrivateMsgDetailActivity chat = chatWith(10002, "阿澈");
		// Tapping the shared song row starts the player activity and sets the playing item to id
		// 1003.
		Host.clickText(chat.findViewById(R.id.textlist), "雨后钢琴");
		Host.idle(800);
		assertEquals(MusicPlayActivity.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
		assertEquals(1003, MusicControl.getInstance().getPlayMusic().id);
	}

	/** Whether a shown row holds exactly this text (an unread count). */
	private static boolean unread(View centre, String count) {
		// Wrapping both sides in newlines matches only a whole line. A leading newline is added so
		// the first line can match, and a row such as 第22条 does not count as 22.
		return ("\n" + Host.visibleText(centre)).contains("\n" + count + "\n");
	}
}
