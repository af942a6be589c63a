// Stand-in for the Baidu Mobads SDK (com.baidu.mobads.sdk.api), not served by any registry: init succeeds, every load answers "no ad".
package com.baidu.mobads.sdk.api;

public interface SplashInteractionListener {
	void onADLoaded();

	void onAdCacheSuccess();

	void onAdCacheFailed();

	void onLpClosed();

	void onAdPresent();

	void onAdDismissed();

	void onAdFailed(String reason);

	void onAdClick();

	void onAdSkip();

	void onAdExposed();
}
