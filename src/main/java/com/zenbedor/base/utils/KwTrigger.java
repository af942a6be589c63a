/*
 * Counts down touch() calls and fires once: with count 3 the third touch triggers and later
 * touches do nothing; a count of 0 or less never fires.
 */
package com.zenbedor.base.utils;

// 计数触发器：touch()满count次后触发一次
public class KwTrigger {

	public interface Listener {
		void trigger();
	}

	private int m_count;
	private final Listener m_listener;

	public KwTrigger(int count, Listener listener) {
		m_count = count;
		m_listener = listener;
	}

	public void touch() {
		if (m_count <= 0) {
			return;
		}
		m_count--;
		if (m_count == 0) {
			m_listener.trigger();
		}
	}
}
