/*
 * Hashes a string's UTF-8 bytes with MD5; a null input, or either checked exception, gives "".
 */
package com.zenbedor.base.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Md5Helper {
	private Md5Helper() {
	}

	// 32位小写十六进制
	public static String toMD5(String str) {
		if (str == null) {
			return "";
		}
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder(32);
			for (byte b : digest) {
				// Masking gives 0..255, so each of the 16 bytes prints as exactly two hex digits,
				// e.g. -1 gives "ff", for 32 characters in all.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			return "";
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}
}
