// Stand-in for the Leyou Fusion ad SDK (com.leyou.fusionsdk), not served by any registry: init succeeds, every load answers "no ad".
package com.leyou.fusionsdk.ads.interstitial;

public interface InterstitialAdListener {
	void onInterstitialAdLoad(InterstitialAd ad);

	void onAdShow();

	void onAdClosed();

	void onAdClicked();

	void onError(int code, int subCode, String reason);
}
