// Stand-in for the Leyou Fusion ad SDK (com.leyou.fusionsdk), not served by any registry: init succeeds, every load answers "no ad".
package com.leyou.fusionsdk.ads.nativ;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import com.leyou.fusionsdk.model.VideoOption;

public interface NativeAd {
	interface NativeVideoListener {
		void onVideoLoad();

		void onVideoError(int code, int extra, String msg);

		void onVideoStart();

		void onVideoStop();

		void onVideoPause();

		void onVideoResume();

		void onVideoClicked();

		void onVideoComplete();
	}

	String getImageUrl();

	String getIconUrl();

	String getAdLogoUrl();

	Bitmap getAdLogo();

	String getDesc();

	String getTitle();

	String getAppName();

	String getAppVersion();

	String getDeveloperName();

	String getPrivacyUrl();

	String getPermissionsUrl();

	String getDescriptionUrl();

	int getInteractionType();

	int getCreativeType();

	void setVideoOption(VideoOption option);

	void registerViewForInteraction(ViewGroup container, View logoView);

	View getVideoView();
}
