// Stand-in for the Leyou Fusion ad SDK (com.leyou.fusionsdk), not served by any registry: init succeeds, every load answers "no ad".
package com.leyou.fusionsdk.ads.splash;

import android.view.ViewGroup;

public interface SplashAd2 {
	void showAd(ViewGroup container);
}
