/*
 * Collects request settings into one AdRequest2 through chained setters, and build hands out a
 * clone of it. Each setter writes a single field and returns this builder, so calls can come in
 * any order. A later call to the same setter replaces the earlier value. build returns the result
 * of cloning the collected request, cast to AdRequest.
 */
package com.nortavan.ads.core.model;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.nortavan.sdk.ad.mediation.common.base.api.AdListener;
import com.nortavan.sdk.ad.mediation.common.base.api.AdRequest;
import com.nortavan.sdk.ad.mediation.common.base.api.AdRequestConfig;
import com.nortavan.sdk.ad.mediation.common.base.api.AdType;
import com.nortavan.sdk.ad.mediation.common.base.api.view.AdViewListener;
import com.nortavan.sdk.ad.mediation.common.base.api.video.AdVideoConfig;
import com.nortavan.sdk.ad.mediation.common.base.core.adapter.AdContext;

public class AdBuilder implements AdRequest.Builder {
  /**
   * A single mutable request that every setter writes to. It is created with the context in the
   * constructor and never replaced.
   */
  private AdRequest2 params;

  public AdBuilder(Context context) {
    params = new AdRequest2();
    params.context = context;
  }

  @Override
  public AdRequest.Builder setFlag(boolean append) {
    params.flag = append;
    return this;
  }

  @Override
  public AdRequest.Builder setLimit(int limit) {
    params.limit = limit;
    return this;
  }

  @Override
  public AdRequest.Builder setView(View view) {
    params.view = view;
    return this;
  }

  @Override
  public AdRequest.Builder setContainer(ViewGroup container) {
    params.container = container;
    return this;
  }

  @Override
  public AdRequest.Builder setListener(AdListener listener) {
    params.listener = listener;
    return this;
  }

  @Override
  public AdRequest.Builder setConfig(AdRequestConfig config) {
    params.config = config;
    return this;
  }

  @Override
  public AdRequest.Builder setAdType(AdType adType) {
    params.adType = adType;
    return this;
  }

  @Override
  public AdRequest.Builder setViewListener(AdViewListener viewListener) {
    params.viewListener = viewListener;
    return this;
  }

  @Override
  public AdRequest.Builder setVideoConfig(AdVideoConfig videoConfig) {
    params.videoConfig = videoConfig;
    return this;
  }

  @Override
  public AdRequest.Builder setAdContext(AdContext adContext) {
    params.adContext = adContext;
    return this;
  }

  @Override
  public AdRequest.Builder setGroupId(String groupId) {
    params.groupId = groupId;
    return this;
  }

  @Override
  public AdRequest.Builder setTimeout(int timeout) {
    params.timeout = timeout;
    return this;
  }

  @Override
  public AdRequest.Builder setRetryCount(int retryCount) {
    params.retryCount = retryCount;
    return this;
  }

  @Override
  public AdRequest build() {
    try {
      // The cast needs AdRequest2's clone to yield an AdRequest. Otherwise a ClassCastException is
      // thrown, and the catch below does not handle it.
      AdRequest request = (AdRequest) params.clone();
      return request;
    } catch (CloneNotSupportedException e) {
      // When AdRequest2 cannot be cloned, the trace is printed and build returns null, so callers
      // must check the result.
      e.printStackTrace();
    }
    return null;
  }
}
