/*
 * Sends a GET with 10-second connect and read timeouts, reads the whole body through KwFileUtils
 * and decodes it as UTF-8.
 */
package com.zenbedor.mod.user;

import com.zenbedor.base.utils.KwFileUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A plain GET that returns the body as UTF-8 text.
 */
public class SimpleHttpClient {

	public static String getString(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			int code = conn.getResponseCode();
			// Any status other than 200 is thrown as an IOException that carries the code, e.g.
			// "http 404".
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("http " + code);
			}
			return new String(KwFileUtils.readStream(conn.getInputStream()), "UTF-8");
		} finally {
			// Runs on success and on every exception, so the connection is always released.
			conn.disconnect();
		}
	}
}
