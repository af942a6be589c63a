// Stand-in for the Kuaishou ad SDK (com.kwad.sdk), not served by any registry: every load answers "no ad".
package com.kwad.sdk.api;

import java.util.List;

public class KsLoadManager {
	public interface InterstitialAdListener {
		void onError(int code, String msg);

		void onRequestResult(int adNumber);

		void onInterstitialAdLoad(List<KsInterstitialAd> ads);
	}

	public void loadInterstitialAd(KsScene scene, InterstitialAdListener listener) {
		// Answers onError before returning, whatever the scene; the real SDK fetches ads and
		// answers later.
		listener.onError(40003, "no ad");
	}
}
