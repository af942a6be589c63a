/*
 * Chooses which ad object to build for a request and placement. createAd reads the placement's
 * group id and parses it as an integer. Only when that number equals the request's ad type id does
 * it call the type-specific create method. Each of those methods returns null here and can be
 * overridden by a subclass. Any exception or null result falls back to a plain AdBase.
 */
package com.nortavan.ads.core.model;

import android.text.TextUtils;

import com.nortavan.sdk.ad.mediation.common.base.util.AdLog;

public class AdFactory {
  public final AdBase createAd(AdRequest2 request, AdPlacement placement) {
    String groupId = placement.config.getString(AdPlacement.Keys.GROUP_ID_KEY);
    AdBase ad = null;
    try {
      if (!TextUtils.isEmpty(groupId)) {
        // A non-numeric group id throws NumberFormatException, which is caught below, so the ad
        // falls back to AdBase. Example: groupId "2" matches only an ad type whose id is 2.
        int type = Integer.parseInt(groupId);
        if (request.adType.getId() == type) {
          switch (request.adType) {
            case BANNER:
              ad = createBanner(request, placement);
              break;
            case INTERSTITIAL:
              ad = createInterstitial(request, placement);
              break;
            case SPLASH:
              ad = createSplash(request, placement);
              break;
            case REWARD_VIDEO:
              ad = createRewardVideo(request, placement);
              break;
            case INFORMATION_FLOW:
              ad = createInformationFlow(request, placement);
              break;
            case FULL_SCREEN_VIDEO:
              ad = createFullScreenVideo(request, placement);
              break;
            default:
              break;
          }
        }
      }
    } catch (Exception e) {
      // Only the message is logged and the exception is not rethrown, so the fallback below still
      // runs.
      AdLog.print(e.getMessage());
    }
    if (ad == null) {
      ad = new AdBase(request, placement);
    }
    return ad;
  }

  public AdBase createBanner(AdRequest2 request, AdPlacement placement) {
    return null;
  }

  public AdBase createInterstitial(AdRequest2 request, AdPlacement placement) {
    return null;
  }

  public AdBase createSplash(AdRequest2 request, AdPlacement placement) {
    return null;
  }

  public AdBase createRewardVideo(AdRequest2 request, AdPlacement placement) {
    return null;
  }

  public AdBase createInformationFlow(AdRequest2 request, AdPlacement placement) {
    return null;
  }

  public AdBase createFullScreenVideo(AdRequest2 request, AdPlacement placement) {
    return null;
  }
}
