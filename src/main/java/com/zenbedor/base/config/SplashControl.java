/*
 * Chooses and shows a startup splash ad inside a container the caller supplies, then tells the
 * caller when the splash is over. showSplash stores the root view, activity and delegate, and
 * every later callback uses them. It then skips the splash (calling delegate.initUI or showing an
 * interstitial), shows a downloaded local image, or asks one of four ad SDKs picked by
 * LocalADMgr.getSplashType. Each path ends through hideAd, from an SDK close or failure callback
 * or from a fixed-delay timer, so hideAd can run twice for one splash. The Baidu path walks a list
 * of zone IDs before falling back to a backup zone or to the Toutiao loader.
 */
package com.zenbedor.base.config;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.baidu.mobads.sdk.api.RequestParameters;
import com.baidu.mobads.sdk.api.SplashAd;
import com.baidu.mobads.sdk.api.SplashInteractionListener;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.CSJAdError;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.zenbedor.base.uilib.ScreenUtility;
import com.zenbedor.base.utils.DeviceInfo;
import com.zenbedor.base.utils.ImageManager;
import com.zenbedor.base.utils.KwTimer;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.konking.R;
import com.zenbedor.umengkit.UmengEventTracker;
import com.leyou.fusionsdk.FusionAdSDK;
import com.leyou.fusionsdk.ads.splash.SplashAd2;
import com.leyou.fusionsdk.ads.splash.SplashAd2Listener;
import com.leyou.fusionsdk.model.AdCode;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

public class SplashControl {
    /**
     * Caller hooks: initUI starts the main screen (when no splash is shown, or once an ad
     * appears), and hideAD removes the splash.
     */
    public interface SplashDelegate {
        void initUI();
        void hideAD();
    }
    // 开屏容器
    ViewGroup containview;
    /**
     * Set by showSplash; the listeners below dereference it, so showSplash must run before any SDK
     * callback arrives.
     */
    SplashDelegate delegate;
    Activity context;
    //优量汇开屏
    SplashAD splashADGDT;
    /**
     * Listener for the com.qq.e splash; both dismissal and no-fill end the splash through hideAd.
     */
    SplashADListener gdtlistener = new SplashADListener() {

        @Override
        public void onADTick(long time) {

        }
        @Override
        public void onADDismissed() {
            hideAd();
            UmengEventTracker.trackSplashStatus("gdt_onADDismissed");
        }

        @Override
        public void onNoAD(AdError adError) {
            hideAd();
        }

        @Override
        public void onADLoaded(long l) {

        }

        @Override
        public void onADPresent() {
            // Starts the main UI as soon as the ad is presented instead of waiting for dismissal.
            delegate.initUI();
            UmengEventTracker.trackSplashStatus("gdt_onADPresent");

        }

        @Override
        public void onADClicked() {
            UmengEventTracker.trackSplashStatus("gdt_onADClicked");

        }

        @Override
        public void onADExposure() {
            UmengEventTracker.trackSplashStatus("gdt_onADExposure");
        }
    };
    //百度开屏
    int nsplashindex = 0;
    /**
     * Container saved by initBaiduSplashAD so that onAdFailed can load the next zone into the same
     * view.
     */
    ViewGroup spparentview;
    /**
     * Zone IDs tried in order: index 0 is loaded by initBaiduSplashAD, and indexes 1 and 2 are
     * loaded by onAdFailed on each failure.
     */
    String splasharr[] = {LocalADMgr.BD_Splash_ID1,LocalADMgr.BD_Splash_ID2,LocalADMgr.BD_Splash_ID3};
    SplashInteractionListener bdlistener = new SplashInteractionListener() {
        @Override
        public void onADLoaded() {}

        @Override
        public void onAdCacheSuccess() {
        }

        @Override
        public void onAdCacheFailed() {
        }

        @Override
        public void onLpClosed() {
            hideAd();
        }

        @Override
        public void onAdPresent() {
            LocalADMgr.getInstance().onShowSplash(UmengEventTracker.SPLASHAD);
        }

        @Override
        public void onAdDismissed() {
            hideAd();
        }

        @Override
        public void onAdFailed(String s) {
            // Example: the first failure moves nsplashindex from 0 to 1, the second from 1 to 2,
            // and the third finds it at 2 and falls through to the fallbacks below.
            if(nsplashindex < 2){
                nsplashindex++;
                String ZONE_ID = splasharr[nsplashindex];
                RequestParameters requestParameters = new RequestParameters.Builder().build();
                // The dialog-frame extra is chosen here from isOptimizeAd, not from the
                // boptimizeAd flag passed to initBaiduSplashAD.
                if (LocalADMgr.getInstance().isOptimizeAd()) {
                    requestParameters = new RequestParameters.Builder().addExtra("use_dialog_frame", "true").build();
                }
                SplashAd mSplashAd = new SplashAd(context, ZONE_ID, requestParameters, bdlistener);
                mSplashAd.loadAndShow(spparentview);
                return ;
            }
            // After all three zones fail, optimize mode tries BD_Splash_BAK with bdlistenerbak,
            // whose failure ends the splash instead of chaining further.
            if (LocalADMgr.getInstance().isOptimizeAd()) {
                RequestParameters requestParameters = new RequestParameters.Builder().addExtra("use_dialog_frame", "true").build();
                SplashAd mSplashAd = new SplashAd(context, LocalADMgr.BD_Splash_BAK, requestParameters, bdlistenerbak);
                mSplashAd.loadAndShow(spparentview);
                return;
            }
            // Otherwise it falls back to the Toutiao loader; the 6000 ms timer set by
            // initBaiduSplashAD is still pending and can end this ad too.
            loadTTSplashAD(spparentview);
        }

        @Override
        public void onAdClick() {
        }

        @Override
        public void onAdSkip() {
            hideAd();
        }

        @Override
        public void onAdExposed() {
        }
    };
    /**
     * Last-resort Baidu listener: every close, skip or failure ends the splash, and it does not
     * call onShowSplash when the ad appears.
     */
    SplashInteractionListener bdlistenerbak = new SplashInteractionListener() {
        @Override
        public void onADLoaded() {}

        @Override
        public void onAdCacheSuccess() {
        }

        @Override
        public void onAdCacheFailed() {
        }

        @Override
        public void onLpClosed() {
            hideAd();
        }

        @Override
        public void onAdPresent() {
        }

        @Override
        public void onAdDismissed() {
            hideAd();
        }

        @Override
        public void onAdFailed(String s) {
            hideAd();
        }

        @Override
        public void onAdClick() {
        }

        @Override
        public void onAdSkip() {
            hideAd();
        }

        @Override
        public void onAdExposed() {
        }
    };

