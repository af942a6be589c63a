// Stand-in for Umeng social sharing (com.umeng.socialize), not served by any registry: a share answers as if the target app were not installed.
package com.umeng.socialize;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {
	private SHARE_MEDIA mPlatform;
	private UMShareListener mListener;

	public ShareAction(Activity activity) {
	}

	public ShareAction setPlatform(SHARE_MEDIA platform) {
		mPlatform = platform;
		return this;
	}

	/**
	 * The media is dropped here, and the constructor ignores its activity; Umeng's ShareAction
	 * attaches the media to what it shares.
	 */
	public ShareAction withMedia(UMWeb web) {
		return this;
	}

	public ShareAction setCallback(UMShareListener listener) {
		mListener = listener;
		return this;
	}

	public void share() {
		if (mListener != null) {
			mListener.onStart(mPlatform);
			mListener.onError(mPlatform, new Throwable("2008: " + mPlatform + " app not installed"));
		}
	}
}
