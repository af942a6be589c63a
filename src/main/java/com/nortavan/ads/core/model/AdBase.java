/*
 * Pairs one request with one placement and sends errors back through the request's dispatch.
 * AdFactory returns a plain instance of this class when it builds no typed ad.
 */
package com.nortavan.ads.core.model;

import com.nortavan.sdk.ad.mediation.common.base.core.adapter.AdContext;

public class AdBase {
  public AdRequest2 request;
  public AdPlacement placement;
  protected AdContext adContext;

  public AdBase(AdRequest2 request, AdPlacement placement) {
    this.request = request;
    this.placement = placement;
    // Read once here, so a null request throws NullPointerException.
    adContext = request.adContext;
  }

  public void reportUnsupportedAdType() {
    dispatchError(new AdError2(-10001,
      "不支持的广告类型,请检查广告ID和接口是否一致: adType=" + request.adType.getId() + " adSource="
        + placement.getAdSource()));
  }

  public void dispatchError(AdError2 error) {
    request.dispatch(error, placement, true);
  }
}
