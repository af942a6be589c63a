/*
 * Adapts a NativeResponse to FeedAD. It forwards image, icon, title and description from the
 * response and tracks how many displays remain. The ad counts as expired once that budget is used
 * up or the SDK reports it unavailable. onAdShow receives the displayed view and registers it with
 * the response for interaction. Clicks are reported as a "baidu_feed_click" event.
 */
package com.zenbedor.base.config;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.baidu.mobads.sdk.api.NativeResponse;
import com.zenbedor.konking.App;
import com.zenbedor.umengkit.UmengEventTracker;

import java.util.ArrayList;
import java.util.List;

public class BaiduFeedAD extends FeedAD {
	
	private static final int LIMIT_MIN_TIME = 30;

	/**
	 * Stored as Object, so every accessor casts it back to NativeResponse.
	 */
	private Object mData;

	/**
	 * Display budget; the second constructor replaces it only with a positive count, so 0 or a
	 * negative value keeps this large default.
	 */
	private int mShowTimes = 1000000;

	public BaiduFeedAD(NativeResponse data) {
		mData = data;
	}

	public BaiduFeedAD(NativeResponse data,int counttimes) {
		mData = data;
		if(counttimes > 0)
			mShowTimes = counttimes;
	}

	@Override
	protected int getOutOfTime() {
		return LIMIT_MIN_TIME;
	}

	@Override
	public boolean isOutOfTime() {
		
		// With counttimes 3, three onAdShow calls bring this to 0, and the ad expires whatever the
		// SDK says.
		if(mShowTimes <= 0)
			return true;
		
		NativeResponse response = (NativeResponse) mData;
		Context context = App.getInstance();
		return !response.isAdAvailable(context);
	}

	@Override
	public void onAdShow(View view) {
		
		// Each call spends one display, even when the same view is shown again.
		mShowTimes --;
		
		NativeResponse response = (NativeResponse) mData;
		List<View> clickViews = new ArrayList<>();
		clickViews.add(view);
		response.registerViewForInteraction(view, clickViews,
				null, l);
	}
	
	/**
	 * Passed to registerViewForInteraction; every callback here has an empty body.
	 */
	NativeResponse.AdInteractionListener l = new NativeResponse.AdInteractionListener() {
        public void onAdClick() {

        }

        public void onAdUnionClick() {
        	
        }
        
        public void onADExposed() {

        }

        public void onADExposureFailed(int error) {

        }

        public void onADStatusChanged() {
        }
    };

	@Override
	public boolean isDownloadApp() {
		return true;
	}

	@Override
	public void onAdClick(View view) {
		UmengEventTracker.trackFeedAction("baidu_feed_click");
	}

	@Override
	public String getImgUrl() {
		NativeResponse response = (NativeResponse) mData;
		return response.getImageUrl();
	}

	@Override
	public String getIconUrl() {
		NativeResponse response = (NativeResponse) mData;
		return response.getIconUrl();
	}

	@Override
	public String getDesc() {
		NativeResponse response = (NativeResponse) mData;
		String result = response.getDesc();
		String title = getTitle();
		
		// A null or empty description falls back to the title, so the result is empty only when
		// both are.
		if(TextUtils.isEmpty(result))
			result = title;
		
		return result;
	}

	@Override
	public String getTitle() {
		NativeResponse response = (NativeResponse) mData;
		return response.getTitle();
	}

	@Override
	public int getADType() {
		return 2;
	}

	@Override
	public boolean isApp() {
		return true;
	}
}
