// Stand-in for the Pangle/CSJ ad SDK (com.bytedance.sdk.openadsdk), not served by any registry: init succeeds, every load answers "no ad".
package com.bytedance.sdk.openadsdk;

import android.view.View;

public interface CSJSplashAd {
	interface SplashAdListener {
		void onSplashAdShow(CSJSplashAd ad);

		void onSplashAdClick(CSJSplashAd ad);

		void onSplashAdClose(CSJSplashAd ad, int closeType);
	}

	View getSplashView();

	void setSplashAdListener(SplashAdListener listener);
}
