/*
 * Tests the now-playing screen's social features against the backend: uploading and reporting
 * lyrics, posting, mentioning, liking, deleting, replying to and reporting comments, comment
 * paging, and saving the cover. Every test opens the screen through MusicJobs.playFirstSong and
 * switches users with login, so one comment is seen by its author and by others. Rows are found by
 * their visible text through row, and results are read from toasts, views or the backend's
 * records.
 */
package com.zenbedor.ui.music;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.text.Spanned;

import com.zenbedor.base.bean.MusicItem;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.konking.Host;
import com.zenbedor.konking.R;
import com.zenbedor.ui.common.MentionUserSpan;
import com.zenbedor.ui.music.service.MusicControl;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Now playing: lyrics (show, upload, report), comments (post, mentions, like, delete, reply, report, paging), cover saved, danmu, like, download, add to sheet. */
@RunWith(RobolectricTestRunner.class)
public class NowPlayingTest {
	/** Lets the workers waiting on the main thread (MessageManager.syncRun) finish before the looper is reset. */
	@After
	public void settle() {
		Host.idle(2000);
	}

	static void login(int uid) {
		// Reports a successful login for the given uid, as the user manager's callback would; the
		// idle lets listeners refresh.
		ModMgr.getUserMgr().onSuccess(1, uid, "小音", "");
		Host.idle(500);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The row of a list whose text holds s, or null. */
	static View row(ListView list, String s) {
		// Lays out the adapter's rows first; rows not laid out would not be among the children.
		shadowOf(list).populateItems();
		for (int i = 0; i < list.getChildCount(); i++)
			if (Host.visibleText(list.getChildAt(i)).contains(s))
				return list.getChildAt(i);
		return null;
	}

	@Test
	public void lyricUploadedForThePlayingSongIsShown() {
		MusicPlayActivity play = MusicJobs.playFirstSong();
		login(10001);
		MusicItem song = MusicControl.getInstance().getPlayMusic();
		assertEquals("上传歌词", text(play.getWindow().getDecorView(), R.id.uplyric));
		play.findViewById(R.id.uplyric).performClick();
		Intent up = shadowOf(play).getNextStartedActivity();
		UpLyricActivity upload = Robolectric.buildActivity(UpLyricActivity.class, up).setup().get();
		String lyric = "[00:01.00]第一句歌词写在这里\n[00:05.00]第二句歌词写在这里\n[00:09.00]第三句歌词写在这里\n[00:13.00]第四句歌词";
		((EditText) upload.findViewById(R.id.lyric)).setText(lyric);
		upload.findViewById(R.id.righttv).performClick();
		Host.idle(1000);
		assertEquals("上传成功，请等待审核", ShadowToast.getTextOfLatestToast());
		// A finishing activity shows the upload screen closed itself after the success toast.
		assertTrue(upload.isFinishing());

		// the next time the song's page loads, the lyric is there
		MusicPlayActivity again = Robolectric.buildActivity(MusicPlayActivity.class).setup().get();
		Host.idle(1500);
		assertEquals(song.id, MusicControl.getInstance().getPlayMusic().id);
		assertEquals(lyric, text(again.getWindow().getDecorView(), R.id.lyrictext));
	}

	@Test
	public void wrongLyricReported() {
		MusicPlayActivity play = MusicJobs.playFirstSong();
		login(10003);
		// the song with a lyric (晚风邮局)
		for (int i = 0; i < 30 && MusicControl.getInstance().getPlayMusic().id != 1001; i++) {
			play.findViewById(R.id.nextbtn).performClick();
			Host.idle(300);
		}
		Host.idle(800);
		play.findViewById(R.id.lyricreport).performClick();
		AlertDialog report = (AlertDialog) Host.dialog();
		// Picks report reason 1 before confirming.
		shadowOf(report).clickOnItem(1);
		report.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle(1000);
		assertEquals("歌词报错成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void commentMentionsAFollowedAndASearchedUser() {
		MusicPlayActivity play = MusicJobs.playFirstSong();
		login(10002);
		play.findViewById(R.id.commentshowbtn).performClick();
		Host.idle(800);
		View users = play.findViewById(R.id.recycler_view);
		// @ lists the users followed
		play.findViewById(R.id.mentionbtn).performClick();
		Host.idle(1000);
		Host.clickText(users, "小音");
		// @ and a name searches all users
		EditText bar = (EditText) play.findViewById(R.id.commentbar);
		// Appending keeps the first mention already inserted, and the @ prefix plus text makes the
		// app search all users.
		bar.getText().append("@绵");
		Host.idle(1000);
		Host.clickText(users, "绵绵");
		bar.getText().append("一起听");
		play.findViewById(R.id.sendbtn).performClick();
		Host.idle(1500);
		assertEquals("发送评论成功", ShadowToast.getTextOfLatestToast());
		TextView content = (TextView) row((ListView) play.findViewById(R.id.comment_list), "一起听").findViewById(R.id.contentview);
		Spanned text = (Spanned) content.getText();
		StringBuilder names = new StringBuilder();
		// Collects the mention spans in their order in the text, so both names must be spans, not
		// plain text.
		for (MentionUserSpan span : text.getSpans(0, text.length(), MentionUserSpan.class))
			names.append(text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)));
		assertEquals("@小音@绵绵", names.toString());
	}

