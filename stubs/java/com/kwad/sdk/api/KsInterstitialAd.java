// Stand-in for the Kuaishou ad SDK (com.kwad.sdk), not served by any registry: every load answers "no ad".
package com.kwad.sdk.api;

import android.app.Activity;

import com.kwad.sdk.api.model.AdExposureFailedReason;

public interface KsInterstitialAd {
	interface AdInteractionListener {
		void onAdClicked();

		void onAdShow();

		void onAdClosed();

		void onPageDismiss();

		void onVideoPlayError(int code, int extra);

		void onVideoPlayEnd();

		void onVideoPlayStart();

		void onSkippedAd();
	}

	void setAdInteractionListener(AdInteractionListener listener);

	void showInterstitialAd(Activity activity, KsVideoPlayConfig config);

	int getECPM();

	void setBidEcpm(int ecpm);

	void reportAdExposureFailed(int status, AdExposureFailedReason reason);
}
