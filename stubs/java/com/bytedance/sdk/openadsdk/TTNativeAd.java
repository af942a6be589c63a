// Stand-in for the Pangle/CSJ ad SDK (com.bytedance.sdk.openadsdk), not served by any registry: init succeeds, every load answers "no ad".
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public interface TTNativeAd {
	interface AdInteractionListener {
		void onAdClicked(View view, TTNativeAd ad);

		void onAdCreativeClick(View view, TTNativeAd ad);

		void onAdShow(TTNativeAd ad);
	}

	String getTitle();

	String getDescription();

	String getButtonText();

	TTImage getIcon();

	List<TTImage> getImageList();

	int getImageMode();

	int getInteractionType();

	View getAdView();

	void setActivityForDownloadApp(Activity activity);

	void registerViewForInteraction(ViewGroup container, View clickView, AdInteractionListener listener);

	void registerViewForInteraction(ViewGroup container, List<View> clickViews, List<View> creativeViews, AdInteractionListener listener);
}
