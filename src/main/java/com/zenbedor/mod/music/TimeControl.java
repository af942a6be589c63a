/*
 * Accumulates listening time as whole seconds. starttime marks a start point, stoptime adds the
 * elapsed seconds to the total, gettime includes any running span, and save writes the total to
 * the config without stopping the clock. The role-message count is kept separately and written on
 * every increment.
 */
package com.zenbedor.mod.music;

import com.zenbedor.base.config.ConfMgr;

/**
 * Counts the seconds the user has spent listening and watching (between starttime and stoptime),
 * over all runs of the app, and the number of messages sent to AI roles.
 */
public class TimeControl {
	private static TimeControl instance = new TimeControl();

	private int m_total; // 已保存的秒数
	private long m_startMs = 0; // 正在计时的起点，0为没有计时
	private int m_roleNum;

	private TimeControl() {
		m_total = ConfMgr.getIntValue("appconfig", "usetime", 0);
		m_roleNum = ConfMgr.getIntValue("appconfig", "rolewordnum", 0);
	}

	public static TimeControl getInstance() {
		return instance;
	}

	public synchronized void starttime() {
		// A second starttime while already timing keeps the first start point.
		if (m_startMs == 0) {
			m_startMs = System.currentTimeMillis();
		}
	}

	public synchronized void stoptime() {
		if (m_startMs != 0) {
			// Integer division drops partial seconds: a span of 2.7 s adds 2.
			m_total += (int) ((System.currentTimeMillis() - m_startMs) / 1000);
			m_startMs = 0;
		}
	}

	public synchronized int gettime() {
		if (m_startMs == 0) {
			return m_total;
		}
		return m_total + (int) ((System.currentTimeMillis() - m_startMs) / 1000);
	}

	// 保存，正在计时的继续计时
	public synchronized void save() {
		if (m_startMs != 0) {
			// Stopping and restarting folds the running span into m_total, so the saved value
			// includes it and those seconds are not counted again. For example, with a total of
			// 100 and 30 s running, 130 is saved and the clock restarts from now.
			stoptime();
			starttime();
		}
		ConfMgr.setIntValue("appconfig", "usetime", m_total, false);
	}

	public synchronized void addRoleWord() {
		m_roleNum++;
		ConfMgr.setIntValue("appconfig", "rolewordnum", m_roleNum, false);
	}

	public int getRoleNum() {
		return m_roleNum;
	}

	// 青少年模式为1
	public int getMinority() {
		return ConfMgr.getBoolValue("appconfig", "minoritystatus", false) ? 1 : 0;
	}
}
