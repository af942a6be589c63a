/*
 * Turns each ad format requested through the AdFactory contract into a concrete adapter built from
 * the same request and placement. For information-flow ads, the placement's slot-fill parameter
 * decides between two feed adapters. The factory keeps no state, so every call returns a newly
 * constructed adapter.
 */
package com.nortavan.s.b.c.a.a.c.a.d.banner;

import com.nortavan.s.b.c.a.a.c.a.d.banner.gdt.GdtBannerAdapter;
import com.nortavan.interstitial.adapter.InterstitialAdAdapter;
import com.nortavan.ads.gdt.splash.GdtSplashAd;
import com.nortavan.ads.core.model.AdBase;
import com.nortavan.ads.core.model.AdFactory;
import com.nortavan.ads.core.model.AdPlacement;
import com.nortavan.ads.core.model.AdRequest2;
import com.nortavan.sdk.lib.ads.internal.core.util.AdLog;

/**
 * 该类负责构建各种支持的广告类型的广告展现类
 */
public class BannerAdFactory extends AdFactory {

    @Override
    public AdBase createBanner(AdRequest2 adRequest2, AdPlacement placement) {
        return new GdtBannerAdapter(adRequest2, placement);
    }

    @Override
    public AdBase createInterstitial(AdRequest2 adRequest2, AdPlacement placement) {
        return new InterstitialAdAdapter(adRequest2, placement);
    }

    @Override
    public AdBase createInformationFlow(AdRequest2 adRequest2, AdPlacement placement) {

        // slot fill "2" (also the default) selects the slot-fill feed adapter
        String slotNum = placement.params.getOrDefault(AdPlacement.Key.SLOT_FILL, "2");
        AdLog.debug("GDTHTAG", "slotFill is " + slotNum);
        // The test is a case-insensitive string match, so any other value, such as "1" or "" or "
        // 2" with a space, falls through to the plain FeedAdapter.
        if(slotNum.equalsIgnoreCase("2")) {
            return new com.nortavan.sdk.lib.ads.internal.core.mediation.channel.adapter.banner.feed.SlotFillFeedAdapter(adRequest2, placement);
        } else {
            return new com.nortavan.sdk.lib.ads.internal.core.mediation.channel.adapter.banner.feed.FeedAdapter(adRequest2, placement);
        }
    }

    @Override
    public AdBase createFullScreenVideo(AdRequest2 adRequest2, AdPlacement placement) {
        return new com.nortavan.sdk.lib.ads.internal.core.mediation.channel.adapter.banner.fullscreen.FullScreenVideoAdapter(adRequest2, placement);
    }

    @Override
    public AdBase createRewardVideo(AdRequest2 adRequest2, AdPlacement placement) {
        return new com.nortavan.sdk.lib.ads.internal.core.mediation.channel.adapter.banner.reward.RewardVideoAdapter(adRequest2, placement);
    }

    @Override
    public AdBase createSplash(AdRequest2 adRequest2, AdPlacement placement) {
        return new GdtSplashAd(adRequest2, placement);
    }
}
