// Stand-in for the Leyou Fusion ad SDK (com.leyou.fusionsdk), not served by any registry: init succeeds, every load answers "no ad".
package com.leyou.fusionsdk.ads.splash;

public interface SplashAd2Listener {
	void onSplashAdLoad(SplashAd2 ad);

	void onError(int code, int extCode, String msg);

	void onAdExposure();

	void onAdClicked();

	void onAdShow();

	void onAdClosed();
}
