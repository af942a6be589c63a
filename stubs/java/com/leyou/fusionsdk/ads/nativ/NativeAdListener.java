// Stand-in for the Leyou Fusion ad SDK (com.leyou.fusionsdk), not served by any registry: init succeeds, every load answers "no ad".
package com.leyou.fusionsdk.ads.nativ;

import java.util.List;

public interface NativeAdListener {
	void onError(int code, int subCode, String msg);

	void onNativeAdLoad(List<NativeAd> ads);

	void onAdShow(NativeAd ad);

	void onAdClicked(NativeAd ad);
}
