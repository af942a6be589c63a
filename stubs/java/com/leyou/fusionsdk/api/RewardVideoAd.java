// Stand-in for the Leyou Fusion ad SDK (com.leyou.fusionsdk), not served by any registry: init succeeds, every load answers "no ad".
package com.leyou.fusionsdk.api;

import android.app.Activity;

public interface RewardVideoAd {
	interface AdInteractionListener {
		void onAdShow();

		void onAdClicked();

		void onAdClose();

		void onVideoComplete();

		void onReward(String reward);
	}

	void setAdInteractionListener(AdInteractionListener listener);

	void showAd(Activity activity);

	boolean isValid();
}
