/*
 * A single test that stores two hours of use and then checks that the extra rooms tab lists its
 * rooms and that tapping a room opens the player with that room's videos, using VideoTest's start,
 * play, pager and page helpers.
 */
package com.zenbedor.ui.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.konking.Host;
import com.zenbedor.konking.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The 一起看 tab, shown past an hour of use. Its own class: the app reads the stored use time once a
 * run (TimeControl), and VideoTest's tests are those of a new user.
 */
@RunWith(RobolectricTestRunner.class)
public class WatchTogetherTest {

	@Test
	public void watchTogetherListsTheRoomsAndATapPlaysTheRoomsVideos() {
		Host.start();
		// a user with two hours of use stored by earlier runs
		ConfMgr.setIntValue("appconfig", "usetime", 2 * 60 * 60, false);
		MainActivity main = VideoTest.start(0);
		VideoTest.videoTab(main);
		View tabs = AnimIndicatorFragment.getInstance().getView();
		Host.clickText(tabs, "一起看");
		Host.idle(1500);
		String rooms = Host.visibleText(tabs);
		assertTrue(rooms, rooms.contains("周末放映厅") && rooms.contains("城市漫游") && rooms.contains("手作时光"));

		Host.clickText(tabs, "城市漫游");
		Host.idle(1500);
		PlayAnimActivity p = VideoTest.play(shadowOf(main).getNextStartedActivity()).get();
		// The room's player holds 3 videos and starts at video 3001.
		assertEquals(3, VideoTest.pager(p).getAdapter().getItemCount());
		assertEquals(3001, VideoControl.getInstance().animitem.id);
		assertTrue(Host.visibleText(VideoTest.page(p, 0)).contains("城市夜景延时"));
	}
}
