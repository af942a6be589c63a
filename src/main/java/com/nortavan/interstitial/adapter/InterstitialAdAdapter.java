/*
 * Adapts a UnifiedInterstitialAD to the mediation InterstitialAd interface.
 * reportUnsupportedAdType builds the ad from the placement's app and position ids and video
 * options, clears the loaded and showed state, reports a request event and starts loading. The SDK
 * then calls back through an AdListenerWrapper into the listener field. That listener records a
 * successful load, reports fill, exposure, click and close events, and passes most events on to
 * the request's listener when it is an InterstitialAdListener. show works only after a successful
 * load and at most once per load; release closes and destroys the ad.
 */
package com.nortavan.interstitial.adapter;

import android.app.Activity;

import com.nortavan.sdk.lib.ads.union.mediation.api.interstitial.InterstitialAd;
import com.nortavan.sdk.lib.ads.union.mediation.api.interstitial.InterstitialAdListener;
import com.nortavan.sdk.lib.ads.union.mediation.api.options.AdVideoConfig;
import com.nortavan.ads.core.model.AdError2;
import com.nortavan.ads.core.model.AdEventReporter;
import com.nortavan.ads.core.model.AdPlacement;
import com.nortavan.sdk.lib.ads.union.mediation.core.base.AdRequest;
import com.nortavan.sdk.lib.ads.union.mediation.core.base.BaseAdAdapter;
import com.nortavan.sdk.lib.ads.union.mediation.core.impl.AdContext;
import com.nortavan.s.b.c.a.a.c.a.d.banner.AdTracker;
import com.nortavan.sdk.lib.ads.union.mediation.core.impl.platform.gdt.listener.AdListenerWrapper;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class InterstitialAdAdapter extends BaseAdAdapter implements InterstitialAd {
    /**
     * A new ad is created by each reportUnsupportedAdType call and set to null by release, so show
     * and release check it before use.
     */
    private UnifiedInterstitialAD interstitialAd;
    /**
     * Set only by onADReceive and cleared at the start of each load; show does nothing while it is
     * false.
     */
    private boolean loaded = false;
    private AtomicBoolean showed = new AtomicBoolean();
    /**
     * Each callback reads request and placement from the base class and casts request.adListener.
     * A listener of another type gets no callbacks, but the fill, exposure, click and close events
     * are still reported.
     */
    private AdListenerWrapper.Callback listener = new AdListenerWrapper.Callback() {
        @Override
        public void onADReceive() {
            loaded = true;

            // 上报广告填充成功事件
            new AdEventReporter(request, placement)
                    .setType(4).report();

            // The loaded callback takes a list; this adapter adds itself as the only element, so
            // the caller receives the same object it later calls show on.
            List<InterstitialAd> interstitialAds = new ArrayList<InterstitialAd>();
            interstitialAds.add(InterstitialAdAdapter.this);
            if (request.adListener instanceof InterstitialAdListener) {
                ((InterstitialAdListener) request.adListener).onAdLoaded(interstitialAds);
            }
        }

        // The exposure report carries the placement's FALLBACK_KEY setting as an extra parameter,
        // or "-1" when that setting is absent.
        @Override
        public void onADExposure() {
            // 上报广告曝光事件
            new AdEventReporter(request, placement)
                    .setType(5)
                    .addParam(AdEventReporter.Key.PARAM_KEY, placement.settings.getString(AdPlacement.Key.FALLBACK_KEY, "-1"))
                    .report();
            if (request.adListener instanceof InterstitialAdListener) {
                ((InterstitialAdListener) request.adListener).onAdExposed();
            }
        }

        @Override
        public void onADClicked() {
            // 上报广告点击事件
            new AdEventReporter(request, placement)
                    .setType(6).report();

            if (request.adListener instanceof InterstitialAdListener) {
                ((InterstitialAdListener) request.adListener).onAdClicked();
            }
        }

        @Override
        public void onADLeftApplication() {
            if (request.adListener instanceof InterstitialAdListener) {
                ((InterstitialAdListener) request.adListener).onADLeftApplication();
            }
        }

        @Override
        public void onNoAD(AdError adError) {
            // The SDK error's code and message are copied into an AdError2 and handed to the base
            // class's dispatchError. loaded stays false, so show ignores calls after a failed
            // load.
            dispatchError(new AdError2(adError.getErrorCode(), adError.getErrorMsg()));
        }

        // Opening and video caching are received but neither reported nor forwarded.
        @Override
        public void onADOpened() {

        }

        @Override
        public void onVideoCached() {

        }

        @Override
        public void onADClosed() {
            // 上报广告关闭事件
            new AdEventReporter(request, placement)
                    .setType(1).report();

            if (request.adListener instanceof InterstitialAdListener) {
                ((InterstitialAdListener) request.adListener).onAdDismissed();
            }
        }

        @Override
        public void onAdShowed() {
            if (request.adListener instanceof InterstitialAdListener) {
                ((InterstitialAdListener) request.adListener).onAdShow();
            }
        }

        @Override
        public void onAdVideoComplete() {
            if (request.adListener instanceof InterstitialAdListener) {
                ((InterstitialAdListener) request.adListener).onAdVideoComplete();
            }
        }
    };

    public InterstitialAdAdapter(AdRequest request, AdPlacement placement) {
        super(request, placement);
    }

    @Override
    public void show() {
        // A show before onADReceive, or after release has nulled the ad, is silently dropped.
        if (loaded){

            if(interstitialAd!=null){
                // The flag is reset when a new load starts, so across repeated or concurrent calls
                // only the first show() after each load reaches showFullScreenAD.
                if (showed.compareAndSet(false, true)) {
                    // AdTracker gets the ad together with the context stored by setAdContext
                    // before the ad is displayed.
                    AdTracker.track(interstitialAd,adContext);
                    // request.context must be an Activity or this cast throws ClassCastException;
                    // the same cast is made when the ad is built.
                    interstitialAd.showFullScreenAD((Activity) request.context);
                }
            }
        }
    }

    @Override
    public void release() {
        if(interstitialAd!=null){
            // The ad is closed, destroyed and then dropped, so a later show does nothing until
            // another load creates a new ad. A second release call finds null and does nothing.
            interstitialAd.close();
            interstitialAd.destroy();
            interstitialAd=null;
        }

    }

    @Override
    public void setAdContext(AdContext adContext) {
        this.adContext=adContext;
    }

    @Override
    public void reportUnsupportedAdType() {
        // Each call builds a new wrapper and a new ad from the placement config's APP_ID and
        // POS_ID, overwriting the previous interstitialAd reference.
        AdListenerWrapper adListenerWrapper = new AdListenerWrapper(listener);
        interstitialAd = new UnifiedInterstitialAD(
                (Activity) request.context,
                placement.config.getString(AdPlacement.Key.APP_ID),
                placement.config.getString(AdPlacement.Key.POS_ID),
                adListenerWrapper.getAdListener());
        // Example: a request with no videoConfig uses defaultVideoConfig, so autoplay starts
        // muted. Both policies are copied from whichever config is chosen.
        AdVideoConfig adVideoConfig = (request.videoConfig != null) ? request.videoConfig : defaultVideoConfig;
        VideoOption.Builder videoOptionBuilder = new VideoOption.Builder();
        videoOptionBuilder.setAutoPlayMuted(adVideoConfig.isAutoPlayMuted());
        videoOptionBuilder.setAutoPlayPolicy(adVideoConfig.getAutoPlayPolicy());
        interstitialAd.setVideoOption(videoOptionBuilder.build());
        interstitialAd.setVideoPlayPolicy(adVideoConfig.getVideoPlayPolicy());
        // 上报广告请求事件
        loaded = false;
        showed.set(false);
        new AdEventReporter(request, placement)
                .setType(3).report();
        interstitialAd.loadFullScreenAD();
    }

    // 请求未指定视频配置时使用的默认配置
    final AdVideoConfig defaultVideoConfig = new AdVideoConfig.Builder()
            .setAutoPlayPolicy(1)
            .setVideoPlayPolicy(1)
            .setAutoPlayMuted(true)
            .build();
}
