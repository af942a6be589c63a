/*
 * Wraps a Toutiao draw feed ad through the Toutiao feed wrapper and changes only getADType, to 4.
 */
package com.zenbedor.base.config;

import com.bytedance.sdk.openadsdk.TTDrawFeedAd;

/**
 * A Toutiao draw (full-screen video) feed ad, for the video pager. It is a Toutiao feed ad in
 * every way but its type, 4.
 */
public class TOUTDrawFeedAD extends TOUTFeedAD {
	public TOUTDrawFeedAD(TTDrawFeedAd feeddata) {
		super(feeddata);
	}

	@Override
	public int getADType() {
		return 4;
	}
}
