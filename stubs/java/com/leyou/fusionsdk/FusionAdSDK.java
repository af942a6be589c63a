// Stand-in for the Leyou Fusion ad SDK (com.leyou.fusionsdk), not served by any registry: init succeeds, every load answers "no ad".
package com.leyou.fusionsdk;

import android.app.Activity;

import com.leyou.fusionsdk.ads.interstitial.InterstitialAdListener;
import com.leyou.fusionsdk.ads.nativ.NativeAdListener;
import com.leyou.fusionsdk.ads.splash.SplashAd2Listener;
import com.leyou.fusionsdk.model.AdCode;

public class FusionAdSDK {
	public static final int NO_AD = 40001;
	public static final String NO_AD_MSG = "no ad";

	/**
	 * Each load calls onError before returning, whatever the code; the real SDK fetches ads and
	 * answers later.
	 */
	public static void loadSplashAd2(Activity activity, AdCode code, SplashAd2Listener listener) {
		listener.onError(NO_AD, 0, NO_AD_MSG);
	}

	public static void loadNativeAd(Activity activity, AdCode code, NativeAdListener listener) {
		listener.onError(NO_AD, 0, NO_AD_MSG);
	}

	public static void loadInterstitialAd(Activity activity, AdCode code, InterstitialAdListener listener) {
		listener.onError(NO_AD, 0, NO_AD_MSG);
	}
}
