/*
 * Holds one response as a status code plus raw body bytes, with helpers to test for a 2xx status
 * and to turn the body into text.
 */
package com.zenbedor.base.http;

import java.io.UnsupportedEncodingException;

// 一次请求的结果：code是HTTP状态码（连接失败时为0），data是返回的内容
public class HttpResult {
	public int code;
	public byte[] data;

	public boolean isOk() {
		return code >= 200 && code < 300;
	}

	public String dataToString() {
		return dataToString("UTF-8");
	}

	// 没有内容时返回""
	public String dataToString(String charset) {
		if (data == null) {
			return "";
		}
		try {
			return new String(data, charset);
		} catch (UnsupportedEncodingException e) {
			// An unknown charset name falls back to the platform default charset instead of
			// failing.
			return new String(data);
		}
	}
}