    /**
     * Set only once showSplash reaches an ad path; hideAd clears it after showing the
     * interstitial, so repeated hideAd calls show at most one.
     */
    boolean bneedshowinter = false;
    /**
     * rootview is the splash container, act is used to build the SDK ads, and bshowsplash only
     * decides whether start types 1 and 2 may replace the splash with an interstitial.
     */
    public void showSplash(ViewGroup rootview,Activity act, boolean bshowsplash,SplashDelegate dele){

        containview = rootview;
        context = act;
        delegate = dele;


        // Starts the image download when the local splash is enabled but not ready; because the
        // image is not ready, this same call still takes the SDK branch below.
        if (LocalADMgr.getInstance().isShowLocalSplash() && !LocalADMgr.getInstance().isLocalSplashReady()) {
            LocalADMgr.getInstance().downLocalSplashImage();
        }

        // When no splash is wanted, only initUI is called and hideAd is never reached.
        if(LocalADMgr.getInstance().showSplash()){
            if(bshowsplash){
                // Start type 1 shows an interstitial instead of the splash; hideAd then runs with
                // bneedshowinter still false, so no second interstitial follows.
                if(LocalADMgr.getInstance().getStartType() == 1){
                    LocalADMgr.getInstance().showInterAd();
                    hideAd();
                    return;
                }
                // Start type 2 replaces the splash with an interstitial only when isNeedShowSplash
                // is false; otherwise it shows the splash, and hideAd adds the interstitial
                // afterwards.
                if(LocalADMgr.getInstance().getStartType() == 2){
                    if(!LocalADMgr.getInstance().isNeedShowSplash()){
                        LocalADMgr.getInstance().showInterAd();
                        hideAd();
                        return;
                    }
                }
            }
            bneedshowinter = true;
            // 1.首先加载是否加载本地启动广告
            if (LocalADMgr.getInstance().isShowLocalSplash() && LocalADMgr.getInstance().isLocalSplashReady() ) {
                // 显示本地开屏
                initLocalSplash();
            } else {
                // Values 1 to 4 select Toutiao, the aggregated SDK, the com.qq.e SDK and Baidu;
                // any other value shows nothing and calls neither initUI nor hideAd.
                int nadtype = LocalADMgr.getInstance().getSplashType();
                // 显示穿山甲开屏
                if(nadtype==1)
                {
                    initTTSplashAD(containview);
                }
                // 2.接下来显示聚合的开屏广告
                else if (nadtype==2){
                    initJHSplashAD(containview);
                }
                // 3.显示优量汇的开屏
                else if (nadtype==3)
                {
                    initSplashAD();
                }
                else if (nadtype==4)
                {
                    initBaiduSplashAD(containview,false);
                }
            }
        }else{
            this.delegate.initUI();
        }
    }
    // 显示本地开屏广告
    private void initLocalSplash(){
        RelativeLayout adsParent = (RelativeLayout) containview.findViewById(R.id.adsRl);
        ImageView localsplash =  containview.findViewById(R.id.localsplash);
        // With no localsplash view in the layout it returns before the timer is set, so nothing
        // here calls the delegate.
        if(localsplash == null){
            return ;
        }
        Bitmap bitmap = ImageManager.getBitmap(LocalADMgr.getInstance().getLocalSplashImagePath(),false);
        localsplash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocalADMgr.getInstance().ClickLocalSplash(context);
            }
        });
        // The click listener opens the local ad's target through LocalADMgr, and a click does not
        // stop the timer.
        localsplash.setVisibility(View.VISIBLE);
        localsplash.setImageBitmap(bitmap);
        LocalADMgr.getInstance().onShowSplash(UmengEventTracker.SPLASHAD);
        // 显示出相应的配置图片
        ImageView welcome_bottom = (ImageView)containview.findViewById(R.id.welcome_bottom);
        if(welcome_bottom != null){
            welcome_bottom.setImageResource(LocalADMgr.getInstance().welcomeBottomID());
        }
        if(containview != null){
            containview.setVisibility(View.VISIBLE);
        }

        // 使用启动广告设置启动时间
        KwTimer timer = new KwTimer(new KwTimer.Listener() {
            @Override
            public void onTimer(KwTimer timer) {
                hideAd();
            }
        });
        // The local image stays for 5000 ms and then the splash ends, whatever the user did.
        timer.start(5000);
    }
    // 显示优量汇的启动广告
    private void initSplashAD(){
        RelativeLayout adsParent = (RelativeLayout) containview.findViewById(R.id.adsRl);
        LocalADMgr.getInstance().onShowSplash(UmengEventTracker.SPLASHAD);
        // 显示出相应的配置图片
        ImageView welcome_bottom = (ImageView)containview.findViewById(R.id.welcome_bottom);
        if(welcome_bottom != null){
            welcome_bottom.setImageResource(LocalADMgr.getInstance().welcomeBottomID());
        }
        if(containview != null){
            containview.setVisibility(View.VISIBLE);
        }
        initGDTSplashAD(containview);
        // Ends the splash after 6000 ms even if the SDK has not yet reported dismissal or failure.
        MessageManager.getInstance().asyncRun(6000, new MessageManager.Runner() {
            @Override
            public void call() {
                hideAd();
            }
        });
    }
    private void initGDTSplashAD(ViewGroup containview) {
        // 优量汇开屏
        splashADGDT = new SplashAD(context, LocalADMgr.GDT_MOB_SPLASH_ID, gdtlistener, 0);
        splashADGDT.showAd(containview);
    }
    // --------------------------TOUToutiao SDK----------------------
    // 1. 使用TOUT SDK 的开屏广告
    private void initTTSplashAD(final ViewGroup mSplashContainer) {
        ImageView welcome_bottom = (ImageView)containview.findViewById(R.id.welcome_bottom);
        if(welcome_bottom != null){
            welcome_bottom.setImageResource(LocalADMgr.getInstance().welcomeBottomID());
        }
        if(containview != null){
            containview.setVisibility(View.VISIBLE);
        }
        TTAdManager ttAdManager =  LocalADMgr.getInstance().getTTMgr();
        // Without a Toutiao manager the splash ends at once.
        if(ttAdManager == null){
            hideAd();
            return;
        }
        TTAdNative mTTAdNative = ttAdManager.createAdNative(context);
        if (mTTAdNative == null){
            return;
        }
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(LocalADMgr.TT_MOB_SPLASH_ID)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(480, 800)
                .build();
        // The final argument is the load timeout in milliseconds; load and render failures both
        // end the splash.
        mTTAdNative.loadSplashAd(adSlot, new TTAdNative.CSJSplashAdListener() {
            @Override
            public void onSplashLoadSuccess(CSJSplashAd csjSplashAd) {

            }

            @Override
            public void onSplashLoadFail(CSJAdError csjAdError) {
                hideAd();
                UmengEventTracker.trackSplashStatus("tt_onError");
            }

            // This path attaches the ad view only after rendering succeeds, while loadTTSplashAD
            // attaches it on load success.
            @Override
            public void onSplashRenderSuccess(CSJSplashAd csjSplashAd) {
                if (csjSplashAd == null) {
                    return;
                }
                View mSplashView =csjSplashAd.getSplashView();
                mSplashContainer.removeAllViews();
                //把开屏控件添加到容器里
                mSplashContainer.addView(mSplashView);
                //这里可以设置一下回调，主要是可以监听到代码位的一些点击开关事件等
                csjSplashAd.setSplashAdListener(new CSJSplashAd.SplashAdListener() {
                    @Override
                    public void onSplashAdShow(CSJSplashAd csjSplashAd) {
                        LocalADMgr.getInstance().onShowSplash(UmengEventTracker.SPLASHAD);
                        // The main UI starts when the ad is shown, and the close callback then
                        // removes the splash.
                        delegate.initUI();
                        UmengEventTracker.trackSplashStatus("tt_onAdShow");
                    }

                    @Override
                    public void onSplashAdClick(CSJSplashAd csjSplashAd) {
                        UmengEventTracker.trackSplashStatus("tt_onAdClicked");
                    }

                    @Override
                    public void onSplashAdClose(CSJSplashAd csjSplashAd, int i) {
                        hideAd();
                    }
                });

            }

            @Override
            public void onSplashRenderFail(CSJSplashAd csjSplashAd, CSJAdError csjAdError) {
                hideAd();
                UmengEventTracker.trackSplashStatus("tt_onError");
            }
        }, 3500);
        // Ends the splash after 5000 ms whether or not the ad was closed.
        MessageManager.getInstance().asyncRun(5000, new MessageManager.Runner() {
            @Override
            public void call() {
                hideAd();
            }
        });
    }
    //2.使用聚合开屏广告
    private void initJHSplashAD(final ViewGroup mSplashContainer){
        ImageView welcome_bottom = (ImageView)containview.findViewById(R.id.welcome_bottom);
        if(welcome_bottom != null){
            welcome_bottom.setImageResource(LocalADMgr.getInstance().welcomeBottomID());
        }
        if(containview != null){
            containview.setVisibility(View.VISIBLE);
        }
        // Falls back to 480x800 when DeviceInfo.WIDTH is not set (zero or below); HEIGHT is read
        // only when WIDTH is positive.
        int width = 480,height = 800;
        if (DeviceInfo.WIDTH > 0 ){
            width = DeviceInfo.WIDTH;
            height = DeviceInfo.HEIGHT;
        }
        // The image size is given in pixels, and the express view size is the same area converted
        // to dp with px2dip.
        AdCode adCode = new AdCode.Builder().setCodeId(LocalADMgr.JH_MOB_SPLASH_ID).setImgAcceptedSize(width,height)
                .setExpressViewAcceptedSize(ScreenUtility.px2dip(width), ScreenUtility.px2dip(height)).build();
        FusionAdSDK.loadSplashAd2(context, adCode, new SplashAd2Listener() {
            @Override
            public void onSplashAdLoad(SplashAd2 ad) {
                // The loaded ad draws into the passed container, which is the same view as
                // containview.
                ad.showAd(mSplashContainer);
            }

            @Override
            public void onError(int code, int extCode, String msg) {
                hideAd();
            }

            @Override
            public void onAdExposure() {
            }

            @Override
            public void onAdClicked() { UmengEventTracker.trackSplashStatus("jh_onAdClicked"); }

            @Override
            public void onAdShow() {
                LocalADMgr.getInstance().onShowSplash(UmengEventTracker.SPLASHAD);
                UmengEventTracker.trackSplashStatus("jh_onAdShow");
            }

            @Override
            public void onAdClosed() {
                hideAd();
            }
        });
        // The aggregated path gets the longest timeout, 8000 ms, before the splash is forced
        // closed.
        MessageManager.getInstance().asyncRun(8000, new MessageManager.Runner() {
            @Override
            public void call() {
                hideAd();
            }
        });
    }
    // 4. 使用百度的开屏 SDK
    private void initBaiduSplashAD(final ViewGroup spparentview,boolean boptimizeAd) {
        // 显示出相应的配置图片
        ImageView welcome_bottom = (ImageView)containview.findViewById(R.id.welcome_bottom);
        if(welcome_bottom != null){
            welcome_bottom.setImageResource(LocalADMgr.getInstance().welcomeBottomID());
        }
        if(containview != null){
            containview.setVisibility(View.VISIBLE);
        }
        // Saved before loading so that onAdFailed can reload into this container.
        this.spparentview = spparentview;
        RequestParameters requestParameters = new RequestParameters.Builder().build();
        if (boptimizeAd) {
            requestParameters = new RequestParameters.Builder().addExtra("use_dialog_frame", "true").build();
        }
        SplashAd mSplashAd = new SplashAd(context, LocalADMgr.BD_Splash_ID1, requestParameters, bdlistener);
        mSplashAd.loadAndShow(spparentview);
        // Resets the zone index to 0 so that each call walks the zone list from the start.
        nsplashindex = 0;
        // One 6000 ms timeout covers the whole Baidu chain, including any retries and fallbacks
        // started from onAdFailed.
        MessageManager.getInstance().asyncRun(6000, new MessageManager.Runner() {
            @Override
            public void call() {
                hideAd();
            }
        });
    }
    /**
     * Toutiao fallback used after Baidu fails; unlike initTTSplashAD it does not touch the welcome
     * image or set its own timer.
     */
    void loadTTSplashAD(final ViewGroup mSplashContainer) {
        TTAdManager ttAdManager =  LocalADMgr.getInstance().getTTMgr();
        if(ttAdManager == null){
            // The null check avoids dereferencing delegate inside hideAd.
            if (delegate!= null)
                hideAd();
            return;
        }
        TTAdNative mTTAdNative = ttAdManager.createAdNative(context);
        if (mTTAdNative == null) {
            if (delegate!= null)
                hideAd();
            return;
        }
        final AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(LocalADMgr.TT_MOB_SPLASH_ID)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(480, 800)
                .build();
        mTTAdNative.loadSplashAd(adSlot, new TTAdNative.CSJSplashAdListener() {
            @Override
            public void onSplashLoadSuccess(CSJSplashAd csjSplashAd) {
                if (csjSplashAd == null) {
                    return;
                }
                // The container is cleared before the ad view is added so that the ad view is its
                // only child.
                View mSplashView = csjSplashAd.getSplashView();
                //必须先removeAllViews
                mSplashContainer.removeAllViews();
                //把开屏控件添加到容器里
                mSplashContainer.addView(mSplashView);
                //这里可以设置一下回调，主要是可以监听到代码位的一些点击开关事件等
                csjSplashAd.setSplashAdListener(new CSJSplashAd.SplashAdListener() {
                    @Override
                    public void onSplashAdShow(CSJSplashAd csjSplashAd) {
                        delegate.initUI();
                        UmengEventTracker.trackSplashStatus("tt_onAdShow");
                    }

                    @Override
                    public void onSplashAdClick(CSJSplashAd csjSplashAd) {
                        UmengEventTracker.trackSplashStatus("tt_onAdClicked");
                    }

                    @Override
                    public void onSplashAdClose(CSJSplashAd csjSplashAd, int i) {
                        hideAd();
                    }
                });

            }

            @Override
            public void onSplashRenderSuccess(CSJSplashAd csjSplashAd) {

            }

            @Override
            public void onSplashLoadFail(CSJAdError csjAdError) {
                hideAd();
                UmengEventTracker.trackSplashStatus("tt_onError");
            }

            @Override
            public void onSplashRenderFail(CSJSplashAd csjSplashAd, CSJAdError csjAdError) {
                hideAd();
                UmengEventTracker.trackSplashStatus("tt_onError");
            }
        }, 3500);
    }

    /**
     * Always calls delegate.hideAD; for start type 2 it also shows the interstitial once, on the
     * first call after an ad path set bneedshowinter.
     */
    void hideAd(){
        delegate.hideAD();
        if(bneedshowinter && LocalADMgr.getInstance().getStartType() == 2){ // 开屏后弹插页广告类型
            LocalADMgr.getInstance().showInterAd();
            bneedshowinter = false;
        }
    }
}