	@Test
	public void commentPostedLikedAndDeleted() {
		MusicPlayActivity play = MusicJobs.playFirstSong();
		play.findViewById(R.id.commentshowbtn).performClick();
		Host.idle(1000);
		// posting needs a login
		ModMgr.getUserMgr().logout();
		play.findViewById(R.id.sendbtn).performClick();
		// With no user logged in, send opens the login screen instead of posting.
		assertEquals("com.zenbedor.konking.LoginActivity", shadowOf(play).getNextStartedActivity().getComponent().getClassName());
		login(10001);
		((EditText) play.findViewById(R.id.commentbar)).setText("副歌太好听了");
		play.findViewById(R.id.sendbtn).performClick();
		Host.idle(1500);
		assertEquals("发送评论成功", ShadowToast.getTextOfLatestToast());
		ListView list = (ListView) play.findViewById(R.id.comment_list);
		View mine = row(list, "副歌太好听了");
		assertNotNull(mine);

		// another user likes it
		login(10002);
		mine.findViewById(R.id.likeview).performClick();
		Host.idle(800);
		// The like count is shown with a leading space.
		assertEquals(" 1", text(row(list, "副歌太好听了"), R.id.likeview));

		// the author deletes it from the comment's menu
		login(10001);
		// Closing and reopening the comments reloads them, so the like count read next is the
		// backend's.
		play.findViewById(R.id.commentreturnbtn).performClick();
		play.findViewById(R.id.commentshowbtn).performClick();
		Host.idle(1000);
		assertEquals(" 1", text(row(list, "副歌太好听了"), R.id.likeview));
		// A long click on the content opens the comment's menu; delete then asks for confirmation
		// in a second dialog.
		row(list, "副歌太好听了").findViewById(R.id.contentpanel).performLongClick();
		Host.dialog().findViewById(R.id.deletepanel).performClick();
		((AlertDialog) Host.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle(1000);
		assertEquals(null, row(list, "副歌太好听了"));
	}

	@Test
	public void commentRepliedToAndReportedFromItsMenu() {
		MusicPlayActivity play = MusicJobs.playFirstSong();
		login(10001);
		play.findViewById(R.id.commentshowbtn).performClick();
		Host.idle(800);
		((EditText) play.findViewById(R.id.commentbar)).setText("前奏一响就哭了");
		play.findViewById(R.id.sendbtn).performClick();
		Host.idle(1500);
		ListView list = (ListView) play.findViewById(R.id.comment_list);

		// another user replies from the comment's menu
		login(10002);
		row(list, "前奏一响就哭了").findViewById(R.id.contentpanel).performLongClick();
		Host.dialog().findViewById(R.id.replypanel).performClick();
		EditText bar = (EditText) play.findViewById(R.id.commentbar);
		// Choosing reply sets the hint to the target comment's author.
		assertEquals("回复小音:", bar.getHint().toString());
		bar.setText("抱抱你");
		play.findViewById(R.id.sendbtn).performClick();
		Host.idle(1500);
		assertEquals("发送评论成功", ShadowToast.getTextOfLatestToast());
		// The reply row's text starts with an @ to the author, and its quote field holds the
		// original comment.
		View reply = row(list, "@小音 抱抱你");
		assertEquals("小音 说：前奏一响就哭了", text(reply, R.id.replycontent));

		// a third user reports the reply
		login(10003);
		View panel = row(list, "@小音 抱抱你").findViewById(R.id.contentpanel);
		panel.performLongClick();
		Host.dialog().findViewById(R.id.reportpanel).performClick();
		AlertDialog report = (AlertDialog) Host.dialog();
		shadowOf(report).clickOnItem(0);
		report.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle(1000);
		assertEquals("举报成功", ShadowToast.getTextOfLatestToast());
		// The reply's id is taken from the CommentInfo tag on its panel, to look up the reports
		// the backend recorded for it.
		int rid = Integer.parseInt(((com.zenbedor.base.bean.CommentInfo) panel.getTag()).rid);
		assertEquals("[垃圾广告]", backend.BackendServer.get().commentReports(rid).toString());
	}

	@Test
	public void commentsComeThirtyAPageOlderOnesWhenScrolledToTheTop() {
		MusicPlayActivity play = MusicJobs.playFirstSong();
		// Moves to another song before posting.
		MusicControl.getInstance().nextMusic();
		Host.idle(800);
		login(10003);
		play.findViewById(R.id.commentshowbtn).performClick();
		Host.idle(800);
		EditText bar = (EditText) play.findViewById(R.id.commentbar);
		// Takes a number from the clock so the texts differ between runs.
		String tag = "第" + System.nanoTime() % 100000 + "楼";
		for (int i = 1; i <= 31; i++) {
			bar.setText(tag + i + "号");
			play.findViewById(R.id.sendbtn).performClick();
			Host.idle(300);
		}
		ListView list = (ListView) play.findViewById(R.id.comment_list);
		assertNotNull(row(list, tag + "31号"));
		// With 31 posted and 30 a page, the newest page holds 31 down to 2, so comment 1 is not
		// loaded yet.
		assertEquals(null, row(list, tag + "1号"));
		// a touch scroll up to the first row asks for the next page
		android.widget.AbsListView.OnScrollListener scroll = shadowOf(list).getOnScrollListener();
		scroll.onScrollStateChanged(list, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		// First visible row 0 after a touch scroll is the top, which asks for the older page.
		scroll.onScroll(list, 0, 5, list.getCount());
		Host.idle(1000);
		assertNotNull(row(list, tag + "1号"));
	}

	@Test
	public void coverShownBeforeIsSavedToThePictureFolder() throws Exception {
		MusicPlayActivity play = MusicJobs.playFirstSong();
		final MusicItem song = MusicControl.getInstance().getPlayMusic();
		// the cover in Fresco's disk cache, where the screen's image view leaves it on a device
		// (Robolectric shows no window, so Fresco fetches nothing itself)
		com.facebook.imagepipeline.core.ImagePipelineFactory.getInstance().getMainFileCache().insert(
				com.facebook.imagepipeline.cache.DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(
						com.facebook.imagepipeline.request.ImageRequest.fromUri(song.thumb), null),
				os -> os.write(com.zenbedor.base.utils.KwFileUtils.readStream(new java.net.URL(song.thumb).openStream())));
		MusicActionsTest.more(play).findViewById(R.id.saveimage).performClick();
		assertEquals("图片保存成功", ShadowToast.getTextOfLatestToast());
		// Reads the folder the saved cover goes to; exactly one non-empty file proves the cached
		// bytes were written there.
		java.io.File[] saved = new java.io.File(com.zenbedor.base.utils.KwDirs.getDir(10)).listFiles();
		assertEquals(1, saved.length);
		assertTrue(saved[0].length() > 0);
	}
}
