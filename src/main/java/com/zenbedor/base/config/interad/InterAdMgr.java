/*
 * Chooses and shows interstitial ads from three ad SDKs by comparing CPM prices: GDT's
 * UnifiedInterstitialAD (source 0), Kuaishou's KsAdSDK (source 2) and FusionAdSDK (source 3).
 * Configured slots go into per-source waterfall lists, which are walked one slot at a time as
 * loads fail, and into a bidding list, whose slots all load at once and report their own eCPM.
 * Every slot that is loading or loaded keeps a price string in mLoadingCpmList. Each load callback
 * calls showLoadedMaxCpmAd, which shows an ad only when no entry in that list is priced above it.
 * After a show, the best unshown bidding ad is kept as mCacheBiddingAd, and the other bidding ads
 * receive loss notifications.
 */
package com.zenbedor.base.config.interad;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.zenbedor.base.config.LocalADMgr;
import com.zenbedor.base.config.interad.model.GdtInterAd;
import com.zenbedor.base.config.interad.model.InterAd;
import com.zenbedor.base.config.interad.model.InterAdInfo;
import com.zenbedor.base.config.interad.model.JuheInterAd;
import com.zenbedor.base.config.interad.model.KuaishouInterAd;
import com.zenbedor.base.log.LogMgr;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.uilib.ScreenUtility;
import com.zenbedor.base.utils.DeviceInfo;
import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsInterstitialAd;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsScene;
import com.kwad.sdk.api.model.AdExposureFailedReason;
import com.leyou.fusionsdk.FusionAdSDK;
import com.leyou.fusionsdk.ads.interstitial.InterstitialAd;
import com.leyou.fusionsdk.ads.interstitial.InterstitialAdListener;
import com.leyou.fusionsdk.model.AdCode;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InterAdMgr {

	private static final String TAG = "InterAdMgr";

	/**
	 * Created with the no-argument constructor, so it posts the GDT load timeout to the looper of
	 * the thread that constructs this manager. cancelTimeoutHandler clears every pending message
	 * on it.
	 */
	private final Handler mGdtTimeoutHandler = new Handler();

	private String mInterFrom ;

	/**
	 * Waterfall result holders, one per source. They are final and reused across loads; only their
	 * load state, ad and price change.
	 */
	private final JuheInterAd mTtInterAd = new JuheInterAd();
	private final GdtInterAd mGdtInterAd = new GdtInterAd();
	private final KuaishouInterAd mKsInterAd = new KuaishouInterAd();

	/**
	 * Bidding result holders. cacheBiddingAd and the discard methods replace them with new
	 * instances, so a reference taken before a show may no longer be the current holder
	 * afterwards.
	 */
	private GdtInterAd mGdtBiddingAd = new GdtInterAd();
	private KuaishouInterAd mKsBiddingAd = new KuaishouInterAd();
	private JuheInterAd mTtBiddingAd = new JuheInterAd();
	/**
	 * Best leftover bidding ad from an earlier round, from any source; getSrc tells which show
	 * method to use. It is null after discardCacheBiddingAd.
	 */
	private InterAd mCacheBiddingAd;

	/**
	 * Waterfall slot lists per source, in configuration order; the loading index fields point into
	 * them.
	 */
	private final List<InterAdInfo> mTTInterSortIdList = new ArrayList<>();
	private final List<InterAdInfo> mGdtInterSortIdList = new ArrayList<>();
	private final List<InterAdInfo> mKsInterSortIdList = new ArrayList<>();
	/**
	 * Slots whose sort field is B; loadBiddingAd requests all of them together.
	 */
	private final List<InterAdInfo> mBiddingInfoList = new ArrayList<>();

	/**
	 * True while a show request waits for load results. Every show method clears it, which stops
	 * later callbacks from showing a second ad.
	 */
	private boolean mImmediateShow;
	/**
	 * Set by preLoadInterAd and cleared by startShowInterAd; together with mImmediateShow it
	 * decides isShowedHighPriceAd.
	 */
	private boolean mIsPreLoad;
	/**
	 * UnifiedInterstitialAD objects by slot id, shared by both GDT load paths. The listener
	 * attached when an id's object is first created stays with that object for later loads.
	 */
	private final Map<String,UnifiedInterstitialAD> mGdtRealAdMap = new HashMap<>();
	/**
	 * Position in each waterfall list of the slot now loading; initDefaultMaxPrice resets all
	 * three to 0.
	 */
	private int mGdtLoadingIndex;
	private int mTtLoadingIndex;
	private int mKsLoadingIndex;
	/**
	 * Slot id mapped to the time it last failed, read by isPosIdInvalid to skip that slot for a
	 * while.
	 */
	private final Map<String, Long> mLastNoAdIdTimeMap = new HashMap<>();
	/**
	 * Set when the GDT timeout fires while a load is still pending, so a late onNoAD or
	 * onADReceive knows the error path already ran.
	 */
	private boolean mGdtTimeout;
	/**
	 * Guards the timeout Handler so only one timeout is pending at a time. A slot started while
	 * one is pending shares its remaining time.
	 */
	private boolean mTimeoutHandlerStart;
	/**
	 * The slot the timeout reports as failed; it is nulled after a timeout.
	 */
	private InterAdInfo mGdtLoadingInfo;
	/**
	 * Price strings of every slot that is loading or loaded, read by isMaxPrice. A slot adds its
	 * configured Cpm when its load starts, then swaps it for the real price or removes it when the
	 * load ends. Removal is by value and drops one matching entry.
	 */
	private final List<String> mLoadingCpmList = new ArrayList<>();
	private int mInterIdsHashCode;
	/**
	 * Time of the last show in milliseconds. The starting value 0 lets the first isValidInterval
	 * check pass.
	 */
	private long mLastShowSurplusTime=0;
	/**
	 * Bidding results whose price (eCPM divided by 100) is below this are reported as lost and
	 * treated as failed; set by init.
	 */
	private int mDiscardCpm; //丢弃cpm

	public InterAdMgr() {
	}

	/**
	 * Releases every holder and the cached GDT SDK objects. Only the cache can be null here, which
	 * is why it is checked.
	 */
	public void destroyAd() {
		destroyGdtAd();
		mTtInterAd.destroy();
		mKsInterAd.destroy();
		if (mGdtBiddingAd != null) {
			mGdtBiddingAd.destroy();
		}
		if (mKsBiddingAd != null) {
			mKsBiddingAd.destroy();
		}
		if (mTtBiddingAd != null) {
			mTtBiddingAd.destroy();
		}
		if(mCacheBiddingAd != null){
			mCacheBiddingAd.destroy();
		}
	}

	/**
	 * Should run before bidding loads; while this stays 0, the discard checks in the bidding
	 * callbacks reject only negative prices.
	 */
	public void init(){
		mDiscardCpm = LocalADMgr.getInstance().InterDiscardCpm;
	}

	/**
	 * Rebuilds the slot lists from LocalADMgr's comma-separated InterIdsstr, and uses the built-in
	 * list when that string is empty. With keepConfig false it always rebuilds and returns true.
	 */
	public boolean initInterAdConfig(boolean keepConfig) {
		if (keepConfig && mInterIdsHashCode != 0) {
			return false;
		}
		// Default entries in the source|sort|id|discount format that initInterIdSortList parses.
		List<String> interIdList = new ArrayList<>(Arrays.asList(
				"0|B|GDT_INTER_POS_ID_1|0",
				"0|11|GDT_INTER_POS_ID_2|0",
				"0|9|GDT_INTER_POS_ID_3|0",
				"0|7|GDT_INTER_POS_ID_4|0",
				"3|B|FUSION_INTER_POS_ID_1|0"));
		String InterAdIds = LocalADMgr.getInstance().InterIdsstr;
		if (!TextUtils.isEmpty(InterAdIds)) {
			List<String> temp = new ArrayList<>();
			// split drops trailing empty pieces. An empty piece left in the middle is skipped
			// later, because it has fewer than four fields.
			String[] arr = InterAdIds.split(",");
			if (arr.length > 0) {
				for (String item : arr) {
					temp.add(item);
				}
			}
			if (temp.size() > 0) {
				interIdList = temp;
			}
		}
		initInterIdSortList(interIdList);
		return true;
	}

	/**
	 * Sorts each entry into the bidding list or the waterfall list of its source, keeping
	 * insertion order. A non-numeric source or discount throws NumberFormatException out of this
	 * method, leaving the lists partly filled.
	 */
	private void initInterIdSortList(List<String> interIdList) {
		mGdtInterSortIdList.clear();
		mTTInterSortIdList.clear();
		mKsInterSortIdList.clear();
		mBiddingInfoList.clear();
		for (String idStr : interIdList) {

			String[] arr = idStr.split("\\|");
			if (arr.length < 4) {
				continue;
			}
			int src = Integer.parseInt(arr[0]);

			// 第一个参数为广告来源:0.广点通;2.快手;3.穿山甲
			if (src != 0 && src != 3 && src != 2) {
				continue;
			}

			String sort = arr[1];
			String id = arr[2];
			double discount = Double.parseDouble(arr[3]);

			// The sort field must be B or an integer; anything else, such as 1a, drops the entry.
			if (!"B".equals(sort)) {
				if (!isNumStr(sort)) {
					continue;
				}
			}
			InterAdInfo info = new InterAdInfo(src, id, sort, discount);
			if ("B".equals(sort)) {
				mBiddingInfoList.add(info);
				continue;
			}
			if (src == 0) {
				mGdtInterSortIdList.add(info);
			} else if (src == 3) {
				mTTInterSortIdList.add(info);
			} else if (src == 2) {
				mKsInterSortIdList.add(info);
			}
		}
	}

	private boolean isNumStr(String strNum) {
		try {
			Integer.parseInt(strNum);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Starts background loads so that a later show can use an ad that is already loaded.
	 * initInterAdConfig(false) always returns true, so every preload destroys earlier ads before
	 * loading.
	 */
	public void preLoadInterAd(Activity activity) {
		if(initInterAdConfig(false)){ //先配置一次id
			destroyAd();
		}
		mIsPreLoad = true;
		mImmediateShow = false;
		boolean gdtEnable = mGdtInterAd.isEnable();
		boolean ttEnable = mTtInterAd.isEnable();
		boolean ksEnable = mKsInterAd.isEnable();
		// Rebuilds the price list before loads start, so each waterfall's first slot counts as
		// pending.
		initDefaultMaxPrice(gdtEnable, ttEnable, ksEnable);
		// 按顺序从0下标开始拉插屏
		if (mGdtInterSortIdList.size() > 0 && !gdtEnable) {
			// A source that already has a loaded ad is not reloaded; its price was added by
			// initDefaultMaxPrice instead.
			loadGdtAd(activity, mGdtInterSortIdList.get(0), 0);
		}
		if (mTTInterSortIdList.size() > 0 && !ttEnable) {
			loadTTInterAd(activity, mTTInterSortIdList.get(0), 0);
		}
		if (mKsInterSortIdList.size() > 0 && !ksEnable) {
			loadKsInterAd(activity, mKsInterSortIdList.get(0), 0);
		}
	}

	/**
	 * Show entry point. Without bidding slots, a loaded ad whose price no pending slot exceeds is
	 * shown at once. Otherwise the request waits, and load callbacks decide what to show.
	 */
	public void startShowInterAd(Activity activity, String from) {
		mInterFrom = from;
		boolean gdtEnable = mGdtInterAd.isEnable();
		boolean ttEnable = mTtInterAd.isEnable();
		boolean ksEnable = mKsInterAd.isEnable();
		initDefaultMaxPrice(gdtEnable, ttEnable, ksEnable);
		// When bidding slots exist, loaded waterfall ads are not shown here, because bidding
		// prices are unknown until those loads return.
		if (mBiddingInfoList.size() <= 0) {
			if (gdtEnable && isMaxPrice(mGdtInterAd.getCpmIntValue())) {
				showGdtInterAd(activity, mGdtInterAd, "ShowBuffer");
				return;
			}
			if (ttEnable && isMaxPrice(mTtInterAd.getCpmIntValue())) {
				showToutiaoInterAd(activity, mTtInterAd,"ShowBuffer");
				return;
			}
			if (ksEnable && isMaxPrice(mKsInterAd.getCpmIntValue())) {
				showKsInterAd(activity, mKsInterAd, "ShowBuffer");
				return;
			}
		}
		// From here on, every load callback may show an ad through showLoadedMaxCpmAd.
		mImmediateShow = true;
		mIsPreLoad = false;

		if (mBiddingInfoList.size() > 0) {
			loadBiddingAd(activity);
		}
		// 按顺序从0下标开始拉插屏
		if (mGdtInterSortIdList.size() > 0 && !gdtEnable) {
			loadGdtAd(activity, mGdtInterSortIdList.get(0), 0);
		}
		if (mTTInterSortIdList.size() > 0 && !ttEnable) {
			loadTTInterAd(activity, mTTInterSortIdList.get(0), 0);
		}
		if (mKsInterSortIdList.size() > 0 && !ksEnable) {
			loadKsInterAd(activity, mKsInterSortIdList.get(0), 0);
		}

	}

	/**
	 * Starts every bidding slot at once. Only sources 0, 2 and 3 can be in this list, because
	 * initInterIdSortList skips the others.
	 */
	private void loadBiddingAd(Activity activity) {
		for (InterAdInfo info : mBiddingInfoList) {
			if (info.Src == 0) {
				loadGdtBiddingAd(activity, info);
			} else if (info.Src == 2) {
				loadKsBiddingInterAd(activity, info);
			} else if(info.Src == 3){
				loadTtBiddingInterAd(activity, info);
			}
		}
	}

	/**
	 * Shows a leftover ad when no show is waiting and ShowSurplusInterval seconds have passed
	 * since the last show. It picks the highest price reaching HighLevelCpm among the cached
	 * bidding ad and the three waterfall holders. Checks use >=, so later checks win ties: GDT,
	 * then FusionAdSDK, then Kuaishou, then the cache. Example: with HighLevelCpm 30, Kuaishou at
	 * 40 and GDT at 40, GDT is shown. Returns true when an ad was shown.
	 */
	public boolean showSurplusHighLevelAd(Activity activity, String from){
		if(!isValidInterval()){
			return false;
		}
		if(mImmediateShow) {
			return false;
		}
		boolean isShowed = false;
		int cpm = LocalADMgr.getInstance().HighLevelCpm;
		int adSrc = -1;
		//比较缓存竞价与剩下广告的cmp
		if (isCacheBiddingAdEnable()) {
			int curCpm = mCacheBiddingAd.getCpmIntValue();
			if (curCpm >= cpm) {
				cpm = curCpm;
				// 100 marks the cache; the cached ad's own source is read from getSrc below.
				adSrc = 100;
			}
		}
		if (mKsInterAd.isEnable()) {
			int curCpm = mKsInterAd.getCpmIntValue();
			if (curCpm >= cpm) {
				cpm = curCpm;
				adSrc = 2;
			}
		}
		if (mTtInterAd.isEnable()) {
			int curCpm = mTtInterAd.getCpmIntValue();
			if (curCpm >= cpm) {
				cpm = curCpm;
				adSrc = 3;
			}
		}
		if (mGdtInterAd.isEnable()) {
			int curCpm = mGdtInterAd.getCpmIntValue();
			if (curCpm >= cpm) {
				cpm = curCpm;
				adSrc = 0;
			}
		}
		if (adSrc != -1) {
			if (adSrc == 0) {
				showGdtInterAd(activity, mGdtInterAd, "ShowBuffer");
			} else if (adSrc == 100) {
				int cacheAdSrc = mCacheBiddingAd.getSrc();
				if (cacheAdSrc == 0) {
					showGdtInterAd(activity, mCacheBiddingAd, "ShowBuffer");
				} else if (cacheAdSrc == 3) {
					showToutiaoInterAd(activity, mCacheBiddingAd,"ShowBuffer");
				} else if (cacheAdSrc == 2) {
					showKsInterAd(activity, mCacheBiddingAd, "ShowBuffer");
				}
			} else if (adSrc == 2) {
				showKsInterAd(activity, mKsInterAd, "ShowBuffer");
			} else if (adSrc == 3) {
				showToutiaoInterAd(activity, mTtInterAd,"ShowBuffer");
			}
			isShowed = true;
		}
		return isShowed;
	}

	/**
	 * Adds one price for each source that has slots: the loaded ad's price, or the first slot's
	 * configured Cpm when nothing is loaded.
	 */
	private void initGdtDefaultMaxCpm(boolean gdtEnable) {
		if (mGdtInterSortIdList.size() == 0) {
			return;
		}
		if (gdtEnable) {
			InterAd curAD = mGdtInterAd;
			mLoadingCpmList.add(curAD.getCpm());
		} else {
			InterAdInfo info = mGdtInterSortIdList.get(0);
			mLoadingCpmList.add(info.Cpm);
		}
	}

	private void initTTDefaultMaxCpm(boolean ttEnable) {
		if (mTTInterSortIdList.size() == 0) {
			return;
		}
		if (ttEnable) {
			InterAd curAD = mTtInterAd;
			mLoadingCpmList.add(curAD.getCpm());
		} else {
			InterAdInfo info = mTTInterSortIdList.get(0);
			mLoadingCpmList.add(info.Cpm);
		}
	}

	private void initKSDefaultMaxCpm(boolean ksEnable) {
		if (mKsInterSortIdList.size() == 0) {
			return;
		}
		if (ksEnable) {
			InterAd ad = mKsInterAd;
			mLoadingCpmList.add(ad.getCpm());
		} else {
			InterAdInfo info = mKsInterSortIdList.get(0);
			mLoadingCpmList.add(info.Cpm);
		}
	}

	/**
	 * Each bidding slot counts as pending with its configured Cpm. If that Cpm is B or M,
	 * isMaxPrice returns false until the entry is replaced or removed, so no ad is shown in the
	 * meantime.
	 */
	private void initBiddingDefaultCpm() {
		for (InterAdInfo info : mBiddingInfoList) {
			mLoadingCpmList.add(info.Cpm);
		}
		if (isCacheBiddingAdEnable()) {
			mLoadingCpmList.add(mCacheBiddingAd.getCpm());
		}
	}

	/**
	 * 更新默认最大的价格
	 */
	private void initDefaultMaxPrice(boolean gdtEnable, boolean ttEnable, boolean ksEnable) {
		// Resets the waterfall positions and rebuilds the price list from scratch, bidding entries
		// first; called at the start of every preload and show.
		mGdtLoadingIndex=0;
		mTtLoadingIndex=0;
		mKsLoadingIndex=0;
		mLoadingCpmList.clear();
		initBiddingDefaultCpm();
		initGdtDefaultMaxCpm(gdtEnable);
		initTTDefaultMaxCpm(ttEnable);
		initKSDefaultMaxCpm(ksEnable);
	}

	/**
	 * Called after every load result, but acts only while a show is waiting. It shows the first
	 * enabled ad whose price no entry in mLoadingCpmList exceeds, checking in fixed order: GDT,
	 * FusionAdSDK and Kuaishou waterfalls, then the same three for bidding, then the cache.
	 * Example: with a list of [20, 35], GDT loaded at 20 and Kuaishou loaded at 35, Kuaishou is
	 * shown.
	 */
	private void showLoadedMaxCpmAd(Activity activity) {
		if (mImmediateShow) {
			boolean isCurShowed = true;
			if (mGdtInterAd.isEnable() && isMaxPrice(mGdtInterAd.getCpmIntValue())) {
				showGdtInterAd(activity, mGdtInterAd, "ShowLoad");
			} else if (mTtInterAd.isEnable() && isMaxPrice(mTtInterAd.getCpmIntValue())) {
				showToutiaoInterAd(activity, mTtInterAd, "ShowLoad");
			} else if (mKsInterAd.isEnable() && isMaxPrice(mKsInterAd.getCpmIntValue())) {
				showKsInterAd(activity, mKsInterAd,"ShowLoad" );
			} else if (mGdtBiddingAd.isEnable() && isMaxPrice(mGdtBiddingAd.getCpmIntValue())) {
				showGdtInterAd(activity, mGdtBiddingAd, "ShowLoad");
			} else if (mTtBiddingAd.isEnable() && isMaxPrice(mTtBiddingAd.getCpmIntValue())) {
				showToutiaoInterAd(activity, mTtBiddingAd,"ShowLoad");
			} else if (mKsBiddingAd.isEnable() && isMaxPrice(mKsBiddingAd.getCpmIntValue())) {
				showKsInterAd(activity, mKsBiddingAd, "ShowLoad");
			} else if (isCacheBiddingAdEnable() && isMaxPrice(mCacheBiddingAd.getCpmIntValue())) {
				if (mCacheBiddingAd.getSrc() == 0) {
					showGdtInterAd(activity, mCacheBiddingAd, "ShowBuffer");
				} else if (mCacheBiddingAd.getSrc() == 3) {
					showToutiaoInterAd(activity, mCacheBiddingAd, "ShowBuffer");
				} else if (mCacheBiddingAd.getSrc() == 2) {
					showKsInterAd(activity, mCacheBiddingAd, "ShowBuffer");
				}
			} else {
				isCurShowed = false;
			}
			// After a show, keeps the best remaining bidding ad and notifies the others that they
			// lost.
			if (isCurShowed) {
				cacheBiddingAd();
			}
			if(isAllBiddingAdFailed()){
				isAllNormalAdFinished();
			}
		} 
	}

	//竞价广告是否全部获取广告失败
	private boolean isAllBiddingAdFailed(){
		// True when each bidding holder has failed or has never been given a load state.
		boolean isGdtAllFailed = false;
		if (mGdtBiddingAd.getLoadState() == InterAd.InterAdState.Failed
				|| mGdtBiddingAd.getLoadState() == null) {
			isGdtAllFailed = true;
		}
		boolean isTtAllFailed = false;
		if (mTtBiddingAd.getLoadState() == InterAd.InterAdState.Failed
				|| mTtBiddingAd.getLoadState() == null) {
			isTtAllFailed = true;
		}
		boolean isKsAllFailed = false;
		if (mKsBiddingAd.getLoadState() == InterAd.InterAdState.Failed
				|| mKsBiddingAd.getLoadState() == null) {
			isKsAllFailed = true;
		}
		boolean isAllFailed=isGdtAllFailed && isTtAllFailed && isKsAllFailed;
		return isAllFailed;
	}

	private boolean isAllNormalAdFinished(){
		// True when each waterfall's loading position is at or past its last slot. An empty list
		// counts as finished, because 0 + 1 >= 0.
		boolean isGdtAllFailed = false;
		if (mGdtLoadingIndex + 1 >= mGdtInterSortIdList.size()) {
			isGdtAllFailed = true;
		}
		boolean isTtAllFailed = false;
		if (mTtLoadingIndex + 1 >= mTTInterSortIdList.size()) {
			isTtAllFailed = true;
		}
		boolean isKsAllFailed = false;
		if (mKsLoadingIndex + 1 >= mKsInterSortIdList.size()) {
			isKsAllFailed = true;
		}
		boolean isAllFailed=isGdtAllFailed && isTtAllFailed && isKsAllFailed;
		return isAllFailed;
	}


	/**
	 * Keeps the bidding ad with the highest raw bidding eCPM as the cache and sends the others a
	 * loss notice carrying that price. The local codes 0 cache, 1 Kuaishou, 2 GDT and 3
	 * FusionAdSDK differ from the source codes. Ties go to the later check: GDT beats FusionAdSDK,
	 * which beats Kuaishou, which beats the cache. Example: cache 1500 and Kuaishou 2000 give case
	 * 1; the cache is discarded with 2000, and the Kuaishou holder becomes the cache.
	 */
	private void cacheBiddingAd() {
		int maxCpm = 0;
		// Stays -1 when no bidding ad is enabled, and the switch then does nothing.
		int maxCacheSrc = -1;
		if (isCacheBiddingAdEnable() && mCacheBiddingAd.getBiddingCpm() >= maxCpm) {
			maxCpm = mCacheBiddingAd.getBiddingCpm();
			maxCacheSrc = 0;
		}
		if (mKsBiddingAd.isEnable() && mKsBiddingAd.getBiddingCpm() >= maxCpm) {
			maxCpm = mKsBiddingAd.getBiddingCpm();
			maxCacheSrc = 1;
		}
		if (mTtBiddingAd.isEnable() && mTtBiddingAd.getBiddingCpm() >= maxCpm) {
			maxCpm = mTtBiddingAd.getBiddingCpm();
			maxCacheSrc = 3;
		}
		if (mGdtBiddingAd.isEnable() && mGdtBiddingAd.getBiddingCpm() >= maxCpm) {
			maxCpm = mGdtBiddingAd.getBiddingCpm();
			maxCacheSrc = 2;
		}
		switch (maxCacheSrc) {
			case 0:
				discardGdtBiddingAd(maxCpm);
				discardKsBiddingAd(maxCpm);
				discardTtBiddingAd(maxCpm);
				break;
			case 1:
				discardCacheBiddingAd(maxCpm);
				discardGdtBiddingAd(maxCpm);
				discardTtBiddingAd(maxCpm);

				mCacheBiddingAd = mKsBiddingAd;
				// A fresh holder, so the next bidding round does not overwrite the cached ad.
				mKsBiddingAd = new KuaishouInterAd();
				break;
			case 2:
				discardCacheBiddingAd(maxCpm);
				discardKsBiddingAd(maxCpm);
				discardTtBiddingAd(maxCpm);

				mCacheBiddingAd = mGdtBiddingAd;
				mGdtBiddingAd = new GdtInterAd();
				break;
			case 3:
				discardCacheBiddingAd(maxCpm);
				discardKsBiddingAd(maxCpm);
				discardGdtBiddingAd(maxCpm);

				mCacheBiddingAd = mTtBiddingAd;
				mTtBiddingAd = new JuheInterAd();
				break;
		}

	}


	/**
	 * Each discard method reports the winning price and then drops the ad; an ad that is not
	 * enabled is left as it is.
	 */
	private void discardCacheBiddingAd(int winPrice) {
		if (isCacheBiddingAdEnable()) {
			mCacheBiddingAd.sendLossNotification(winPrice);
			mCacheBiddingAd = null;
		}
	}

	private void discardGdtBiddingAd(int winPrice) {
		if (mGdtBiddingAd.isEnable()) {
			mGdtBiddingAd.sendLossNotification(winPrice);
			mGdtBiddingAd = new GdtInterAd();
		}
	}

	private void discardKsBiddingAd(int winPrice) {
		if (mKsBiddingAd.isEnable()) {
			mKsBiddingAd.sendLossNotification(winPrice);
			mKsBiddingAd = new KuaishouInterAd();
		}
	}

	private void discardTtBiddingAd(int winPrice) {
		if (mTtBiddingAd.isEnable()) {
			mTtBiddingAd.sendLossNotification(winPrice);
			mTtBiddingAd = new JuheInterAd();
		}
	}

	private void cancelTimeoutHandler() {
		// Removes every pending message, not only the timeout, and lets the next GDT load start a
		// new timer.
		mGdtTimeoutHandler.removeCallbacksAndMessages(null);
		mTimeoutHandlerStart = false;
	}


	/**
	 * Destroys every cached UnifiedInterstitialAD, including those used for bidding, and empties
	 * the map so later loads create new objects.
	 */
	public void destroyGdtAd() {
		for(Map.Entry<String,UnifiedInterstitialAD> item:mGdtRealAdMap.entrySet()) {
			UnifiedInterstitialAD ad = item.getValue();
			if (ad != null) {
				ad.destroy();
			}
		}
		mGdtRealAdMap.clear();
		mGdtInterAd.destroy();
	}

	private boolean isCacheBiddingAdEnable() {
		return mCacheBiddingAd != null && mCacheBiddingAd.isEnable();
	}


	private boolean isShowedHighPriceAd() {
		//是预加载不算作早显示的高价广告，因为预加载是默认拉了就显示的
		//立即显示逻辑也是加载成功了才显示的
		return !mIsPreLoad && !mImmediateShow;
	}

	/**
	 * Returns false while any B or M entry is present; otherwise returns true when no price in
	 * mLoadingCpmList is greater than cpmValue. Entries that are not integers are skipped, and an
	 * empty list gives true. Example: [20, 35] gives true for 35 and false for 30.
	 */
	private boolean isMaxPrice(int cpmValue) {
		if (mLoadingCpmList.contains("B") || mLoadingCpmList.contains("M")) {
			return false;
		}
		for (String item : mLoadingCpmList) {
			try {
				if (Integer.parseInt(item) > cpmValue) {
					return false;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return true;
	}

	/**
	 * Treats a slot as invalid for InterIdInvalidTime seconds after its last failure, and forgets
	 * the failure once that time has passed. Example: with 60 seconds, a failure 30 seconds ago
	 * skips the slot; a failure 90 seconds ago is removed and the slot is tried.
	 */
	private boolean isPosIdInvalid(String id) {
		Long lastInvalidTime = mLastNoAdIdTimeMap.get(id);
		if (lastInvalidTime != null && lastInvalidTime > 0) {
			//记录的时间不为空 判断这个广告位是否超过了限定时间，如果超过了则不跳过本次广告
			if (System.currentTimeMillis() - lastInvalidTime < 1000L * LocalADMgr.getInstance().InterIdInvalidTime) {
				return true;
			} else {
				//超过限定时间的清理掉
				mLastNoAdIdTimeMap.remove(id);
			}
		}
		return false;
	}

	private boolean isValidInterval(){
		// Whole seconds since the last show, compared with ShowSurplusInterval.
		long seconds = (System.currentTimeMillis() - mLastShowSurplusTime) / 1000;
		return seconds >= LocalADMgr.getInstance().ShowSurplusInterval;
	}
	/**
	 * True when any loaded ad, bidding or waterfall, already pays at least preCpm. The error paths
	 * use it to avoid loading a cheaper next slot.
	 */
	private boolean isLoadedMoreHighCpmAd(int preCpm) {
		if (isCacheBiddingAdEnable() && mCacheBiddingAd.getCpmIntValue() >= preCpm) {
			return true;
		}
		if (mGdtBiddingAd.isEnable() && mGdtBiddingAd.getCpmIntValue() >= preCpm) {
			return true;
		}
		if (mTtBiddingAd.isEnable() && mTtBiddingAd.getCpmIntValue() >= preCpm) {
			return true;
		}
		if (mKsBiddingAd.isEnable() && mKsBiddingAd.getCpmIntValue() >= preCpm) {
			return true;
		}
		if (mTtInterAd.isEnable() && mTtInterAd.getCpmIntValue() >= preCpm) {
			return true;
		}
		if (mGdtInterAd.isEnable() && mGdtInterAd.getCpmIntValue() >= preCpm) {
			return true;
		}
		if (mKsInterAd.isEnable() && mKsInterAd.getCpmIntValue() >= preCpm) {
			return true;
		}
		return false;
	}

	/**
	 * Loads one GDT waterfall slot, reusing the SDK object cached for its id, and arms a timeout.
	 * Results arrive through onADReceive and onNoAD; failures go to onGdtLoadError, which moves on
	 * to the next slot.
	 */
	private void loadGdtAd(final Activity activity, final InterAdInfo adInfo, final int cacheIndex) {
		if (mGdtInterAd.isLoading()){
			return;
		}
		mGdtTimeout = false;
		if (mGdtInterAd.isEnable()) { //说明前面加载过广告，没有超时加载完成了
			// Swaps this slot's pending price for the loaded ad's real price, then tries to show.
			mLoadingCpmList.remove(adInfo.Cpm);
			mLoadingCpmList.add(mGdtInterAd.getCpm());
			showLoadedMaxCpmAd(activity);
			return;
		}
		// Kept for the timeout, which fires later and must report whichever slot is loading at
		// that time.
		mGdtLoadingInfo = adInfo;
		//记录当前处于第几个广告位加载轮巡中
		mGdtLoadingIndex = cacheIndex;
		//判断当前的广告位是否处在失效期内
		if (isPosIdInvalid(adInfo.Id)) {
			// An invalid slot goes straight to the error path, which moves on to the next slot.
			onGdtLoadError(adInfo, activity, cacheIndex, false);
			return;
		}
		UnifiedInterstitialAD ad = mGdtRealAdMap.get(adInfo.Id);
		if (ad == null) {
			// This listener captures this adInfo and cacheIndex, and stays attached for later
			// loads of the same id.
			ad = new UnifiedInterstitialAD(activity, adInfo.Id, new UnifiedInterstitialADListener() {
				@Override
				public void onADReceive() {
					cancelTimeoutHandler();
					if (mGdtTimeout) { //从超时状态回来
						// The timeout's error path removed this price, so it is added back; the
						// multiple-price branch below then swaps it for the real price.
						mLoadingCpmList.add(adInfo.Cpm);
						mGdtTimeout = false;
					}
					UnifiedInterstitialAD ad = mGdtRealAdMap.get(adInfo.Id);
					if (ad != null) {
						mGdtInterAd.setLoadState(InterAd.InterAdState.Loaded);
						if (adInfo.IsMultiple) { //需要加载多价广告
							mLoadingCpmList.remove(adInfo.Cpm);
							String eCpm = ad.getECPMLevel();
							// The ECPM level is divided by 10 in integer division: 357 gives 35,
							// and an empty level gives -1 / 10 = 0.
							int cpm = Integer.parseInt(TextUtils.isEmpty(eCpm) ? "-1" : eCpm) / 10;
							mLoadingCpmList.add(String.valueOf(cpm));
							mGdtInterAd.setCpm(String.valueOf(cpm));
						} else { //加载均价广告
							int cpm = Integer.parseInt(adInfo.Cpm);
							mGdtInterAd.setCpm(String.valueOf(cpm));
						}
						showLoadedMaxCpmAd(activity);
					}
				}

				@Override
				public void onNoAD(AdError adError) {
					// The failure time makes isPosIdInvalid skip this id for a while.
					mLastNoAdIdTimeMap.put(adInfo.Id, System.currentTimeMillis());
					// After a timeout the error path has already run, so only the flag is cleared.
					if (!mGdtTimeout) {
						onGdtLoadError(adInfo, activity, cacheIndex, false);
						return;
					}
					mGdtTimeout = false;
				}

				@Override
				public void onADOpened() {

				}

				@Override
				public void onADExposure() {

				}

				@Override
				public void onADClicked() {
					BaseToast.show("点击跳转详情页面或第三方应用");
				}

				@Override
				public void onADLeftApplication() {

				}

				@Override
				public void onADClosed() {

				}

				@Override
				public void onRenderSuccess() {

				}

				@Override
				public void onRenderFail() {

				}

				@Override
				public void onVideoCached() {

				}
			});
			mGdtRealAdMap.put(adInfo.Id, ad);
		}
		// The load state and configured price are set before loadAD, so that isLoading blocks a
		// second load of this holder.
		mGdtInterAd.setInterAD(ad, adInfo.IsBidding);
		mGdtInterAd.setLoadState(InterAd.InterAdState.Loading);
		mGdtInterAd.setCpm(adInfo.Cpm);
		ad.loadAD();
		// Only one timer runs; if one is already pending, this slot shares its remaining time.
		if (!mTimeoutHandlerStart) {
			mTimeoutHandlerStart = true;
			mGdtTimeoutHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mTimeoutHandlerStart = false;
					// Fires after GdtInterTimeoutTime milliseconds. A load still pending is marked
					// failed and sent to the error path with isTimeout set, which ends the GDT
					// waterfall for this round.
					if (mGdtInterAd.isLoading()) {
						mGdtTimeout = true;
						mGdtInterAd.setLoadState(InterAd.InterAdState.Failed);
						if (mGdtLoadingInfo != null) {
							onGdtLoadError(mGdtLoadingInfo, activity, mGdtLoadingIndex, true);
						}
					}
				}
			}, LocalADMgr.getInstance().GdtInterTimeoutTime);
		}
	}

	/**
	 * Requests a GDT bidding slot. It has no loading guard. The shown price is the SDK eCPM
	 * divided by 100, and the raw eCPM is kept as the bidding price used in loss notices.
	 */
	private void loadGdtBiddingAd(final Activity activity, final InterAdInfo adInfo) {
		UnifiedInterstitialAD ad = mGdtRealAdMap.get(adInfo.Id);
		if (ad == null) {
			ad = new UnifiedInterstitialAD(activity, adInfo.Id, new UnifiedInterstitialADListener() {
				//竞价广告达到的cpm
				int cpm = -1;
				@Override
				public void onADReceive() {
					UnifiedInterstitialAD ad = mGdtRealAdMap.get(adInfo.Id);
					if (ad != null) {
						mGdtBiddingAd.setLoadState(InterAd.InterAdState.Loaded);
						mLoadingCpmList.remove(adInfo.Cpm);
						int eCpm = ad.getECPM();
						// Example: eCPM 2500 gives 25. With mDiscardCpm at 30, the ad is reported
						// lost with 30 * 200 = 6000 and treated as failed.
						cpm = eCpm / 100;
						mGdtBiddingAd.setCpm(String.valueOf(cpm));
						if (cpm < mDiscardCpm) {
							ad.sendLossNotification(mDiscardCpm * 200, 1, "");
							// isGreater is true because the pending price was already removed
							// above.
							onBiddingAdLoadError(mGdtBiddingAd, adInfo, activity, true, cpm, "gdtinter");
							return;
						}
						mGdtBiddingAd.setBiddingCpm(eCpm);
						mLoadingCpmList.add(mGdtBiddingAd.getCpm());
						showLoadedMaxCpmAd(activity);
					}
				}

				@Override
				public void onADOpened() {

				}

				@Override
				public void onADExposure() {

				}

				@Override
				public void onADClicked() {
					BaseToast.show("点击跳转详情页面或第三方应用");
				}

				@Override
				public void onADLeftApplication() {

				}

				@Override
				public void onADClosed() {

				}

				@Override
				public void onNoAD(AdError adError) {
					onBiddingAdLoadError(mGdtBiddingAd, adInfo, activity, false, 0, "gdtinter");
				}

				@Override
				public void onRenderSuccess() {

				}

				@Override
				public void onRenderFail() {

				}

				@Override
				public void onVideoCached() {

				}
			});
			mGdtRealAdMap.put(adInfo.Id, ad);
		}
		mGdtBiddingAd.setInterAD(ad, adInfo.IsBidding);
		mGdtBiddingAd.setLoadState(InterAd.InterAdState.Loading);
		mGdtBiddingAd.setCpm(adInfo.Cpm);
		ad.loadAD();
	}

	/**
	 * Marks the GDT slot failed, removes its price and lets a waiting show choose from the rest.
	 * It stops after a timeout, after a show, at the last slot, or when a loaded ad already pays
	 * at least the next slot's price. Otherwise it adds the next slot's price as pending and loads
	 * that slot.
	 */
	private void onGdtLoadError(InterAdInfo adInfo, Activity activity, int cacheIndex, boolean isTimeout) {
		mGdtInterAd.setLoadState(InterAd.InterAdState.Failed);
		mLoadingCpmList.remove(adInfo.Cpm);
		if(isTimeout){
			mGdtLoadingInfo=null;
		}
		showLoadedMaxCpmAd(activity);
		if(mGdtTimeout){ //超时了就不管了
			return;
		}
		if (isShowedHighPriceAd()) {
			cancelTimeoutHandler();
			return ;
		}
		if (cacheIndex+1 < mGdtInterSortIdList.size()) {
			InterAdInfo preAdInfo = mGdtInterSortIdList.get(cacheIndex + 1);
			if (isLoadedMoreHighCpmAd(preAdInfo.getCpmValue())) {
				cancelTimeoutHandler();
				return;
			}
			// The next slot's price must be pending before its load starts, so a waiting show does
			// not pick a cheaper ad in the meantime.
			mLoadingCpmList.add(preAdInfo.Cpm);
			loadGdtAd(activity, preAdInfo, cacheIndex + 1);
		}
		else{
			cancelTimeoutHandler();
		}
	}

	/**
	 * Every show method clears mImmediateShow and records the show time that isValidInterval
	 * reads.
	 */
	private void showGdtInterAd(Activity activity, InterAd ad, String from) {
		LogMgr.d(TAG, "Show InterAd Gdt isBidding:" + ad.isBidding() + ", Cpm=" + ad.getCpm());
		ad.show(activity);
		mImmediateShow = false;
		mLastShowSurplusTime = System.currentTimeMillis();
	}

	/**
	 * Loads one FusionAdSDK waterfall slot. Unlike GDT it has no timeout, and the price used is
	 * the slot's configured Cpm.
	 */
	private void loadTTInterAd(final Activity activity, final InterAdInfo adInfo, final int cacheIndex) {
		if (mTtInterAd.isLoading()){
			return;
		}
		if (mTtInterAd.isEnable()) { //说明前面加载过广告，没有超时加载完成了
			mLoadingCpmList.remove(adInfo.Cpm);
			mLoadingCpmList.add(mTtInterAd.getCpm());
			showLoadedMaxCpmAd(activity);
			return;
		}
		mTtLoadingIndex = cacheIndex;
		//判断当前的广告位是否处在失效期内
		if (isPosIdInvalid(adInfo.Id)) {
			mTtInterAd.setLoadState(InterAd.InterAdState.Failed);
			onToutiaoLoadError(activity, adInfo, cacheIndex);
			return;
		}
		mTtInterAd.setLoadState(InterAd.InterAdState.Loading);
		ScreenUtility.px2dip(DeviceInfo.WIDTH);
		double hwRate = adInfo.HWRate;
		FusionAdSDK.loadInterstitialAd(activity, new AdCode.Builder()
						.setCodeId(adInfo.Id)
						.build(),
				new InterstitialAdListener() {
					@Override
					public void onInterstitialAdLoad(InterstitialAd ad) {
						mTtInterAd.setInterAd(ad, adInfo.Cpm);
						mTtInterAd.setLoadState(InterAd.InterAdState.Loaded);
						showLoadedMaxCpmAd(activity);
					}

					@Override
					public void onAdShow() {

					}

					@Override
					public void onAdClosed() {

					}

					@Override
					public void onAdClicked() {
						BaseToast.show("点击跳转详情页面或第三方应用");
					}

					@Override
					public void onError(int code, int subCode, String reason) {
						mLastNoAdIdTimeMap.put(adInfo.Id, System.currentTimeMillis());
						mTtInterAd.setLoadState(InterAd.InterAdState.Failed);
						onToutiaoLoadError(activity, adInfo, cacheIndex);
					}
				});
	}

	/**
	 * Requests a FusionAdSDK bidding slot. If a request is already in flight, this slot's pending
	 * price is dropped, because no new request is made for it.
	 */
	private void loadTtBiddingInterAd(final Activity activity, final InterAdInfo adInfo) {
		if (mTtBiddingAd.isLoading()) {
			mLoadingCpmList.remove(adInfo.Cpm);
			return;
		}
		mTtBiddingAd.setLoadState(InterAd.InterAdState.Loading);
		ScreenUtility.px2dip(DeviceInfo.WIDTH);
		double hwRate = adInfo.HWRate;
		FusionAdSDK.loadInterstitialAd(activity, new AdCode.Builder()
						.setCodeId(adInfo.Id)
						.build(),
				new InterstitialAdListener(){
					@Override
					public void onInterstitialAdLoad(InterstitialAd ttInterAd) {
						if (ttInterAd != null) {
							mTtBiddingAd.setLoadState(InterAd.InterAdState.Loaded);
							mLoadingCpmList.remove(adInfo.Cpm);
							int eCpm=ttInterAd.getEcpm();
							// Same scaling as GDT bidding: eCPM 2500 gives a price of 25, and the
							// raw value is kept for loss notices.
							int cpm = eCpm / 100;
							mTtBiddingAd.setInterAd(ttInterAd, String.valueOf(cpm), adInfo.IsBidding);
							if (cpm < mDiscardCpm) {//丢弃cpm
								onBiddingAdLoadError(mTtBiddingAd, adInfo, activity, true, cpm, "ttinter");
								return;
							}
							mTtBiddingAd.setBiddingCpm(eCpm);
							mLoadingCpmList.add(mTtBiddingAd.getCpm());
							showLoadedMaxCpmAd(activity);
						} else {
							onBiddingAdLoadError(mTtBiddingAd, adInfo, activity, false, 0, "ttinter");
						}
					}

					@Override
					public void onAdShow() {

					}

					@Override
					public void onAdClicked() {

					}

					@Override
					public void onAdClosed() {
						mTtInterAd.setShowing(false);
					}

					@Override
					public void onError(int code, int subCode, String reason) {
						onBiddingAdLoadError(mTtBiddingAd, adInfo, activity, false, 0, "ttinter");
					}
				}
		);
	}

	private int getToutiaoCpm(TTFullScreenVideoAd ttInterAd) {
		Map map = ttInterAd.getMediaExtraInfo();
		Object price = map.get("price");
		if (price != null) {
			return (Integer) price;
		}
		return 0;
	}

	/**
	 * Shared failure path for bidding slots. isGreater is true when the callback has already
	 * removed the pending price, as in the discard case, so the price is not removed twice.
	 */
	private void onBiddingAdLoadError(InterAd ad, InterAdInfo adInfo, Activity activity, boolean isGreater, int realCpm, String srcName) {
		ad.setLoadState(InterAd.InterAdState.Failed);
		if(!isGreater){
			mLoadingCpmList.remove(adInfo.Cpm);
		}
		showLoadedMaxCpmAd(activity);
	}

	/**
	 * Same rules for moving to the next slot as the GDT error path, without the timeout and timer
	 * checks.
	 */
	private void onToutiaoLoadError(Activity activity, InterAdInfo adInfo, int cacheIndex) {
		mLoadingCpmList.remove(adInfo.Cpm);
		showLoadedMaxCpmAd(activity);
		if (isShowedHighPriceAd()) {
			return ;
		}
		if (cacheIndex + 1 < mTTInterSortIdList.size()) {
			InterAdInfo perAdInfo = mTTInterSortIdList.get(cacheIndex + 1);
			if (isLoadedMoreHighCpmAd(perAdInfo.getCpmValue())) {
				return;
			}
			mLoadingCpmList.add(perAdInfo.Cpm);
			loadTTInterAd(activity, perAdInfo, cacheIndex + 1);
		}
	}

	private void showToutiaoInterAd(final Activity activity, InterAd ttInterAd, String from) {
		LogMgr.d(TAG, "Show InterAd Toutiao isBidding:" + ttInterAd.isBidding() + ", Cpm=" + ttInterAd.getCpm());
		ttInterAd.show(activity);
		mImmediateShow = false;
		mLastShowSurplusTime=System.currentTimeMillis();
	}


	/**
	 * Loads one Kuaishou waterfall slot. The scene id comes from the list entry at index, which is
	 * adInfo for every caller shown, and must parse as a long.
	 */
	public void loadKsInterAd(final Activity activity, final InterAdInfo adInfo, final int index){
		if (mKsInterAd.isLoading()){
			return;
		}
		if (mKsInterAd.isEnable()) { //说明前面加载过广告，没有超时加载完成了
			mLoadingCpmList.remove(adInfo.Cpm);
			mLoadingCpmList.add(mKsInterAd.getCpm());
			showLoadedMaxCpmAd(activity);
			return;
		}
		mKsLoadingIndex = index;
		boolean isPosIdInvalid = isPosIdInvalid(adInfo.Id);
		if (isPosIdInvalid) {
			onKsAdLoadError( adInfo, activity, index);
			return;
		}
		mKsInterAd.setLoadState(InterAd.InterAdState.Loading);
		InterAdInfo interAdInfo = mKsInterSortIdList.get(index);
		KsScene scene = new KsScene.Builder(Long.parseLong(interAdInfo.Id))
				.adNum(1).build();
		KsAdSDK.getLoadManager().loadInterstitialAd(scene, new KsLoadManager.InterstitialAdListener() {

			@Override
			public void onError(int code, String msg) {
				mLastNoAdIdTimeMap.put(adInfo.Id, System.currentTimeMillis());
				onKsAdLoadError( adInfo, activity, index);
			}

			@Override
			public void onInterstitialAdLoad(List<KsInterstitialAd> adList) {
				if (adList != null && adList.size() > 0) {
					mKsInterAd.setLoadState(InterAd.InterAdState.Loaded);
					// Only the first ad is used; the scene asks for a single ad.
					KsInterstitialAd ad = adList.get(0);
					ad.setAdInteractionListener(new KsInterstitialAd.AdInteractionListener() {
						@Override
						public void onAdClicked() {

						}

						@Override
						public void onAdShow() {

						}

						@Override
						public void onAdClosed() {

						}

						@Override
						public void onPageDismiss() {

						}

						@Override
						public void onVideoPlayError(int code, int extra) {

						}

						@Override
						public void onSkippedAd() {

						}

						@Override
						public void onVideoPlayEnd() {

						}

						@Override
						public void onVideoPlayStart() {

						}
					});
					mKsInterAd.setInterAD(ad, adInfo.IsBidding);
					// Kuaishou waterfall ads use the configured Cpm, which must be an integer
					// string here.
					int cpm = Integer.parseInt(adInfo.Cpm);
					mKsInterAd.setCpm(String.valueOf(cpm));
					showLoadedMaxCpmAd(activity);
				} else {
					onKsAdLoadError(adInfo, activity, index);
				}
			}

			@Override
			public void onRequestResult(int adNumber) {

			}
		});



	}

	/**
	 * Requests a Kuaishou bidding slot, with no loading guard. The price is eCPM / 100. Below
	 * mDiscardCpm, the SDK receives an exposure failure with winEcpm set to mDiscardCpm * 200
	 * before the slot is marked failed.
	 */
	public void loadKsBiddingInterAd(final Activity activity, final InterAdInfo adInfo){

		mKsBiddingAd.setLoadState(InterAd.InterAdState.Loading);
		KsScene scene = new KsScene.Builder(Long.parseLong(adInfo.Id))
				.adNum(1).build();
		KsAdSDK.getLoadManager().loadInterstitialAd(scene, new KsLoadManager.InterstitialAdListener() {

			@Override
			public void onError(int code, String msg) {
				onBiddingAdLoadError(mKsBiddingAd, adInfo,activity,false,0,"ksinter");
			}

			@Override
			public void onInterstitialAdLoad(List<KsInterstitialAd> adList) {
				if (adList != null && adList.size() > 0) {
					mKsBiddingAd.setLoadState(InterAd.InterAdState.Loaded);
					KsInterstitialAd ad = adList.get(0);
					mKsBiddingAd.setInterAD(ad, adInfo.IsBidding);
					mLoadingCpmList.remove(adInfo.Cpm);
					int eCpm = ad.getECPM();
					int cpm = eCpm / 100;
					mKsBiddingAd.setCpm(String.valueOf(cpm));
					if (cpm < mDiscardCpm) {
						AdExposureFailedReason failedReason = new AdExposureFailedReason();
						failedReason.winEcpm = mDiscardCpm * 200;
						ad.reportAdExposureFailed(2, failedReason);
						onBiddingAdLoadError(mKsBiddingAd, adInfo, activity,true,cpm,"ksinter");
						return;
					}
					ad.setAdInteractionListener(new KsInterstitialAd.AdInteractionListener() {
						@Override
						public void onAdClicked() {

						}

						@Override
						public void onAdShow() {

						}

						@Override
						public void onAdClosed() {

						}

						@Override
						public void onPageDismiss() {

						}

						@Override
						public void onVideoPlayError(int code, int extra) {

						}

						@Override
						public void onSkippedAd() {

						}

						@Override
						public void onVideoPlayEnd() {

						}

						@Override
						public void onVideoPlayStart() {

						}
					});
					mKsBiddingAd.setBiddingCpm(eCpm);
					mLoadingCpmList.add(mKsBiddingAd.getCpm());
					showLoadedMaxCpmAd(activity);
				} else {
					onBiddingAdLoadError(mKsBiddingAd, adInfo,activity,false,0,"ksinter");
				}
			}

			@Override
			public void onRequestResult(int adNumber) {

			}
		});

	}

	private void onKsAdLoadError( final InterAdInfo adInfo, final Activity activity, final int cacheIndex){
		mKsInterAd.setLoadState(InterAd.InterAdState.Failed);
		mLoadingCpmList.remove(adInfo.Cpm);
		showLoadedMaxCpmAd(activity);
		if (isShowedHighPriceAd()) {
			return;
		}
		// Same rules for moving to the next slot as the other waterfall error paths; cacheIndex <
		// size - 1 means a next slot exists.
		if (cacheIndex < mKsInterSortIdList.size() - 1) {
			if (isLoadedMoreHighCpmAd(mKsInterSortIdList.get(cacheIndex+1).getCpmValue())) {
				return;
			}
			InterAdInfo perAdInfo = mKsInterSortIdList.get(cacheIndex + 1);
			mLoadingCpmList.add(perAdInfo.Cpm);
			loadKsInterAd(activity, perAdInfo, cacheIndex + 1);
		}
	}
	/**
	 * Unlike the other two show methods, it writes no log line.
	 */
	private void showKsInterAd(Activity activity, InterAd ad, String from){
		ad.show(activity);
		mImmediateShow = false;
		mLastShowSurplusTime = System.currentTimeMillis();
	}

}
