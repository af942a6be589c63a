/*
 * Checks an EasyAES round trip: the ciphertext hides the plain text, is standard Base64, and
 * decrypts back to the same text including non-ASCII characters, while input that cannot be
 * decrypted gives "" instead of an exception.
 */
package com.zenbedor.base.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class EasyAESTest {

	@Test
	public void stringSurvivesEncryptAndDecrypt() {
		String plain = "{\"phone\":\"13800000000\",\"name\":\"轻音社\"}";
		String enc = EasyAES.encryptString(plain);
		assertFalse(enc.contains("phone"));
		assertTrue(enc.matches("[A-Za-z0-9+/]+=*"));
		assertEquals(plain, EasyAES.decryptString(enc));
		assertEquals("", EasyAES.decryptString("not base64 at all!"));
	}
}
