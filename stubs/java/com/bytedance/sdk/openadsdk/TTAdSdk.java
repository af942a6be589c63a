// Stand-in for the Pangle/CSJ ad SDK (com.bytedance.sdk.openadsdk), not served by any registry: init succeeds, every load answers "no ad".
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdSdk {
	private static final TTAdManager sManager = new TTAdManager();

	public interface Callback {
		void success();

		void fail(int code, String msg);
	}

	public static void init(Context context, TTAdConfig config) {
	}

	public static void start(Callback callback) {
		if (callback != null) {
			callback.success();
		}
	}

	public static TTAdManager getAdManager() {
		return sManager;
	}
}
