/*
 * Wraps a Calendar that starts at the current time and can be set from text, then compared or
 * formatted. Every parse and format builds its own SimpleDateFormat with Locale.US, so digits stay
 * ASCII whatever the device locale.
 */
package com.zenbedor.base.utils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

// 日期时间：默认是当前时间，也可以从"yyyy-MM-dd HH:mm:ss"或"yyyy-MM-dd"解析
public class KwDate {
	private final Calendar m_cal = Calendar.getInstance();

	public KwDate() {
	}

	public KwDate(String str) {
		if (TextUtils.isEmpty(str)) {
			return;
		}
		// The full pattern is tried first so a time part is kept; date-only text falls back and
		// lands on local midnight. If both fail, the object keeps the current time.
		Date d = parse(str.trim(), "yyyy-MM-dd HH:mm:ss");
		if (d == null) {
			d = parse(str.trim(), "yyyy-MM-dd");
		}
		if (d != null) {
			m_cal.setTime(d);
		}
	}

	private static Date parse(String str, String pattern) {
		try {
			return new SimpleDateFormat(pattern, Locale.US).parse(str);
		} catch (ParseException e) {
			return null;
		}
	}

	// (this - other) 以unitSeconds秒为单位，比如1是秒，86400是天
	public long sub(KwDate other, int unitSeconds) {
		long diffMs = m_cal.getTimeInMillis() - other.m_cal.getTimeInMillis();
		// Integer division truncates toward zero: 1 day 3 hours apart with unit 86400 gives 97200
		// / 86400 = 1. A unit of 0 throws ArithmeticException.
		return diffMs / 1000 / unitSeconds;
	}

	public String toFormatString(String pattern) {
		return new SimpleDateFormat(pattern, Locale.US).format(m_cal.getTime());
	}

	public int getCurHour() {
		return m_cal.get(Calendar.HOUR_OF_DAY);
	}

	public int getCurMinute() {
		return m_cal.get(Calendar.MINUTE);
	}

	public int getCurSecond() {
		return m_cal.get(Calendar.SECOND);
	}

	// 日期，如 2024-05-01
	public String today() {
		return toFormatString("yyyy-MM-dd");
	}

	public String toDateString() {
		return toFormatString("yyyy-MM-dd");
	}
}
