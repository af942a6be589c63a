/*
 * Wraps a GDT SplashAD as a splash ad result and relays its callbacks to the base class. fetchAd
 * builds the SDK ad and starts a fetch-only load. onADLoaded then reports this object as loaded,
 * or reports an error if the request status was set to 9. showAd uses the SplashAD built in
 * fetchAd, so it must come after fetching, and it runs at most once.
 */
package com.nortavan.ads.gdt.splash;

import android.view.View;
import android.view.ViewGroup;

import com.nortavan.sdk.ad.mediation.common.base.api.result.AdResult;
import com.nortavan.sdk.ad.mediation.common.base.core.adapter.channel.SplashAdBase;
import com.nortavan.s.b.c.a.a.c.a.d.banner.AdTracker;
import com.nortavan.ads.core.model.AdError2;
import com.nortavan.ads.core.model.AdEventReporter;
import com.nortavan.ads.core.model.AdPlacement;
import com.nortavan.ads.core.model.AdRequest2;
import com.nortavan.ads.core.model.AdUtils;
import com.nortavan.sdk.ad.mediation.common.base.core.model.view.AdContainerView;
import com.nortavan.sdk.ad.mediation.common.base.util.SdkVersions;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class GdtSplashAd extends SplashAdBase implements SplashADListener {
  private SplashAD splashAd;
  public HashMap<String, Object> extras = new HashMap<>();
  /**
   * Set by the first showAd call so that later calls do nothing, even when they come from other
   * threads.
   */
  private AtomicBoolean started = new AtomicBoolean();
  public boolean tickNotified = false;

  public GdtSplashAd(AdRequest2 request, AdPlacement placement) {
    super(request, placement);
  }

  @Override
  public void showAd(ViewGroup container) {
    if (started.compareAndSet(false, true)) {
      // Status 91 stops the show with an error before any container is attached.
      if (AdUtils.getStatus(request) == 91) {
        dispatchError(new AdError2(30000018, "GDT ad blocked"));
        return;
      }
      AdContainerView containerView = new AdContainerView(request.context);
      containerRef = new WeakReference<>(containerView);
      attachContainer(containerView);
      // The flag passed is true only when SdkVersions reports a version below 4.370.
      container = prepareContainer(containerView, container, !SdkVersions.isAtLeast("4.370"));
      AdTracker.track(splashAd, adContext);
      splashAd.showAd(container);
    }
  }

  @Override
  public void fetchAd(View container) {
    // The placement's ecpm is stored as a string, defaulting to "-1" when it is absent.
    extras.put("ecpm",
          placement.meta.getString(AdPlacement.Keys.ECPM_KEY, "-1"));
      splashAd = new SplashAD(request.context, container,
          placement.config.getString(AdPlacement.Keys.APP_ID_KEY, ""),
          placement.config.getString(AdPlacement.Keys.POS_ID_KEY, ""), this, 0);
      // Example: a delay of 1 only binds the request. A delay of 2 or more also sets status 9,
      // which makes onADLoaded report an error instead of a result.
      int delay = placement.settings.getInt(AdPlacement.Keys.FETCH_DELAY_KEY, 0);
      if (delay > 0) {
        placement.config.getString(AdPlacement.Keys.POS_ID_KEY, "");
        if (delay > 1) {
          AdUtils.setStatus(request, 9);
        }
        AdUtils.bind(request, placement);
      }
      // Loads without showing; display happens later through showAd.
      splashAd.fetchAdOnly();
    new AdEventReporter(request, placement).setType(3).report();
  }

  @Override
  public void release(ViewGroup container) {
  }

  @Override
  public void onADClicked() {
      handleClick();
  }

  @Override
  public void onADDismissed() {
      handleDismiss();
  }

  @Override
  public void onADExposure() {
    handleExposure();
  }

  @Override
  public void onADLoaded(long expireTimestamp) {
    // Status 9 is set by fetchAd when the fetch delay setting exceeds 1.
    if (AdUtils.getStatus(request) == 9) {
      dispatchError(new AdError2(30000018, "GDT ad blocked"));
      return;
    }
    new ArrayList<>();
    ArrayList<AdResult> results = new ArrayList<>();
    results.add(this);
    notifyLoaded(results);
  }

  @Override
  public void onADPresent() {
  }

  @Override
  public void onADTick(long millis) {
    // Only the first tick is recorded
    if (!tickNotified) {
      AdUtils.markShown(record);
      tickNotified = true;
    }
    notifyTick(millis);
  }

  @Override
  public void onNoAD(AdError adError) {
    // The SDK error code and message are passed through unchanged to the failure path.
    onFailure(new AdError2(adError.getErrorCode(), adError.getErrorMsg()));
  }
}
