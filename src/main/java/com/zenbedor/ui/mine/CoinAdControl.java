/*
 * Drives coin-earning rewarded-video ads and the server call that credits the coins.
 * showRewardAdActivity stores the activity and delegate in shared fields, then picks either the TT
 * loader or the fusion SDK loader from the configured reward type. The load callbacks show the ad
 * and report through CoinAdDelegate.onADFinish. addServerCoin sends the coin grant on a network
 * thread, and only a success there restarts and persists the cooldown that getNextAdSec reports,
 * so callers are expected to credit coins after a true onADFinish.
 */
package com.zenbedor.ui.mine;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.base.config.LocalADMgr;
import com.zenbedor.base.http.HttpSession;
import com.zenbedor.base.log.UrlManagerUtils;
import com.zenbedor.base.uilib.AlertDialog;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.EasyAES;
import com.zenbedor.base.utils.JsonUtils;
import com.zenbedor.base.utils.KwThreadPool;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.ui.common.ResultDelegate;
import com.zenbedor.umengkit.UmengEventTracker;
import com.leyou.fusionsdk.api.AdSdk;
import com.leyou.fusionsdk.api.FusionAdNative;
import com.leyou.fusionsdk.api.RewardVideoAd;
import com.leyou.fusionsdk.model.AdCode;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class CoinAdControl {
	
	
	/**
	 * Cooldown length in seconds, because getNextAdSec compares it against elapsed milliseconds
	 * divided by 1000; it defaults to 300 when no config value exists.
	 */
	int mAdInter;
	/**
	 * Epoch millis of the last successful coin grant, loaded from config; 0 means no grant has
	 * happened yet, so there is no cooldown.
	 */
	long adlasttime;
	
	Activity mRewardActivity;
	
	/**
	 * Receives the outcome of the ad started most recently; each new showRewardAdActivity call
	 * replaces it.
	 */
	CoinAdDelegate curdelegate;
	
	/**
	 * Allows exactly one reload per show request: the first load error triggers a retry, and the
	 * second reports failure.
	 */
	boolean mbretry = false;
	
	private static CoinAdControl g_instance ;
	/**
	 * Lazily creates the shared instance with no locking, so it assumes callers on a single
	 * thread.
	 */
	public  static CoinAdControl getInstance(){
		if(g_instance == null){
			g_instance = new CoinAdControl();
		}
		return g_instance;
	}
	
	/**
	 * Returns the seconds left before the next ad is allowed. For example, with an interval of 300
	 * and a last grant 120 s ago, sec is 120 and the result is 180; at 300 s or more elapsed it
	 * returns 0.
	 */
	public int getNextAdSec(){
		if(adlasttime == 0 ){
			return 0;
		}
		
		long t = new Date().getTime();
		long sec = (t - adlasttime)/1000;
		if(sec > mAdInter){
			return 0;
		}
		return (int)(mAdInter - sec);
	}
	
	/**
	 * Set when a load is issued and cleared in every load callback; while it is set, new load
	 * requests are silently dropped.
	 */
	boolean bloadingad = false;
	CoinAdControl(){
		adlasttime = ConfMgr.getLongValue("appconfig", "coinadlasttime", 0);
		mAdInter = ConfMgr.getIntValue("appconfig", "coinadtime", 300);
	}
	
	public void showRewardAdActivity(Activity mRewardActivity, CoinAdDelegate d ){
		this.mRewardActivity = mRewardActivity;
		this.curdelegate = d;
		// Resets the retry allowance so each user request gets its own single retry; other reward
		// type values do nothing and never call the delegate.
		mbretry = false;
		// reward type 1: TT reward video, 2: fusion SDK reward video
		if(LocalADMgr.getInstance().getRewardType() == 1){
			loadRewardAd();
		}else if(LocalADMgr.getInstance().getRewardType() == 2){
			loadJHRewardAd();
		}
	}
	
	private void loadRewardAd(){
		TTAdNative mTTAdNative = LocalADMgr.getInstance().getTTNative();
		// Without an initialized TT native, or while a load is in flight, this returns without
		// notifying the delegate.
		if(mTTAdNative == null || bloadingad){
			return;
		}
		AdSlot adSlot = new AdSlot.Builder()
			.setCodeId(LocalADMgr.TT_REWARD_VIDEO_ID )
			.setSupportDeepLink(true)
			.setAdCount(1)
			.setExpressViewAcceptedSize(500, 500)
			.setImageAcceptedSize(1080, 1920)
			.setUserID("")
			.setOrientation(1)
			.setMediaExtra("media_extra")
			.build();
		// Set only after the slot is built and just before the asynchronous load, so the
		// callback's reset always matches this request.
		bloadingad = true;
		mTTAdNative.loadRewardVideoAd(adSlot, rewardvideoListener);
	}
	
	private void loadJHRewardAd(){
		if(bloadingad){
			return;
		}
				
		AdCode code = new AdCode.Builder()
                .setCodeId(LocalADMgr.JH_REWARD_VIDEO_ID)
                .setOrientation(1)
                .setUserId("")
                .build();
		bloadingad = true;
		// Uses the application context for the loader, while the ad itself is shown on
		// mRewardActivity.
		FusionAdNative jhNative = AdSdk.getAdManager().createAdNative(mRewardActivity.getApplicationContext());
		UmengEventTracker.trackloadrewardad();
		jhNative.loadRewardVideoAd(code, new FusionAdNative.RewardVideoAdLoadListener() {
			
			@Override
			public void onRewardVideoAdLoad(RewardVideoAd ad) {
				bloadingad = false;
				ad.setAdInteractionListener(new RewardVideoAd.AdInteractionListener() {

                    @Override
                    public void onAdShow() {
                    }

                    @Override
                    public void onAdClicked() {

                    }

                    @Override
                    public void onAdClose() {

                    }

                    @Override
                    public void onVideoComplete() {

                    }

                    @Override
                    public void onReward(String s) {
                        // Success here comes from the reward callback, not from closing or
                        // finishing the video.
                        if(curdelegate != null){
                        	curdelegate.onADFinish(true);
                        }
                    }
                });
				ad.showAd(mRewardActivity);
			}
			
			@Override
			public void onError(int code, String message) {
				bloadingad = false;
				// The flag is cleared above first, so the retry is not blocked by the in-flight
				// guard.
				if(mbretry == false ){
					loadRewardAd();
					mbretry = true;
				}else{
					if(curdelegate != null){
						curdelegate.onADFinish(false);
					}
				}
			}
		});
	}
	
    /**
     * Shared TT load listener: an error follows the same single-retry rule as the fusion path, and
     * a loaded ad is shown immediately.
     */
    TTAdNative.RewardVideoAdListener rewardvideoListener = new TTAdNative.RewardVideoAdListener() {
        @Override
        public void onError(int i, String s) {
            bloadingad = false;
            if(mbretry == false ){
            	loadRewardAd();
            	mbretry = true;
            }else{
            	if(curdelegate != null){
            		curdelegate.onADFinish(false);
            	}
            }
        }

        @Override
        public void onRewardVideoAdLoad(TTRewardVideoAd ttRewardVideoAd) {
        	bloadingad = false;
        	ttRewardVideoAd.setRewardAdInteractionListener(rewardListener);
        	ttRewardVideoAd.showRewardVideoAd(mRewardActivity);
        }

        @Override
        public void onRewardVideoCached() {           
        }

        @Override
        public void onRewardVideoCached(TTRewardVideoAd ttRewardVideoAd) {
        	
        }

    };
	
    /**
     * Only onRewardVerify with a true verification reports success, and a skip reports failure;
     * closing without either leaves the delegate uncalled.
     */
    TTRewardVideoAd.RewardAdInteractionListener rewardListener = new TTRewardVideoAd.RewardAdInteractionListener() {
        @Override
        public void onAdShow() {
        	
        }

        @Override
        public void onAdVideoBarClick() {
        }

        @Override
        public void onAdClose() {

        }

        @Override
        public void onVideoComplete() {

        }

        @Override
        public void onVideoError() {
        	new AlertDialog.Builder(mRewardActivity).setMessage("广告发生错误，请联系客服qq123456789").setPositiveButton("确定", null).show();
        }

        @Override
        public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int code, String msg) {
        	if(rewardVerify && curdelegate != null){
        		curdelegate.onADFinish(true);
        	}
        }

        @Override
        public void onSkippedVideo() {
        	if(curdelegate != null){
        		curdelegate.onADFinish(false);
        	}
        }

        @Override
        public void onRewardArrived(boolean b, int i, Bundle bundle) {
        	
        }
    };
    
    boolean brequesting = false;
	
	/**
	 * Credits cnt coins for the logged-in user. It returns silently, without calling d, when
	 * nobody is logged in or a request is already pending.
	 */
	public void addServerCoin(int cnt, ResultDelegate d){
		if(ModMgr.getUserMgr().isLogin() == false ){
			return;
		}
		if(brequesting){
			return;
		}
		brequesting = true;
		
		int uid = ModMgr.getUserMgr().getUserID();
		final ResultDelegate mDelegate = d;
		final int count = cnt;
		MessageManager.Runner mRunner = new MessageManager.Runner(){
			@Override
			public void call() {
				String url = "http://server.example/fuciyuanphp/community/giftserver.php?act=" + "addcoin" + "&data=";
				Map<String, String> mParam = new HashMap<String, String>();				
				mParam.put("uid", "" + uid);	
				mParam.put("count", "" + count);
				String param = "";
				try {
					// The uid and count map is turned into JSON, encrypted, then URL-encoded; if
					// encoding fails, param stays empty and the request is still sent.
					param = URLEncoder.encode(EasyAES.encryptString(JsonUtils.mapToJson(mParam)) , "utf-8");
				} catch (UnsupportedEncodingException e) {					
					e.printStackTrace();
				}
				String ret = HttpSession.getString(url + param + "&" +  UrlManagerUtils.getUrlSuffix());
				// The response is handled through syncRun, so the busy flag, the toast and the
				// coin count are updated there rather than on the network worker.
				MessageManager.getInstance().syncRun(new MessageManager.Runner(){
					@Override
					public void call() {
						// Cleared before parsing, so later grants are allowed whether this one
						// succeeded or not.
						brequesting = false;
						boolean bok = false;
						if(! TextUtils.isEmpty(ret)){
							Map<String, String> result =  JsonUtils.jsonToMap(ret);
							// Success requires a JSON body whose success field is exactly "ok"; an
							// empty body, unparsable JSON or any other value shows the error toast
							// and skips d.
							if(result != null && "ok".equals(result.get("success"))){
								// The cooldown restarts only here, and the time is persisted so
								// getNextAdSec still accounts for it after the app restarts.
								adlasttime = new Date().getTime();
								BaseToast.show("硬币+" + count);
								ModMgr.getUserMgr().changeCoinCount(count);
								ConfMgr.setLongValue("appconfig", "coinadlasttime", adlasttime, false);
								bok = true;
								if(mDelegate != null){
									mDelegate.onResult(true);
								}
							}
						}
						if(! bok ){
							BaseToast.show("服务器发生错误，请稍后再试");
						}
					}
				});
			}
		};
		KwThreadPool.runThread(KwThreadPool.JobType.NET, mRunner);		
	}

	/**
	 * bok is true only when the user earned the reward, either verified or through onReward, and
	 * false on a skip or after the retry also failed.
	 */
	public interface CoinAdDelegate{
		public void onADFinish(boolean bok);
	}
}
