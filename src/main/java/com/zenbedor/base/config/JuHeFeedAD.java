/*
 * Wraps one fusion SDK NativeAd as a FeedAD, forwarding its display fields and counting how often
 * it is shown. isOutOfTime becomes true once onAdShow has run as many times as the show limit. The
 * one-argument constructor leaves that limit at 1000000. bindview registers the caller's views
 * with the ad for interaction, setting muted auto-play video options first when the creative type
 * is 4.
 */
package com.zenbedor.base.config;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import com.zenbedor.umengkit.UmengEventTracker;
import com.leyou.fusionsdk.ads.nativ.NativeAd;
import com.leyou.fusionsdk.model.VideoOption;

public class JuHeFeedAD extends FeedAD {
    /**
     * Held as Object, so every accessor casts it back to NativeAd.
     */
    private Object mData;
    private static final int LIMIT_MIN_TIME = 30;
    /**
     * Remaining shows, counted down by one in onAdShow; with a shownum of 2 the ad is out of time
     * after its second show.
     */
    private int mShowTimes = 1000000;

    /**
     * A shownum of zero or less is ignored, which keeps the default limit.
     */
    public JuHeFeedAD(NativeAd data,int shownum) {
        mData = data;
       if(shownum>0)
       {
           mShowTimes=shownum;
       }
    }
    public JuHeFeedAD(NativeAd data) {
        mData = data;
    }
    @Override
    public boolean isOutOfTime() {
        return mShowTimes<=0;
    }
    @Override
    public void onAdShow(View vview) {
        mShowTimes--;
    }
    @Override
    public void onAdClick(View vview) {
        // Clicks are only reported to analytics; shows are counted separately in onAdShow.
        UmengEventTracker.trackFeedAction("jh_feed_click");
    }

    public String getImgUrl(){
        return ((NativeAd) mData).getImageUrl();
    }
    public String getIconUrl(){
        return  ((NativeAd) mData).getIconUrl();
    }
    public String getAdLogoUrl(){
        return ((NativeAd) mData).getAdLogoUrl();
    }
    public Bitmap getAdLogo(){
        return  ((NativeAd) mData).getAdLogo();
    }
    public String getDesc(){
        return ((NativeAd) mData).getDesc();
    }
    public String getTitle(){
        return ((NativeAd) mData).getTitle();
    }
    public String getAppName(){
        return ((NativeAd) mData).getAppName();
    }
    public String getAppVersion(){
        return ((NativeAd) mData).getAppVersion();
    }
    public String getDeveloperName(){
        return ((NativeAd) mData).getDeveloperName();
    }
    public String getPrivacyUrl(){
        return ((NativeAd) mData).getPrivacyUrl();
    }
    public String getPermissionsUrl(){
        return ((NativeAd) mData).getPermissionsUrl();
    }
    public String getDescriptionUrl(){
        return  ((NativeAd) mData).getDescriptionUrl();
    }
    public boolean isDownloadApp(){
        // True only when the SDK reports interaction type 2.
        return ((NativeAd) mData).getInteractionType()==2;
    }

    /**
     * Returns view unregistered when act is null, and null when view is null; otherwise it
     * registers view and logoview with the ad and returns view.
     */
    public View bindview(ViewGroup view, View logoview, Activity act){
        if(act==null){
            return view;
        }

        if(view==null)
        {
            return null;
        }

        //创意类型：文字广告，文字图片混合广告，大图文广告，视频广告
        if(((NativeAd) mData).getCreativeType() ==4){
            ((NativeAd) mData).setVideoOption(new VideoOption.Builder()
                    .setAutoPlayPolicy(1)
                    .setAutoPlayMuted(true)
                    .setDetailPageMuted(true)
                    .build());
        }
        ((NativeAd) mData).registerViewForInteraction(view,logoview);
        return view;
    }
    public int getCreativeType(){
        return ((NativeAd) mData).getCreativeType();
    }
    public View getVideoView(){
        return ((NativeAd) mData).getVideoView();
    }

    NativeAd.NativeVideoListener l =new NativeAd.NativeVideoListener() {
        @Override
        public void onVideoLoad() {
        }

        @Override
        public void onVideoError(int code, int extra, String msg) {
        }

        @Override
        public void onVideoStart() {
        }

        @Override
        public void onVideoStop() {
        }

        @Override
        public void onVideoPause() {
        }

        @Override
        public void onVideoResume() {
        }

        @Override
        public void onVideoClicked() {
        }

        @Override
        public void onVideoComplete() {
        }
    };


    /**
     * Returns 5, the same value FeedADControll uses as mType for the path that creates these
     * wrappers.
     */
    @Override
    public int getADType() {
        return 5;
    }

    @Override
    protected int getOutOfTime() {
        return LIMIT_MIN_TIME;
    }

    @Override
    public boolean isApp() {
        return false;
    }
}
