/*
 * Drives KwTimer on Robolectric's paused main looper, whose clock moves only through idleFor. A
 * 1000 ms timer run for 3.5 s fires at 1, 2 and 3 s, and after stop a further 5 s adds no tick.
 * Calling stop inside onTimer must also cancel the next tick, so a 500 ms timer fires only once in
 * 3 s.
 */
package com.zenbedor.base.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class KwTimerTest {

	@Test
	public void repeatsUntilStopped() {
		final int[] ticks = new int[1];
		KwTimer timer = new KwTimer(new KwTimer.Listener() {
			@Override
			public void onTimer(KwTimer t) {
				ticks[0]++;
			}
		});
		timer.start(1000);
		shadowOf(Looper.getMainLooper()).idleFor(3500, TimeUnit.MILLISECONDS);
		assertEquals(3, ticks[0]);
		timer.stop();
		shadowOf(Looper.getMainLooper()).idleFor(5000, TimeUnit.MILLISECONDS);
		assertEquals(3, ticks[0]);
	}

	@Test
	public void stopInsideOnTimerEndsIt() {
		final int[] ticks = new int[1];
		KwTimer timer = new KwTimer(new KwTimer.Listener() {
			@Override
			public void onTimer(KwTimer t) {
				ticks[0]++;
				t.stop();
			}
		});
		timer.start(500);
		shadowOf(Looper.getMainLooper()).idleFor(3000, TimeUnit.MILLISECONDS);
		assertEquals(1, ticks[0]);
	}
}
