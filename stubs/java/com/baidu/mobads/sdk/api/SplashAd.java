// Stand-in for the Baidu Mobads SDK (com.baidu.mobads.sdk.api), not served by any registry: init succeeds, every load answers "no ad".
package com.baidu.mobads.sdk.api;

import android.content.Context;
import android.view.ViewGroup;

public class SplashAd {
	private final SplashInteractionListener mListener;

	public SplashAd(Context context, String adPlaceId, RequestParameters params, SplashInteractionListener listener) {
		mListener = listener;
	}

	public void loadAndShow(ViewGroup container) {
		mListener.onAdFailed("no ad");
	}
}
