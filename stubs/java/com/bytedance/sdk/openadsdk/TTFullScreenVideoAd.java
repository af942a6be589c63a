// Stand-in for the Pangle/CSJ ad SDK (com.bytedance.sdk.openadsdk), not served by any registry: init succeeds, every load answers "no ad".
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

import java.util.Map;

public interface TTFullScreenVideoAd {
	interface FullScreenVideoAdInteractionListener {
		void onAdShow();

		void onAdVideoBarClick();

		void onAdClose();

		void onVideoComplete();

		void onSkippedVideo();
	}

	void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener);

	void showFullScreenVideoAd(Activity activity);

	void showFullScreenVideoAd(Activity activity, TTAdConstant.RitScenes scenes, String scene);

	Map<String, Object> getMediaExtraInfo();

	void win(Double price);

	void loss(Double price, String reason, String bidder);
}
