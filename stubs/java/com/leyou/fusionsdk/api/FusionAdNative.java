// Stand-in for the Leyou Fusion ad SDK (com.leyou.fusionsdk), not served by any registry: init succeeds, every load answers "no ad".
package com.leyou.fusionsdk.api;

import com.leyou.fusionsdk.FusionAdSDK;
import com.leyou.fusionsdk.model.AdCode;

public class FusionAdNative {
	public interface RewardVideoAdLoadListener {
		void onError(int code, String msg);

		void onRewardVideoAdLoad(RewardVideoAd ad);
	}

	public interface InterstitialAdLoadListener {
		void onError(int code, String msg);

		void onInterstitialAdLoad(InterstitialAd ad);
	}

	/**
	 * Both loads report no ad before returning, whatever the code.
	 */
	public void loadRewardVideoAd(AdCode code, RewardVideoAdLoadListener listener) {
		listener.onError(FusionAdSDK.NO_AD, FusionAdSDK.NO_AD_MSG);
	}

	public void loadInterstitialAd(AdCode code, InterstitialAdLoadListener listener) {
		listener.onError(FusionAdSDK.NO_AD, FusionAdSDK.NO_AD_MSG);
	}
}
