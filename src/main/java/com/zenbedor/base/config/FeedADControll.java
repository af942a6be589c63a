/*
 * Keeps a queue of native feed ads for one ad slot and one provider, chosen by mType, so callers
 * can pop a ready ad with getFeed. onCreate must run before init, getFeed or any fetch method,
 * because every fetch reads the activity, slot id and type it stores. Each fetch method asks its
 * SDK for ads asynchronously. Its callback wraps the results as FeedAD objects, appends them to
 * mFeedsList and clears bfetching. getFeed starts a refill when the queue runs low, and in getFeed
 * the shared bfetching flag guards only the empty-queue path.
 */
package com.zenbedor.base.config;

import android.app.Activity;
import android.text.TextUtils;

import com.baidu.mobads.sdk.api.BaiduNativeManager;
import com.baidu.mobads.sdk.api.NativeResponse;
import com.baidu.mobads.sdk.api.RequestParameters;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTDrawFeedAd;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.zenbedor.base.log.LogMgr;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.umengkit.UmengEventTracker;
import com.leyou.fusionsdk.FusionAdSDK;
import com.leyou.fusionsdk.ads.nativ.NativeAd;
import com.leyou.fusionsdk.ads.nativ.NativeAdListener;
import com.leyou.fusionsdk.model.AdCode;
import com.qq.e.ads.nativ.NativeADUnifiedListener;
import com.qq.e.ads.nativ.NativeUnifiedAD;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.comm.util.AdError;

import java.util.LinkedList;
import java.util.List;

public class FeedADControll {
    /**
     * Queue of ready ads: fetch callbacks append at the tail and getFeed pops from the head.
     */
    private LinkedList<FeedAD> mFeedsList = new LinkedList<>();
    private BaiduNativeManager mBaiduNativeManager;
    private NativeUnifiedAD mGDTUnifiedAD;
    private TTAdNative mTTNative = null;

    /**
     * How many times each loaded ad is queued by the two TT fetch paths; onCreate overwrites the
     * default of 3.
     */
    int m_iOneADUseCount = 3;
    /**
     * Low-water mark used by getFeed for type 4 and after a draw-feed load.
     */
    int mMinNum = 5;
    String mADID;
    String mAPPID;
    int mType;
    /**
     * Set by getFeed when it starts a fetch from an empty queue; every provider callback, and the
     * early exits of the TT paths, reset it on success or failure.
     */
    boolean bfetching;
    boolean bstopad;
    Activity m_activity;

    /**
     * Stores the context, ids, provider type and per-ad repeat count without starting a request,
     * so init or getFeed must follow.
     */
    public void onCreate(Activity activity, String appid, String adid, int type, int iADCount) {
        m_activity = activity;
        mADID = adid;
        mAPPID = appid;
        mType = type;
        m_iOneADUseCount = iADCount;
    }

    /**
     * Does nothing while ads are already queued, so calling it again after ads arrive starts no
     * new request.
     */
    public void init() {
        if (!mFeedsList.isEmpty()) {
            return;
        }
        fetchFeed();
    }

    public int size() {
        return mFeedsList.size();
    }

    public void clear() {
        mFeedsList.clear();
    }

    /**
     * Returns the head ad, or null. After a pop, a refill starts when fewer than min ads remain:
     * min is mMinNum for type 4 and 2 otherwise, so for type 3 with 2 queued, one is popped, 1
     * remains and a fetch starts. This refill does not check bfetching.
     */
    public FeedAD getFeed() {
        FeedAD ad = null;
        if (!mFeedsList.isEmpty()) {
            ad = mFeedsList.pop();
            int min = mMinNum;
            if (mType != 4) {
                min = 2;
            }
            if (mFeedsList.size() < min) {
                fetchFeed();
            }
        } else {
            // On an empty queue null is returned and a fetch starts only if none is pending; the
            // caller gets an ad on a later call once the callback fills the queue.
            if (!bfetching) {
                bfetching = true;
                fetchFeed();
            }
        }
        return ad;
    }

    public boolean isEmpty() {
        return mFeedsList.isEmpty();
    }

    /**
     * Loads draw-style ads at 720x1280, asking for three per request. It reuses the native loader
     * from LocalADMgr or creates one from its manager; with neither it clears bfetching and
     * returns without a request.
     */
    public void fetchTTDrawFeed() {
        mTTNative = LocalADMgr.getInstance().getTTNative();
        if (mTTNative == null) {
            TTAdManager ttAdManager = LocalADMgr.getInstance().getTTMgr();
            if (ttAdManager == null) {
                bfetching = false;
                return;
            }
            mTTNative = ttAdManager.createAdNative(m_activity);
        }

        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(mADID)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(720, 1280)
                .setAdCount(3)
                .build();

        mTTNative.loadDrawFeedAd(adSlot, new TTAdNative.DrawFeedAdListener() {
            @Override
            public void onError(int errno, String errmess) {
                bfetching = false;
            }

            @Override
            public void onDrawFeedAdLoad(List<TTDrawFeedAd> list) {
                bfetching = false;
                if (list == null || list.isEmpty()) {
                    return;
                }
                // The outer loop repeats the whole list, so 3 loaded ads a, b, c with a count of 3
                // add 9 entries in the order a, b, c, a, b, c, a, b, c.
                if (list != null && list.size() > 0) {
                    // each loaded ad is queued m_iOneADUseCount times
                    for (int i = 0; i < m_iOneADUseCount; ++i) {
                        for (TTDrawFeedAd tman : list) {
                            mFeedsList.add(new TOUTDrawFeedAD(tman));
                        }
                    }
                }
                // bfetching was just cleared, so this chains another load whenever the queue stays
                // below mMinNum. For example, an empty queue, one ad and a count of 3 leave 3
                // entries, below 5, so another request follows.
                if (!bfetching && mFeedsList.size() < mMinNum) {
                    fetchFeed();
                }
            }
        });
    }

