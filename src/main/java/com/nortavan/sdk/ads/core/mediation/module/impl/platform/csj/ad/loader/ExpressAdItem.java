/*
 * Wraps one template ad so the mediation layer can render and show it, and forwards the ad's
 * render, show and click callbacks to an ExpressAdListener. The constructor registers this object
 * as the ad's interaction listener, so render() leads to onRenderSuccess or onRenderFail here.
 * getView builds an AdContainerView around the ad's express view and caches it in adView. On
 * render success, a dislike callback is attached through a proxy that clears that same container,
 * so the dislike only removes the ad if getView ran before rendering finished.
 */
package com.nortavan.sdk.ads.core.mediation.module.impl.platform.csj.ad.loader;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.nortavan.sdk.ads.core.mediation.module.api.nativead.ExpressAdView;
import com.nortavan.ads.core.model.AdPlacement;
import com.nortavan.ads.core.model.AdRequest2;
import com.nortavan.sdk.ads.core.mediation.module.impl.common.view.AdContainerView;
import com.nortavan.sdk.ads.core.mediation.module.impl.platform.AdContext;
import com.nortavan.sdk.ads.core.mediation.module.impl.platform.AdItemBase;
import com.nortavan.sdk.ads.core.mediation.module.impl.platform.csj.ad.dislike.DislikeHandler;

import java.lang.reflect.Proxy;

/**
 * 模板广告
 */
public class ExpressAdItem extends AdItemBase implements ExpressAdView, TTNativeExpressAd.ExpressAdInteractionListener {


    private AdContainerView adView;
    private View expressView;
    private TTNativeExpressAd ad;

    public interface ExpressAdListener {
        void onAdClicked2(ExpressAdItem item);

        void onAdShown(ExpressAdItem item);

        void onAdRendered(ExpressAdItem item);

        void onAdRenderFailed(ExpressAdItem item, String msg, int code);
    }

    private ExpressAdListener listener;

    public ExpressAdItem(TTNativeExpressAd ad, AdRequest2 request, AdPlacement placement, ExpressAdListener listener) {
        super(request, placement);
        this.listener = listener;
        this.ad = ad;
        // Registering in the constructor means the listener receives the ad's events from the
        // moment the item exists.
        ad.setExpressInteractionListener(this);
    }

    @Override
    public void handleEvent(AdContext event) {

    }

    @Override
    public void destroy() {
        // Clearing the reference makes a second destroy do nothing, and it makes render() skip
        // from then on.
        if (ad != null) {
            ad.destroy();
            ad = null;
        }
    }

    @Override
    public void onAdClicked(View view, int type) {
        listener.onAdClicked2(this);

    }

    @Override
    public void onAdShow(View view, int type) {
        listener.onAdShown(this);
    }

    @Override
    public void onRenderFail(View view, String msg, int code) {
        listener.onAdRenderFailed(this, msg, code);
    }

    @Override
    public void onRenderSuccess(View view, float width, float height) {
        listener.onAdRendered(this);
        try {
            // The callback type is looked up by name and implemented by DislikeHandler. If
            // request.context is not an Activity, the cast throws ClassCastException, which is
            // printed, and no dislike callback is set.
            Class cls = Class.forName("com.bytedance.sdk.openadsdk.TTAdDislike$DislikeInteractionCallback");
            Object proxyObj2 = Proxy.newProxyInstance(cls.getClassLoader(), new Class[]{cls},
                    new DislikeHandler(adView));
            ad.setDislikeCallback((Activity) request.context, (TTAdDislike.DislikeInteractionCallback) proxyObj2);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void renderInActivity(Activity activity) {
        // The activity argument is ignored, so this behaves exactly like render().
        render();
    }

    @Override
    public void render() {
        if (ad != null) {
            ad.render();
        }
    }

    @Override
    public View getView() {
        // The express view and its wrapper are each created once and then reused. A null express
        // view returns null without creating the wrapper, so a later call can try again.
        if (expressView == null) {
            expressView = ad.getExpressAdView();
        }
        if (expressView == null) {
            return null;
        }
        if (adView == null) {
            adView = new AdContainerView(request.context);
            // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
            adView.addView(expressView, new FrameLayout.LayoutParams(-1, -2));
        }
        return adView;
    }

}
