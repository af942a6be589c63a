/*
 * Adapts a UnifiedBannerView banner to the SDK's BannerAd contract. reportUnsupportedAdType builds
 * an AdContainerView, attaches it to the request's container when there is one, creates the banner
 * from the placement's app and position ids, and starts loading. The banner SDK then calls back
 * through adListener, which forwards each event to a handle method. Those methods report through
 * AdEventReporter and notify the request's listener when it is a BannerAdListener. show() attaches
 * the banner only after the loaded callback, and showIn() first moves a reusable container into a
 * new parent. Both rely on containerRef, which only reportUnsupportedAdType sets, so a load must
 * come first.
 */
package com.nortavan.s.b.c.a.a.c.a.d.banner.gdt;

import android.app.Activity;
import android.view.ViewGroup;

import com.nortavan.sdk.lib.ads.internal.core.Dispatcher;
import com.nortavan.sdk.lib.ads.internal.core.api.banner.BannerAd;
import com.nortavan.sdk.lib.ads.internal.core.api.banner.BannerAdListener;
import com.nortavan.sdk.lib.ads.internal.core.mediation.channel.AdContext;
import com.nortavan.s.b.c.a.a.c.a.d.banner.AdTracker;
import com.nortavan.ads.core.model.AdBase;
import com.nortavan.ads.core.model.AdError2;
import com.nortavan.ads.core.model.AdEventReporter;
import com.nortavan.ads.core.model.AdPlacement;
import com.nortavan.ads.core.model.AdRequest2;
import com.nortavan.ads.core.model.AdUtils;
import com.nortavan.sdk.lib.ads.internal.core.mediation.model.view.AdContainerView;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class GdtBannerAdapter extends AdBase implements BannerAd {

    private UnifiedBannerView bannerView;
    /**
     * Held weakly so the adapter does not keep the container, and through it the activity, alive;
     * get() may return null once it is collected, and attaching is then skipped.
     */
    private WeakReference<AdContainerView> containerRef;
    /**
     * Set only by handleLoaded and cleared at each load start; show() does nothing while it is
     * false.
     */
    private boolean adLoaded = false;
    /**
     * Guards show() so tracking and attaching the banner happen at most once per load. It is
     * reset when a new load starts.
     */
    private AtomicBoolean shown = new AtomicBoolean();
    /**
     * The one array passed to both click tracking and exposure tracking, so both see the same
     * parameters for this adapter.
     */
    public Object[] adParams = Dispatcher.createParams();

    public GdtBannerAdapter(AdRequest2 adRequest2, AdPlacement adPlacement) {
        super(adRequest2, adPlacement);
    }

    @Override
    public void destroy() {
        if (bannerView != null) {
            // Nulling the field makes later show() calls skip the banner; a new load creates a
            // fresh view.
            bannerView.destroy();
            bannerView = null;
        }
    }

    @Override
    public void showIn(ViewGroup container) {
        // Only requests that ask for view reuse are moved and shown here; other requests get no
        // effect from showIn.
        if (!request.reuseView) {
            return;
        }

        AdContainerView adv = containerRef.get();
        if (container != null && adv != null) {
            // An Android view can have only one parent, and addView throws IllegalStateException
            // for a child that still has one, so the container is detached first.
            ViewGroup vg = (ViewGroup) adv.getParent();
            if (vg != null) {
                vg.removeView(adv);
            }
            // The moved container fills the new parent's width and wraps its height.
            container.addView(adv, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // Runs even when container or the weakly held view is null; show() still applies its own
        // load and parent checks.
        show();
    }

    @Override
    public void setAdContext(AdContext adContext) {
        this.adContext = adContext;
    }

    private void handleError(AdError adError) {
        // Keeps the SDK error's code and message in the SDK-neutral AdError2 handed to
        // dispatchError.
        AdError2 adError2 = new AdError2(adError.getErrorCode(), adError.getErrorMsg());
        dispatchError(adError2);
    }

    private void handleClick() {
        AdEventReporter eventReporter = new AdEventReporter(request, placement);
        // The container is passed as null when none was created or it was collected. The boolean
        // result only gates onAdClicked; the report below is sent either way.
        boolean skipDown = eventReporter.trackClick(placement, containerRef == null ? null : containerRef.get(), 0L, adParams);

        eventReporter.report();

        if (skipDown && request.listener instanceof BannerAdListener) {
            ((BannerAdListener)request.listener).onAdClicked();
        }
    }

    private void handleDismiss() {
        new AdEventReporter(request, placement)
                .setEventType(1)
                .report();
        if (request.listener instanceof BannerAdListener) {
            ((BannerAdListener)request.listener).onAdDismissed();
        }
    }

    private void handleCloseOverlay() {
        if (request.listener instanceof BannerAdListener) {
            ((BannerAdListener)request.listener).onADCloseOverlay();
        }
    }

    // 广告成功展示
    private void handleExposure() {
        AdUtils.trackExposure(adParams, true, true);
        // The exposure report carries the placement's EXPOSURE_EXTRA, or "-1" when the placement
        // has none.
        new AdEventReporter(request, placement)
                .setEventType(5)
                .put(AdEventReporter.Field.PLACEMENT_EXTRA, placement.extras.getOrDefault(AdPlacement.Key.EXPOSURE_EXTRA, "-1"))
                .report();

        if (request.listener instanceof BannerAdListener) {
            ((BannerAdListener)request.listener).onAdExposure();
        }
    }

    /**
     * 广告请求成功
     */
    private void handleLoaded() {
        // Set before the listener is notified, so a listener that calls show() from inside
        // onAdLoaded finds the ad ready.
        adLoaded = true;
        new AdEventReporter(request, placement)
                .setEventType(4)
                .report();

        // The listener API takes a list, but this adapter always delivers exactly one ad, itself.
        ArrayList<BannerAd> ads = new ArrayList<BannerAd>();
        ads.add(this);
        if (request.listener instanceof BannerAdListener) {
            ((BannerAdListener)request.listener).onAdLoaded(ads);
        }
    }

    private void handleOpenOverlay() {
        if (request.listener instanceof BannerAdListener) {
            ((BannerAdListener)request.listener).onADOpenOverlay();
        }
    }

    private void handleLeftApplication() {
        if (request.listener instanceof BannerAdListener) {
            ((BannerAdListener)request.listener).onADLeftApplication();
        }
    }

    /**
     * Maps each SDK callback one-to-one onto a handle method. As a field initializer it exists
     * before reportUnsupportedAdType hands it to the banner view.
     */
    private UnifiedBannerADListener adListener = new UnifiedBannerADListener() {
        @Override
        public void onADReceive() {
            handleLoaded();
        }

        @Override
        public void onNoAD(AdError adError) {
            handleError(adError);
        }

        @Override
        public void onADExposure() {
            handleExposure();
        }

        @Override
        public void onADClosed() {
            handleDismiss();
        }

        @Override
        public void onADClicked() {
            handleClick();
        }

        @Override
        public void onADLeftApplication() {
            handleLeftApplication();
        }

        @Override
        public void onADOpenOverlay() {
            handleOpenOverlay();
        }

        @Override
        public void onADCloseOverlay() {
            handleCloseOverlay();
        }
    };

    // Creates the container and the banner view, then starts loading the ad.
    @Override
    public void reportUnsupportedAdType() {
        AdContainerView containerView = new AdContainerView(request.activity);
        containerRef = new WeakReference<>(containerView);
        // Without a parent in the request, the container stays detached until showIn places it.
        if (request.container != null) {
            request.container.addView(containerView);
        }

        bannerView = new UnifiedBannerView(
                (Activity) request.activity,
                placement.params.get(AdPlacement.Key.APP_ID),
                placement.params.get(AdPlacement.Key.POSITION_ID),
                adListener);
        // Reset before loadAD, so a repeated load waits for the new onADReceive and lets show()
        // attach the new banner once more.
        adLoaded = false;
        shown.set(false);
        // Reused views pass 0; others pass the request's interval, for example 30 when reuseView
        // is false and refreshInterval is 30.
        bannerView.setRefresh(request.reuseView ? 0 : request.refreshInterval);
        new AdEventReporter(request, placement)
                .setEventType(3)
                .report();

        // Loading starts last, so the start event is reported before any result event the
        // callbacks produce.
        bannerView.loadAD();
    }

    @Override
    public void show(){
        if (!adLoaded) {
            return;
        }

        // A banner that already has a parent is left where it is, so show() never reattaches it
        // elsewhere.
        if (bannerView != null && bannerView.getParent() == null) {
            if (shown.compareAndSet(false, true)) {
                // Tracking happens even if the container turns out to be collected just below;
                // shown then stays true, so later calls do not retry until the next load.
                AdTracker.track(bannerView, adContext);
                AdContainerView container = containerRef.get();
                if (container != null) {
                    container.addView(bannerView);
                }
            }
        }
    }
}
