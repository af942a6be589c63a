// Stand-in for the Leyou Fusion ad SDK (com.leyou.fusionsdk), not served by any registry: init succeeds, every load answers "no ad".
package com.leyou.fusionsdk.api;

import android.app.Activity;

public interface InterstitialAd {
	interface AdInteractionListener {
		void onAdClicked();

		void onAdShow();

		void onAdClose();
	}

	void setAdInteractionListener(AdInteractionListener listener);

	void showAd(Activity activity);

	void destroy();
}
