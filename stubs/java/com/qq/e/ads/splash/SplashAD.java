// Stand-in for the Tencent GDT ad SDK (com.qq.e), not served by any registry: init succeeds, every load answers "no ad".
package com.qq.e.ads.splash;

import android.content.Context;
import android.view.ViewGroup;

import com.qq.e.comm.util.AdError;

public class SplashAD {
	private final SplashADListener mListener;

	public SplashAD(Context context, String posId, SplashADListener listener, int fetchDelay) {
		mListener = listener;
	}

	/**
	 * Answers onNoAD at once; fetchDelay is ignored.
	 */
	public void showAd(ViewGroup container) {
		mListener.onNoAD(AdError.NO_AD);
	}
}
