// Stand-in for the Tencent GDT ad SDK (com.qq.e), not served by any registry: init succeeds, every load answers "no ad".
package com.qq.e.ads.nativ;

import android.content.Context;

import com.qq.e.comm.util.AdError;

public class NativeUnifiedAD {
	private final NativeADUnifiedListener mListener;

	public NativeUnifiedAD(Context context, String posId, NativeADUnifiedListener listener) {
		mListener = listener;
	}

	/**
	 * Answers onNoAD before returning, whatever the count.
	 */
	public void loadData(int count) {
		mListener.onNoAD(AdError.NO_AD);
	}
}
