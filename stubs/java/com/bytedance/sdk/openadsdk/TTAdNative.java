// Stand-in for the Pangle/CSJ ad SDK (com.bytedance.sdk.openadsdk), not served by any registry: init succeeds, every load answers "no ad".
package com.bytedance.sdk.openadsdk;

import java.util.List;

/**
 * Each load method here calls the listener at once, on the caller's thread, with error 20001 and
 * no ad. The real SDK requests ads over the network and answers later.
 */
public class TTAdNative {
	static final int NO_AD = 20001;
	static final String NO_AD_MSG = "no ad";

	public interface CSJSplashAdListener {
		void onSplashLoadSuccess(CSJSplashAd ad);

		void onSplashLoadFail(CSJAdError error);

		void onSplashRenderSuccess(CSJSplashAd ad);

		void onSplashRenderFail(CSJSplashAd ad, CSJAdError error);
	}

	public interface DrawFeedAdListener {
		void onError(int code, String msg);

		void onDrawFeedAdLoad(List<TTDrawFeedAd> ads);
	}

	public interface FeedAdListener {
		void onError(int code, String msg);

		void onFeedAdLoad(List<TTFeedAd> ads);
	}

	public interface RewardVideoAdListener {
		void onError(int code, String msg);

		void onRewardVideoAdLoad(TTRewardVideoAd ad);

		void onRewardVideoCached();

		void onRewardVideoCached(TTRewardVideoAd ad);
	}

	public interface FullScreenVideoAdListener {
		void onError(int code, String msg);

		void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad);

		void onFullScreenVideoCached();

		void onFullScreenVideoCached(TTFullScreenVideoAd ad);
	}

	public void loadSplashAd(AdSlot slot, CSJSplashAdListener listener, int timeout) {
		listener.onSplashLoadFail(new CSJAdError(NO_AD, NO_AD_MSG));
	}

	public void loadDrawFeedAd(AdSlot slot, DrawFeedAdListener listener) {
		listener.onError(NO_AD, NO_AD_MSG);
	}

	public void loadFeedAd(AdSlot slot, FeedAdListener listener) {
		listener.onError(NO_AD, NO_AD_MSG);
	}

	public void loadRewardVideoAd(AdSlot slot, RewardVideoAdListener listener) {
		listener.onError(NO_AD, NO_AD_MSG);
	}

	public void loadFullScreenVideoAd(AdSlot slot, FullScreenVideoAdListener listener) {
		listener.onError(NO_AD, NO_AD_MSG);
	}
}
