/*
 * Encrypts and decrypts text with AES in CBC mode, turning UTF-8 bytes into Base64 text and back
 * through Base64Coder. Each call builds a fresh Cipher from cipher(), so calls share no state.
 * Every failure, and a null input, yields an empty string.
 */
package com.zenbedor.base.utils;

import com.zenbedor.base.utils.crypt.Base64Coder;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 与服务器约定的简单加密：AES/CBC/PKCS5Padding，固定的密钥和向量，结果为Base64文本。
 * 失败时返回""。
 */
public final class EasyAES {
	private static final Charset UTF8 = Charset.forName("UTF-8");
	/**
	 * Both strings are 16 ASCII characters, so KEY gives a 128-bit AES key and IV matches the
	 * 16-byte block size that CBC requires.
	 */
	private static final byte[] KEY = "konking.easy.aes".getBytes(UTF8);
	private static final byte[] IV = "aes.easy.konking".getBytes(UTF8);

	private EasyAES() {
	}

	public static String encryptString(String text) {
		if (text == null) {
			return "";
		}
		try {
			return Base64Coder.encode(cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes(UTF8)));
		} catch (Exception e) {
			return "";
		}
	}

	public static String decryptString(String text) {
		if (text == null || text.length() == 0) {
			return "";
		}
		try {
			return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64Coder.decode(text.trim())), UTF8);
		} catch (Exception e) {
			return "";
		}
	}

	private static Cipher cipher(int mode) throws Exception {
		Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
		c.init(mode, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
		return c;
	}
}
