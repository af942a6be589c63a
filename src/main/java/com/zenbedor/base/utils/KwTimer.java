/*
 * Repeats a listener callback on the main thread through a Handler until stop(). start() stops any
 * earlier run first, so calling it twice does not double the rate.
 */
package com.zenbedor.base.utils;

import android.os.Handler;
import android.os.Looper;

// 在主线程上按固定间隔重复触发，直到stop()
public class KwTimer {

	public interface Listener {
		void onTimer(KwTimer timer);
	}

	private final Listener m_listener;
	private final Handler m_handler = new Handler(Looper.getMainLooper());
	private int m_interval;
	private boolean m_running = false;

	private final Runnable m_tick = new Runnable() {
		@Override
		public void run() {
			if (!m_running) {
				return;
			}
			// Reposting before calling the listener keeps the period independent of how long the
			// listener takes. It also lets a stop() inside onTimer remove the tick that was just
			// posted.
			m_handler.postDelayed(this, m_interval);
			m_listener.onTimer(KwTimer.this);
		}
	};

	public KwTimer(Listener listener) {
		m_listener = listener;
	}

	public void start(int intervalMs) {
		stop();
		m_interval = intervalMs;
		m_running = true;
		m_handler.postDelayed(m_tick, m_interval);
	}

	public void stop() {
		m_running = false;
		m_handler.removeCallbacks(m_tick);
	}
}
