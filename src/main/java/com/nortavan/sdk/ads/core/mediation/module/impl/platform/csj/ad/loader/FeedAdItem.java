/*
 * Adapts one feed ad to the mediation layer's FeedAdView. createView wraps the caller's layout in
 * an AdContainerView that holds a tagged FrameLayout. It then registers that FrameLayout with the
 * ad so clicks and exposures are reported and forwarded to the FeedAdCallback. A click is only
 * forwarded after AdEventReporter's validity check, which uses the show time recorded on exposure
 * and the weakly held container. The getters read title, description, image and video data
 * straight from the ad. App-download pause and resume are called by reflection.
 */
package com.nortavan.sdk.ads.core.mediation.module.impl.platform.csj.ad.loader;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.nortavan.sdk.ads.core.mediation.module.api.media.AdMaterialHolder;
import com.nortavan.sdk.ads.core.mediation.module.api.nativead.FeedAdView;
import com.nortavan.ads.core.model.AdEventReporter;
import com.nortavan.ads.core.model.AdPlacement;
import com.nortavan.ads.core.model.AdRequest2;
import com.nortavan.sdk.ads.core.mediation.module.impl.common.StatHelper;
import com.nortavan.sdk.ads.core.mediation.module.impl.common.view.AdContainerView;
import com.nortavan.sdk.ads.core.mediation.module.impl.platform.AdContext;
import com.nortavan.sdk.ads.core.mediation.module.impl.platform.AdItemBase;
import com.nortavan.sdk.ads.core.mediation.module.util.AdLog;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FeedAdItem extends AdItemBase implements FeedAdView {
    public TTFeedAd feedAd;
    /**
     * Held weakly so this item does not keep the displayed views alive; it only feeds the
     * container to the click-validity check.
     */
    public WeakReference<AdContainerView> adViewRef = null;
    /**
     * Filled on the first getImageUrls call, and that same list is returned afterwards.
     */
    List<String> imageUrls;

    public FeedAdItem(TTFeedAd feedAd, AdRequest2 request, AdPlacement placement, Map<String, Object> map) {
        super(request, placement);
        this.feedAd = feedAd;
        AdContext context = request.adContext;
    }

    @Override
    public View createView(@NonNull Context context, @NonNull View adView, FrameLayout.LayoutParams layoutParams,
                           List<View> clickableViews, View creativeViews, @NonNull FeedAdCallback adCallback) {

        this.feedCallback = adCallback;
        FrameLayout frameLayout = new FrameLayout(context);
        // Wrapping must come first, so that the FrameLayout already holds the caller's view when
        // it is registered for interaction.
        AdContainerView finalContainer = wrapAdView(adView, frameLayout);
        registerInteraction(context, frameLayout, layoutParams, clickableViews, creativeViews, adCallback);
        adViewRef = new WeakReference<>(finalContainer);
        return finalContainer;
    }

    /**
     * Reuses an existing AdContainerView where it can, so repeated calls on the same view do not
     * nest wrappers. If the caller's view sits in a plain parent, the view is detached and the new
     * container is put in its place, using the view's old layout params.
     */
    private AdContainerView wrapAdView(View adView, FrameLayout frameLayout) {
        AdContainerView finalContainer = new AdContainerView(request.context);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(-1, -2);

        ViewGroup tagView = null;
        ViewGroup container = null;
        // Case A: the view is a container from an earlier call that holds the tagged FrameLayout
        // set below.
        if (adView instanceof AdContainerView
                && adView.findViewWithTag("UNIFIED_TAG_GDT_NATIVE_VIEW") != null) {
            AdLog.log("GUNAD", "A ");
            finalContainer = (AdContainerView) adView;
            tagView = (ViewGroup) adView.findViewWithTag("UNIFIED_TAG_GDT_NATIVE_VIEW");
        } else {
            // With no parent, the fresh container made above is used and nothing needs detaching.
            if (adView.getParent() != null) {
                ViewGroup parent = (ViewGroup) adView.getParent();
                AdLog.log("GUNAD", "P =" + parent);
                params = adView.getLayoutParams();
                // Case B covers a parent that is a container, and case C covers a grandparent that
                // is a container. In both, the view or its parent is treated as the tag view whose
                // first child gets rewrapped.
                if (parent instanceof AdContainerView) {
                    finalContainer = (AdContainerView) parent;
                    tagView = adView instanceof ViewGroup ? (ViewGroup) adView : null;
                } else if (parent.getParent() instanceof AdContainerView) {
                    AdLog.log("GUNAD", "PA");
                    finalContainer = (AdContainerView) parent.getParent();
                    tagView = parent;
                } else {
                    container = parent;
                }
            }
        }

        if (finalContainer != null) {
            AdLog.log("GUNAD", "F C " + tagView + ", P " + container);
            if (container == null) {
                if (tagView != null) {
                    // The tag view's first child becomes the view to show. It is detached, and the
                    // container is emptied so the old FrameLayout is dropped.
                    adView = tagView.getChildAt(0);
                    AdLog.log("GUNAD", "F A " + adView);
                    tagView.removeView(adView);
                    finalContainer.removeAllViews();
                } else {
                    // Reached when the view has no parent, where removal does nothing, or when it
                    // sits directly in a container without being a ViewGroup.
                    finalContainer.removeView(adView);
                }
            } else {
                container.removeView(adView);
            }
        }


        // The steps above detach the view that is added here; addView throws IllegalStateException
        // for a view that still has a parent.
        frameLayout.addView(adView, -1, -2);
        //tag也可以借此惊醒识别
        frameLayout.setTag("UNIFIED_TAG_GDT_NATIVE_VIEW");
        finalContainer.addView(frameLayout, -1, -2);
        if (container != null) {
            AdLog.log("GUNAD", "parent add ");
            // Puts the new container where the caller's view used to sit in the plain parent,
            // keeping the view's original layout params.
            container.addView(finalContainer, params);
        }
        return finalContainer;
    }

    /**
     * Returns silently when there is no feed ad or no container. The container here is the inner
     * FrameLayout, so interaction is tracked on it.
     */
    private void registerInteraction(Context context, ViewGroup container, FrameLayout.LayoutParams layoutParams, List<View> clickableViews, View creativeViews, FeedAdCallback adCallback) {
        if (this.feedAd == null) {
            return;
        }

        if (container == null) {
            return;
        }
        this.feedAd.registerViewForInteraction(container, clickableViews, null, creativeViews, new TTNativeAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, TTNativeAd ad) {
                AdEventReporter reporter = new AdEventReporter(request, placement);
                // The click report is always sent, but the callback only fires when isValidClick
                // accepts the click given the show time and the container.
                boolean report = reporter.put(AdEventReporter.Key.REQUEST_ID, requestId).isValidClick(placement, adViewRef == null ? null : adViewRef.get(), showTime, trackData);
                reporter.report();
                if (report) {
                    adCallback.onAdClicked();
                }
            }


            @Override
            public void onAdCreativeClick(View view, TTNativeAd ad) {
                // Creative-area clicks go through the same validity check and report as ordinary
                // clicks.
                onAdClicked(view, ad);
            }


            @Override
            public void onAdShow(TTNativeAd ad) {
                // Records the exposure time that later click checks rely on.
                showTime = System.currentTimeMillis();
                StatHelper.update(trackData, true, true);
                // The exposure is reported with the request id and title before the callback is
                // told.
                new AdEventReporter(request, placement).type(5)
                        .put(AdEventReporter.Key.REQUEST_ID, requestId)
                        .put(AdEventReporter.Key.TITLE, getTitle()).report();
                adCallback.onAdExposed();
            }
        });
    }

    @Override
    public void renderTo(@NonNull ViewGroup container, AdMaterialHolder materialHolder) {
        AdLog.log("BMT", "ENTER");
        if (container != null) {
            bindAdView(container);
        }
    }

    private void bindAdView(ViewGroup container) {
        if (container != null) {
            container.removeAllViews();
            container.addView(this.feedAd.getAdView());
        }

    }

    /**
     * Video ads use the video cover. Other ads use the first image, or null when the list is null
     * or empty.
     */
    private TTImage getCoverImage() {
        if (isVideoAd()) {
            return this.feedAd.getVideoCoverImage();
        } else {
            List<TTImage> imageList = this.feedAd.getImageList();
            if (imageList != null && imageList.size() > 0) {
                return imageList.get(0);
            }
        }
        return null;
    }

    @Override
    public void onAttach(View imageView) {
    }

    @Override
    public void handleEvent(AdContext event) {

    }

    @Override
    public int getAppStatus() {
        return 0;
    }

    @Override
    public void pauseVideo() {
    }

    @Override
    public void resumeVideo() {
    }

    @Override
    public void stopVideo() {
    }

    @Override
    public void startVideo() {
    }

    @Override
    public void resume() {
    }

    @Override
    public int getVideoCurrentPosition() {
        return 0;
    }

    @Override
    public void setVideoMute(boolean mute) {
    }

    @Override
    public List<String> getImageUrls() {
        // Later calls return the cached list, even if it was empty because the ad had no image
        // list.
        if (imageUrls != null) {
            return imageUrls;
        }
        imageUrls = new ArrayList<>();
        List<TTImage> imageList = feedAd.getImageList();
        if (imageList == null) {
            return imageUrls;
        }
        for (TTImage image : imageList) {
            imageUrls.add(image.getImageUrl());
        }
        return imageUrls;
    }

    @Override
    public String getTitle() {
        return this.feedAd.getTitle();
    }

    @Override
    public String getDesc() {
        return this.feedAd.getDescription();
    }

    @Override
    public String getIconUrl() {
        return this.feedAd.getIcon().getImageUrl();
    }

    @Override
    public int getAdPatternType() {
        return this.feedAd.getInteractionType();
    }

    @Override
    public int getVideoDuration() {
        return (int) this.feedAd.getVideoDuration();
    }

    @Override
    public int getImageWidth() {
        TTImage image = getCoverImage();
        if (image != null) {
            return image.getWidth();
        }
        // -1 means there is no cover image.
        return -1;
    }

    @Override
    public int getImageHeight() {
        TTImage image = getCoverImage();
        if (image != null) {
            return image.getHeight();
        }
        return -1;
    }

    @Override
    public String getImageUrl() {
        // Video ads return the cover image URL. Other ads return the first cached image URL, or
        // null when there is none.
        if (isVideoAd()) {
            return this.feedAd.getVideoCoverImage().getImageUrl();
        }
        if (getImageUrls().size() > 0) {
            return getImageUrls().get(0);
        }
        return null;
    }

    @Override
    public boolean isAppAd() {
        return this.feedAd.getInteractionType() == 4;
    }

    // image modes 5 and 15 are the horizontal and vertical video modes
    @Override
    public boolean isVideoAd() {
        return this.feedAd.getImageMode() == 5 || this.feedAd.getImageMode() == 15;
    }

    @Override
    public void destroy() {
        this.feedAd.destroy();
    }

    @Override
    public void pauseAppDownload() {
        try {
            if (feedAd != null) {
                // The method is found by reflection. If the ad's class has no public
                // pauseAppDownload, NoSuchMethodException is logged and ignored.
                Method method = feedAd.getClass().getMethod("pauseAppDownload");
                if (method != null) {
                    method.invoke(feedAd);
                }
            }
        } catch (Exception err) {
            AdLog.log("GUNAD", "P err = " + err);
        }
    }

    @Override
    public void resumeAppDownload() {
        try {
            if (feedAd != null) {
                // Same reflective lookup as pause, and failures are logged under the same message.
                Method method = feedAd.getClass().getMethod("resumeAppDownload");
                if (method != null) {
                    method.invoke(feedAd);
                }
            }
        } catch (Exception err) {
            AdLog.log("GUNAD", "P err = " + err);
        }
    }

}
