// Stand-in for the Tencent GDT ad SDK (com.qq.e), not served by any registry: init succeeds, every load answers "no ad".
package com.qq.e.ads.interstitial2;

import android.app.Activity;

import com.qq.e.comm.util.AdError;

public class UnifiedInterstitialAD {
	private final UnifiedInterstitialADListener mListener;

	public UnifiedInterstitialAD(Activity activity, String posId, UnifiedInterstitialADListener listener) {
		mListener = listener;
	}

	/**
	 * Calls onNoAD before returning; the real SDK fetches an ad and answers later.
	 */
	public void loadAD() {
		mListener.onNoAD(AdError.NO_AD);
	}

	/** Nothing is ever loaded, so there is never a valid ad to show. */
	public boolean isValid() {
		return false;
	}

	public void show(Activity activity) {
	}

	public int getECPM() {
		return -1;
	}

	public String getECPMLevel() {
		return "";
	}

	public void sendWinNotification(int price) {
	}

	public void sendLossNotification(int price, int reason, String adnId) {
	}

	public void destroy() {
	}
}
