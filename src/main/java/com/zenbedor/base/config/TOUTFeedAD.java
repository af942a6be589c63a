/*
 * Adapts a Toutiao TTFeedAd to the app's FeedAD interface: each getter casts mData and forwards
 * the call, and TTImage objects become URL strings. onShow runs FeedAD's own logic first, then
 * registers the views with the SDK so it handles clicks and reports each show to Umeng. getADType
 * returns 3 for this source.
 */
package com.zenbedor.base.config;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.zenbedor.umengkit.UmengEventTracker;

import java.util.ArrayList;
import java.util.List;

public class TOUTFeedAD extends FeedAD {
    /**
     * Value handed to FeedAD through getOutOfTime.
     */
    private static final int LIMIT_MIN_TIME = 30;
    protected Object mData;

    /**
     * Starts at 1000000 and is not changed in this class, so isOutOfTime returns false here.
     */
    private int mShowTimes = 1000000;
    public TOUTFeedAD(TTFeedAd feeddata){
        super();
        this.mData = feeddata;
    }
    @Override
    public boolean isOutOfTime(){
        return mShowTimes <= 0;
    }
    @Override
    public void setActivityForDownloadApp(Activity act) {
        ((TTFeedAd)mData).setActivityForDownloadApp(act);
    }

    @Override
    public String getButtonText() {
        return ((TTFeedAd)mData).getButtonText();
    }

    @Override
    public String getIconUrl() {
        TTImage img = ((TTFeedAd)mData).getIcon();
        if(img != null)
            return img.getImageUrl();
        return null;
    }
    @Override
    public View getAdView() {
        return  ((TTFeedAd)mData).getAdView();
    }
    /**
     * Both flags are ignored and the same view as getAdView() is returned.
     */
    @Override
    public View getAdView(boolean enableShake, boolean enableMediaView) {
        return  ((TTFeedAd)mData).getAdView();
    }
    @Override
    public boolean isApp() {
        // isApp and isDownloadApp use the same check, interaction type 4.
        if(((TTFeedAd)mData).getInteractionType() == 4){
            return true;
        }
        return false;
    }
    @Override
    public String getDesc() {
        return ( (TTFeedAd)mData).getDescription();
    }
    @Override
    public int getADType() {
        // Fixed source code 3 for ads from this SDK.
        return 3;
    }
    @Override
    public int getImageMode() {
        return ( (TTFeedAd)mData).getImageMode();
    }

    @Override
    public void onShow(ViewGroup container, View outSon) {
        // The base class handles the show first, then the SDK registers the views for click
        // handling and show tracking.
        super.onShow(container,outSon);
        ((TTFeedAd)mData).registerViewForInteraction(container,outSon, new TTNativeAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, TTNativeAd ad) {
            }

            @Override
            public void onAdCreativeClick(View view, TTNativeAd ad) {
            }

            @Override
            public void onAdShow(TTNativeAd ad) {
                UmengEventTracker.trackFeedAction("tt_feed_show");
            }
        });
    }
    @Override
    public void onShow(ViewGroup container, List<View> clickViews, List<View> creativeViews) {
        super.onShow(container, clickViews, creativeViews);
        ((TTFeedAd)mData).registerViewForInteraction(container,clickViews, creativeViews,  new TTNativeAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, TTNativeAd ad) {
            }

            @Override
            public void onAdCreativeClick(View view, TTNativeAd ad) {
            }

            @Override
            public void onAdShow(TTNativeAd ad) {
                UmengEventTracker.trackFeedAction("tt_feed_show");
            }
        });
    }
    @Override
    protected int getOutOfTime() {
        return LIMIT_MIN_TIME;
    }
    @Override
    public ArrayList<String> getImgUrls() {
        // A null image list gives an empty list rather than null, while getImgUrl returns null
        // when there is no first image.
        List<TTImage> list = ((TTFeedAd)mData).getImageList();
        ArrayList<String> strlist = new ArrayList<String>();
        if (list == null) {
            return strlist;
        }
        for(TTImage img:list){
            strlist.add(img.getImageUrl());
        }
        return strlist;
    }
    @Override
    public String getImgUrl() {
         List<TTImage> list = ( (TTFeedAd)mData).getImageList();
        if (list != null && list.size() >= 1) {
            return list.get(0).getImageUrl();
        }

        return null;
    }
    @Override
    public String getTitle() {
        return ( (TTFeedAd)mData).getTitle();
    }
    @Override
    public boolean isDownloadApp() {
        return ((TTFeedAd)mData).getInteractionType() == 4;
    }

    /**
     * Left empty because clicks and shows are reported by the listener registered in onShow.
     */
    @Override
    public void onAdClick(View view) {
    }
    @Override
    public void onAdShow(View view) {
    }
}
