// Stand-in for the Leyou Fusion ad SDK (com.leyou.fusionsdk), not served by any registry: init succeeds, every load answers "no ad".
package com.leyou.fusionsdk.ads.interstitial;

import android.app.Activity;

public interface InterstitialAd {
	void show(Activity activity);

	int getEcpm();
}
