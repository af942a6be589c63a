/*
 * Adapts a GDT unified native ad: the getters read from the wrapped NativeUnifiedADData, and show
 * and click only record a statistics event.
 */
package com.zenbedor.base.config;

import android.view.View;

import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.zenbedor.umengkit.UmengEventTracker;

/**
 * A GDT (Tencent) unified native ad: title, text, picture and icon of the ad; type 1.
 */
public class GDTFeedAD extends FeedAD {
	/**
	 * Every getter calls into mData, so it must not be null.
	 */
	private final NativeUnifiedADData mData;

	public GDTFeedAD(NativeUnifiedADData data) {
		mData = data;
	}

	@Override
	public int getADType() {
		return 1;
	}

	@Override
	public String getTitle() {
		return mData.getTitle();
	}

	@Override
	public String getDesc() {
		return mData.getDesc();
	}

	@Override
	public String getImgUrl() {
		return mData.getImgUrl();
	}

	@Override
	public String getIconUrl() {
		return mData.getIconUrl();
	}

	@Override
	public void onAdShow(View view) {
		UmengEventTracker.trackFeedAction("gdt_feed_show");
	}

	@Override
	public void onAdClick(View view) {
		// The click is recorded only; nothing here opens the ad's target.
		UmengEventTracker.trackFeedAction("gdt_feed_click");
	}
}
