/*
 * Encodes bytes to Base64 text and decodes them back. REV is the inverse of MAP and holds -1 for
 * every ASCII char outside the alphabet, so decode can reject such chars.
 */
package com.zenbedor.base.utils.crypt;

// 标准Base64（RFC 4648，带=补齐，无换行）
public final class Base64Coder {
	private static final char[] MAP = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();
	private static final byte[] REV = new byte[128];

	static {
		for (int i = 0; i < REV.length; i++) {
			REV[i] = -1;
		}
		for (int i = 0; i < MAP.length; i++) {
			REV[MAP[i]] = (byte) i;
		}
	}

	private Base64Coder() {
	}

	public static String encode(byte[] in) {
		StringBuilder sb = new StringBuilder((in.length + 2) / 3 * 4);
		for (int i = 0; i < in.length; i += 3) {
			int b0 = in[i] & 0xff;
			int b1 = i + 1 < in.length ? in[i + 1] & 0xff : 0;
			int b2 = i + 2 < in.length ? in[i + 2] & 0xff : 0;
			sb.append(MAP[b0 >>> 2]);
			sb.append(MAP[((b0 & 3) << 4) | (b1 >>> 4)]);
			// Missing bytes are read as 0 and their chars become '=': "Ma" (0x4d 0x61) gives T, W,
			// E, then '=', i.e. "TWE=".
			sb.append(i + 1 < in.length ? MAP[((b1 & 0xf) << 2) | (b2 >>> 6)] : '=');
			sb.append(i + 2 < in.length ? MAP[b2 & 0x3f] : '=');
		}
		return sb.toString();
	}

	// 空白被忽略；非法字符或长度不对时抛IllegalArgumentException
	public static byte[] decode(String s) {
		StringBuilder clean = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c != ' ' && c != '\r' && c != '\n' && c != '\t') {
				clean.append(c);
			}
		}
		int len = clean.length();
		if (len % 4 != 0) {
			throw new IllegalArgumentException("Base64 length not a multiple of 4");
		}
		int pad = 0;
		// At most two trailing '=' count as padding; for "TWE=", pad is 1 and out has 4 / 4 * 3 -
		// 1 = 2 bytes.
		while (pad < 2 && len - pad > 0 && clean.charAt(len - 1 - pad) == '=') {
			pad++;
		}
		byte[] out = new byte[len / 4 * 3 - pad];
		int o = 0;
		for (int i = 0; i < len; i += 4) {
			int v = 0;
			for (int j = 0; j < 4; j++) {
				char c = clean.charAt(i + j);
				int d;
				// '=' is accepted only inside the counted padding; anywhere else REV['='] is -1,
				// so it throws.
				if (c == '=' && i + j >= len - pad) {
					d = 0;
				} else if (c < 128 && REV[c] >= 0) {
					d = REV[c];
				} else {
					throw new IllegalArgumentException("Illegal Base64 character");
				}
				v = (v << 6) | d;
			}
			// These guards drop bytes that came only from padding, e.g. the third byte of "TWE=".
			if (o < out.length) out[o++] = (byte) (v >>> 16);
			if (o < out.length) out[o++] = (byte) (v >>> 8);
			if (o < out.length) out[o++] = (byte) v;
		}
		return out;
	}
}