    /**
     * Same loader setup as the draw path but with 600x600 images; unlike that path, this callback
     * does not chain a further load when the queue stays short.
     */
    public void fetchTTFeed() {
        mTTNative = LocalADMgr.getInstance().getTTNative();
        if (mTTNative == null) {
            TTAdManager ttAdManager = LocalADMgr.getInstance().getTTMgr();
            if (ttAdManager == null) {
                bfetching = false;
                return;
            }
            mTTNative = ttAdManager.createAdNative(m_activity);
        }

        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(mADID)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(600, 600)
                .setAdCount(3)
                .build();
        mTTNative.loadFeedAd(adSlot, new TTAdNative.FeedAdListener() {
            @Override
            public void onError(int errno, String errmess) {
                bfetching = false;
            }

            @Override
            public void onFeedAdLoad(List<TTFeedAd> list) {
                bfetching = false;
                if (list == null || list.size() <= 0) {
                    return;
                }
                for (int i = 0; i < m_iOneADUseCount; ++i) {
                    for (TTFeedAd tman : list) {
                        LogMgr.d("ad", tman.getImageMode() + "-------------");
                        mFeedsList.add(new TOUTFeedAD(tman));
                    }
                }
            }
        });
    }

    /**
     * Dispatches on mType: 3 and 4 use the TT feed and draw loaders, 2 and 1 the other two SDK
     * paths, and 5 the Juhe path. Any other value starts no request, and nothing then resets
     * bfetching.
     */
    public void fetchFeed() {
        if (mType == 3) {
            fetchTTFeed();
        } else if (mType == 4) {
            fetchTTDrawFeed();
        } else if (mType == 2) {
            fetchFeedAd();
        } else if (mType == 1) {
            fetchGDTFeedAd();
        } else if (mType == 5) {
            fetchJuheFeedAd();
        }
    }

    /**
     * The unified loader is built once with its listener and reused; each call requests five ads.
     */
    private void fetchGDTFeedAd() {
        if (mGDTUnifiedAD == null) {
            mGDTUnifiedAD = new NativeUnifiedAD(m_activity, mADID, new NativeADUnifiedListener() {
                @Override
                public void onNoAD(AdError adError) {
                    bfetching = false;
                    String erro = adError.getErrorMsg();
                    // indexOf greater than 0 requires the code to appear after the first character
                    // of the message, so a message that starts with it does not set bstopad.
                    if (!TextUtils.isEmpty(erro) && erro.indexOf("102006") > 0) {
                        bstopad = true;
                    }
                    // Failures are reported to analytics by error code.
                    UmengEventTracker.trackFetchFeedAdFail(adError.getErrorCode());
                }

                @Override
                public void onADLoaded(final List<NativeUnifiedADData> list) {
                    bfetching = false;
                    if (list != null && list.size() > 0) {
                        // Loaded ads are appended later through MessageManager.asyncRun, so
                        // bfetching is already cleared before they are in the queue.
                        MessageManager.getInstance().asyncRun(new MessageManager.Runner() {
                            @Override
                            public void call() {

                                for (NativeUnifiedADData tman : list) {
                                    mFeedsList.add(new GDTFeedAD(tman));
                                }
                            }
                        });
                    }
                }
            });
        }
        mGDTUnifiedAD.loadData(5);
    }

    /**
     * Builds one native manager lazily on the application context and sends a default request.
     * Each returned ad is queued once. Both failure callbacks clear bfetching and the remaining
     * callbacks do nothing.
     */
    private void fetchFeedAd() {
        if (mBaiduNativeManager == null) {
            mBaiduNativeManager = new BaiduNativeManager(m_activity.getApplicationContext(), mADID);
        }
        RequestParameters requestParameters = new RequestParameters.Builder().build();
        mBaiduNativeManager.loadFeedAd(requestParameters, new BaiduNativeManager.FeedAdListener() {
            @Override
            public void onNativeLoad(List<NativeResponse> list) {
                bfetching = false;
                if (list != null && list.size() > 0) {
                    for (NativeResponse tman : list) {
                        mFeedsList.add(new BaiduFeedAD((NativeResponse) tman));
                    }
                }
            }

            @Override
            public void onNoAd(int code, String s, NativeResponse nativeResponse) {
                bfetching = false;
            }

            @Override
            public void onLpClosed() {
            }

            @Override
            public void onNativeFail(int code, String s, NativeResponse nativeResponse) {
                bfetching = false;
            }

            @Override
            public void onVideoDownloadSuccess() {
            }

            @Override
            public void onVideoDownloadFailed() {
            }
        });
    }

    /**
     * Requests three ads through FusionAdSDK on each call, with no cached loader; each ad is
     * queued once as a JuHeFeedAD with the default show limit.
     */
    private void fetchJuheFeedAd() {
        AdCode adCode = new AdCode.Builder()
                .setCodeId(mADID)
                .setAdCount(3)
                .build();
        FusionAdSDK.loadNativeAd(m_activity, adCode, new NativeAdListener() {
            @Override
            public void onError(int i, int i1, String s) {
                bfetching = false;
            }

            @Override
            public void onNativeAdLoad(List<NativeAd> list) {
                bfetching = false;
                if (list == null || list.isEmpty()) {
                    return;
                }
                for (NativeAd tman : list) {
                    mFeedsList.add(new JuHeFeedAD(tman));
                }
            }

            @Override
            public void onAdShow(NativeAd nativeAd) {

            }

            @Override
            public void onAdClicked(NativeAd nativeAd) {

            }
        });
    }

    private void fetchDDFeedAd() {
    }

    private void fetchDDGDTFeedAd() {

    }
}
