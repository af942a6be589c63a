/*
 * Loads template ads for one request and placement, and passes results to the request's listener
 * when it is an ExpressAdCallback. Loading starts in reportUnsupportedAdType. It sets up the SDK,
 * builds an ad slot from the requested size and count, and registers this object for the result.
 * Each returned ad becomes an ExpressAdItem, whose render, show and click events come back through
 * the ExpressAdListener methods here and are passed on. Load errors and empty results go to
 * dispatchError.
 */
package com.nortavan.sdk.ads.core.mediation.module.impl.platform.csj.ad.loader;

import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.nortavan.sdk.ads.core.mediation.module.api.AdRequestConfig;
import com.nortavan.sdk.ads.core.mediation.module.api.nativead.ExpressAdCallback;
import com.nortavan.sdk.ads.core.mediation.module.api.nativead.ExpressAdView;
import com.nortavan.ads.core.model.AdBase;
import com.nortavan.ads.core.model.AdError2;
import com.nortavan.ads.core.model.AdPlacement;
import com.nortavan.ads.core.model.AdRequest2;
import com.nortavan.sdk.ads.core.mediation.module.impl.common.view.AdContainerView;
import com.nortavan.sdk.ads.core.mediation.module.impl.platform.csj.AdSdkHelper;
import com.nortavan.sdk.ads.core.mediation.module.impl.platform.csj.ad.AdSdkManager;
import com.nortavan.sdk.ads.core.mediation.module.util.AdLog;
import com.nortavan.sdk.ads.core.mediation.module.util.AdUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 模板广告
 */
public class NativeExpressAdLoader extends AdBase implements TTAdNative.NativeExpressAdListener, ExpressAdItem.ExpressAdListener {

    public TTAdNative adNative;
    private AdContainerView adView;

    public NativeExpressAdLoader(AdRequest2 request, AdPlacement placement) {
        super(request, placement);
        new HashMap<>();
    }


    @Override
    public void reportUnsupportedAdType() {
        // The new container is attached to the request's container, if there is one, before
        // loading starts.
        adView = new AdContainerView(request.context);
        ViewGroup container = request.container;
        if (container != null) {
            container.addView(adView);
        }
        // The SDK is set up with the placement's app id before the TTAdNative is created from the
        // application context.
        AdSdkHelper.init(request.context, placement.config.getValue(AdPlacement.Key.APP_ID), null);
        adNative = AdSdkManager.getAdManager().createAdNative(request.context.getApplicationContext());
        AdRequestConfig config = request.adSize;
        int width = 0;
        int height = 0;
        if (config != null) {
            width = config.getWidth();
            height = config.getHeight();
        }

        // A negative height becomes 0, and a width below 1 becomes the screen width. For example,
        // a null size gives screen width by 0.
        height = height >= 0 ? height : 0;
        width = width < 1 ? AdUtils.getScreenWidth(request.context) : width;
        // The ad count is clamped to the range 1 to 3: a request for 0 asks for 1, and a request
        // for 5 asks for 3.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(placement.config.getValue(AdPlacement.Key.CODE_ID))
                .setSupportDeepLink(true)
                .setAdCount(Math.max(1, Math.min(3, request.adCount)))
                .setExpressViewAcceptedSize(width, height)
                .build();
        // The result arrives later in onNativeExpressAdLoad or onError.
        adNative.loadNativeExpressAd(adSlot, this);

    }

    private static final String TAG = "CSJIATAG";

    @Override
    public void onError(int code, String message) {
        dispatchError(new AdError2(code, message));
    }

    @Override
    public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
        AdLog.log(TAG, "onAdLoaded");
        // A null or empty list is reported as error 10002 instead of an empty success.
        if (ads == null || ads.size() == 0) {
            AdLog.log(TAG, " empty");
            dispatchError(new AdError2(10002, "无广告"));
            return;
        }

        List<ExpressAdView> adViews = new ArrayList<>();
        // Each item registers itself with its ad and uses this loader as its listener, so later
        // events come back here.
        for (TTNativeExpressAd ad : ads) {
            ExpressAdItem adData = new ExpressAdItem(ad, request, placement, this);
            adViews.add(adData);
        }

        // A listener of any other type receives nothing, and no error is raised.
        if (request.listener instanceof ExpressAdCallback) {
            ((ExpressAdCallback) request.listener).onAdLoaded(adViews);
        }

    }


    @Override
    public void onAdClicked2(ExpressAdItem item) {
        if (request.listener instanceof ExpressAdCallback) {
            ((ExpressAdCallback) request.listener).onAdClicked(item);
        }
    }

    @Override
    public void onAdShown(ExpressAdItem item) {
        if (request.listener instanceof ExpressAdCallback) {
            ((ExpressAdCallback) request.listener).onAdShow(item);
        }
    }

    @Override
    public void onAdRenderFailed(ExpressAdItem item, String msg, int code) {
        // msg and code are dropped; only the item is passed on.
        if (request.listener instanceof ExpressAdCallback) {
            ((ExpressAdCallback) request.listener).onRenderFail(item);
        }
    }

    @Override
    public void onAdRendered(ExpressAdItem item) {
        if (request.listener instanceof ExpressAdCallback) {
            ((ExpressAdCallback) request.listener).onRenderSuccess(item);
        }
    }
}
