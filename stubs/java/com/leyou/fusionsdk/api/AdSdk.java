// Stand-in for the Leyou Fusion ad SDK (com.leyou.fusionsdk), not served by any registry: init succeeds, every load answers "no ad".
package com.leyou.fusionsdk.api;

import android.content.Context;

import com.leyou.fusionsdk.model.FusionConfig;

public class AdSdk {
	public interface Callback {
		void onSuccess();

		void onFail(int code, String msg);
	}

	public static class AdManager {
		public FusionAdNative createAdNative(Context context) {
			return new FusionAdNative();
		}
	}

	private static final AdManager sManager = new AdManager();

	/**
	 * Keeps nothing; start needs no init here and always reports success at once.
	 */
	public static void init(Context context, FusionConfig config) {
	}

	public static void start(Callback callback) {
		if (callback != null) {
			callback.onSuccess();
		}
	}

	public static AdManager getAdManager() {
		return sManager;
	}
}
