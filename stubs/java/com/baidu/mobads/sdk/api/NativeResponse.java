// Stand-in for the Baidu Mobads SDK (com.baidu.mobads.sdk.api), not served by any registry: init succeeds, every load answers "no ad".
package com.baidu.mobads.sdk.api;

import android.content.Context;
import android.view.View;

import java.util.List;

public interface NativeResponse {
	interface AdInteractionListener {
		void onAdClick();

		void onAdUnionClick();

		void onADExposed();

		void onADExposureFailed(int reason);

		void onADStatusChanged();
	}

	boolean isAdAvailable(Context context);

	void registerViewForInteraction(View container, List<View> clickViews, List<View> creativeViews, AdInteractionListener listener);

	String getImageUrl();

	String getIconUrl();

	String getDesc();

	String getTitle();
}
