// Stand-in for the Tencent GDT ad SDK (com.qq.e), not served by any registry: init succeeds, every load answers "no ad".
package com.qq.e.comm.managers;

import android.content.Context;

public class GDTAdSdk {
	public interface OnStartListener {
		void onStartSuccess();

		void onStartFailed(Exception e);
	}

	public static void initWithoutStart(Context context, String appId) {
	}

	/**
	 * Always reports success at once, before returning.
	 */
	public static void start(OnStartListener listener) {
		if (listener != null) {
			listener.onStartSuccess();
		}
	}
}
