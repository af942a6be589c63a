// Stand-in for the Baidu Mobads SDK (com.baidu.mobads.sdk.api), not served by any registry: init succeeds, every load answers "no ad".
package com.baidu.mobads.sdk.api;

import android.content.Context;

import java.util.List;

public class BaiduNativeManager {
	public interface FeedAdListener {
		void onNativeLoad(List<NativeResponse> ads);

		void onNoAd(int code, String msg, NativeResponse response);

		void onNativeFail(int code, String msg, NativeResponse response);

		void onVideoDownloadSuccess();

		void onVideoDownloadFailed();

		void onLpClosed();
	}

	public BaiduNativeManager(Context context, String adPlaceId) {
	}

	public void loadFeedAd(RequestParameters params, FeedAdListener listener) {
		listener.onNoAd(3040001, "no ad", null);
	}
}
