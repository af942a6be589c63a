/*
 * Lenient string helpers: numeric parsing that falls back to a default, null-to-empty conversion,
 * a digit check and a single-character split.
 */
package com.zenbedor.base.utils;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public final class StringUtils {
	private StringUtils() {
	}

	public static int String2Int(String str, int def) {
		if (TextUtils.isEmpty(str)) {
			return def;
		}
		try {
			// Trimmed first, so " 42 " gives 42; "4.2" and an out-of-range "99999999999" fall back
			// to def.
			return Integer.parseInt(str.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public static long String2Long(String str, long def) {
		if (TextUtils.isEmpty(str)) {
			return def;
		}
		try {
			return Long.parseLong(str.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public static float String2Float(String str, float def) {
		if (TextUtils.isEmpty(str)) {
			return def;
		}
		try {
			return Float.parseFloat(str.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public static String getNotNullString(String str) {
		return str == null ? "" : str;
	}

	// 非空且全是数字
	public static boolean isNumeric(String str) {
		if (TextUtils.isEmpty(str)) {
			return false;
		}
		for (int i = 0; i < str.length(); i++) {
			// Character.isDigit accepts any Unicode decimal digit, but signs and dots fail, so
			// "-1" is false.
			if (!Character.isDigit(str.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	// 按字符分割，空串或null得到空数组
	public static String[] split(String str, char sep) {
		if (TextUtils.isEmpty(str)) {
			return new String[0];
		}
		List<String> parts = new ArrayList<String>();
		int start = 0;
		for (int i = 0; i < str.length(); i++) {
			if (str.charAt(i) == sep) {
				parts.add(str.substring(start, i));
				start = i + 1;
			}
		}
		// Empty parts are kept, unlike String.split: "a,,b," gives ["a", "", "b", ""], so n
		// separators give n+1 parts.
		parts.add(str.substring(start));
		return parts.toArray(new String[parts.size()]);
	}
}
