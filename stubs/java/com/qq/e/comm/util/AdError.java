// Stand-in for the Tencent GDT ad SDK (com.qq.e), not served by any registry: init succeeds, every load answers "no ad".
package com.qq.e.comm.util;

public class AdError {
	/** What every load of this stand-in answers. */
	public static final AdError NO_AD = new AdError(5004, "no ad");

	private final int mCode;
	private final String mMsg;

	public AdError(int code, String msg) {
		mCode = code;
		mMsg = msg;
	}

	public int getErrorCode() {
		return mCode;
	}

	public String getErrorMsg() {
		return mMsg;
	}
}
