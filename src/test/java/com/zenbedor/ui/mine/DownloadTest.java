/*
 * Checks downloading end to end through the SheetsTest helpers and BackendServer. User 10001 opens
 * sheet 501 and downloads its first song from the player. The song then appears in Mine's download
 * list, where a tap by a non-VIP user only brings up the VIP offer. Once the server grants VIP,
 * the same tap opens MusicPlayActivity. The VIP grant is reset at the end.
 */
package com.zenbedor.ui.mine;

import static com.zenbedor.ui.music.SheetsTest.tapRow;
import static com.zenbedor.ui.music.SheetsTest.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.zenbedor.base.bean.MusicItem;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.konking.Host;
import com.zenbedor.konking.MainActivity;
import com.zenbedor.konking.R;
import com.zenbedor.ui.music.DownMusicMgr;
import com.zenbedor.ui.music.SheetsTest;
import com.zenbedor.ui.music.service.MusicControl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

	@Test
	public void downloadedSongIsAFileInTheDownloadListPlayedByVipOnly() {
		MainActivity main = SheetsTest.start(10001);
		SheetsTest.open(501);
		tapRow(top(), "『晚风邮局』写给晚归的人");
		top().findViewById(R.id.downview).performClick();
		Host.idle(1500);
		assertEquals("下载歌曲可以在“我的-下载”中找到", ShadowToast.getTextOfLatestToast());
		MusicItem song = MusicControl.getInstance().getPlayMusic();
		File f = new File(DownMusicMgr.getInst().getRestorePath(song.id, song.url));
		// The download left a non-empty file at the path DownMusicMgr derives from the song's id
		// and url; the path serves as the failure message.
		assertTrue(f.getPath(), f.length() > 0);
		top().findViewById(R.id.returnbtn).performClick();

		// Mine > 下载: the song is listed; a non-VIP tap only offers VIP
		main.getMainControl().setCurrentTab(3);
		Host.idle(300);
		ListView down = null;
		for (Fragment fr : main.getSupportFragmentManager().findFragmentByTag("MineFragment").getChildFragmentManager().getFragments())
			if (fr instanceof MyMusicFragment) // 喜欢 and then 下载: the last one
				down = (ListView) fr.getView().findViewById(R.id.waterfall_list);
		assertEquals(song.id, ((MusicItem) down.getItemAtPosition(0)).id);
		MusicControl.getInstance().Pause();
		down.performItemClick(down.getAdapter().getView(0, null, down), 0, 0);
		Host.idle(300);
		// Even when playback is refused, the tap leaves 6 songs in the play list before the VIP
		// dialog shows.
		assertEquals(6, MusicControl.getInstance().getPlayList().size());
		assertTrue(Host.visibleText(Host.dialog().getWindow().getDecorView()).contains("下载歌曲的播放暂时只对VIP用户开放"));
		Host.dialog().dismiss();

		BackendServer.get().setVip(10001, "2099-12-31");
		ModMgr.getUserMgr().checkVip();
		Host.idle(800);
		// Earlier start records are cleared so getNextStartedActivity below returns the activity
		// started by the second tap.
		org.robolectric.Shadows.shadowOf(main).clearNextStartedActivities();
		down.performItemClick(down.getAdapter().getView(0, null, down), 0, 0);
		Host.idle(500);
		// the song is the one loaded: its player opens (it plays from the file, see AudioPlayer)
		assertEquals(com.zenbedor.ui.music.MusicPlayActivity.class.getName(),
				org.robolectric.Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		BackendServer.get().setVip(10001, null);
	}
}
