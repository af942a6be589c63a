/*
 * Gates drama playback for non-VIP users behind a reward video, a coin payment or a VIP purchase,
 * and preloads the reward videos. One shared instance holds all ad state: readyRewardAd loads
 * through the TT SDK (reward type 1) or the fusion SDK (reward type 2), and the load callbacks set
 * badready. showDramaADTip stores the caller's delegate and activity, then shows a dialog whose
 * buttons either show the loaded ad, spend coins or open the VIP page. Each path reports back
 * through curdelegate.onADFinish. Fusion load failures and rewarded showings both count toward a
 * quota; past that quota only the coin or VIP dialog is offered, and repeated failures pause
 * loading.
 */
package com.zenbedor.ui.music.service;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.zenbedor.base.bean.UserItem;
import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.base.config.LocalADMgr;
import com.zenbedor.base.uilib.AlertDialog;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.konking.App;
import com.zenbedor.konking.MainActivity;
import com.zenbedor.konking.R;
import com.zenbedor.mod.user.GiftMgr;
import com.zenbedor.ui.common.ResultDelegate;
import com.zenbedor.ui.setting.VipInfoActivity;
import com.zenbedor.ui.user.CoinInfoActivity;
import com.zenbedor.umengkit.UmengEventTracker;
import com.leyou.fusionsdk.api.AdSdk;
import com.leyou.fusionsdk.api.FusionAdNative;
import com.leyou.fusionsdk.api.RewardVideoAd;
import com.leyou.fusionsdk.model.AdCode;

import java.util.Date;

public class DramaAdControl {

	/**
	 * readyRewardAd compares with a strict greater-than, so the pause begins only once
	 * nGetAdFailTimes reaches 11.
	 */
	final int MaxFailTimes = 10;  // failures before loading pauses
	/**
	 * readyRewardAd compares this against elapsed whole seconds with a strict greater-than, so
	 * loading resumes after 18001 seconds.
	 */
	final int ReGetAdTime = 60 * 60 * 5; // seconds to wait before retrying (5 hours)
	/**
	 * The dialog currently on screen; a new tip dismisses it first, and each button listener
	 * clears it.
	 */
	AlertDialog curdialog;
	/**
	 * Set just before a load request and cleared by the load callbacks, so a second load cannot
	 * start while one is pending.
	 */
	boolean bloadingad;
	/**
	 * Captured by the tip methods and used by the button listeners to start pages, log in or show
	 * the ad.
	 */
	Activity curActivity;
	/**
	 * Counts fusion ads that granted a reward in this process; ischargetip adds it to the failure
	 * count.
	 */
	int nShowAdTime = 0;
	/**
	 * True from a successful load until showRewardAdActivity runs; while true, readyRewardAd and
	 * loadJHRewardAd do nothing.
	 */
	boolean badready=false;
	DramaAdDelegate curdelegate; // callback invoked when the ad finishes
	TTAdNative.RewardVideoAdListener rewardvideoListener;
	TTRewardVideoAd.RewardAdInteractionListener rewardListener;
	/**
	 * The loaded TT ad; it is set to null once shown so the same ad cannot be shown twice.
	 */
	TTRewardVideoAd mttRewardVideoAd ;

	FusionAdNative mFusionAdNative = null;
	/**
	 * The loaded fusion ad; like the TT ad, it is dropped after showing.
	 */
	RewardVideoAd mjhRewardVideoAd;
	/**
	 * Counts fusion load errors; a successful fusion load resets it, and so does the end of the
	 * pause in readyRewardAd.
	 */
	int nGetAdFailTimes=0;
	/**
	 * Wall-clock milliseconds at which the pause began; 0 means no pause is being timed.
	 */
	long lastfailTime=0;
	/**
	 * onADFinish(true) means the user earned playback through a reward, coins or VIP status; false
	 * comes from a skipped TT video or a fusion load error.
	 */
	public interface DramaAdDelegate {
		void onADFinish(boolean bReward);
	}
	
	/**
	 * Builds the TT listeners once, so every TT load reuses the same listener objects.
	 */
	DramaAdControl() {
		createlistener();
	}
	
	private static DramaAdControl g_instance = null;
	/**
	 * Creates the instance lazily on the first call; after that, every caller shares the same ad
	 * state.
	 */
	public static DramaAdControl getInstance(){
		if (g_instance == null) {
			g_instance = new DramaAdControl();
		}
		return g_instance;
	}
	
	/**
	 * With reward type 2, the first call after the failure limit only records the time, and later
	 * calls return until the pause has run out. For example, if the pause began at time t, a call
	 * at t+18001 s gives intervals = 18001 > 18000, which resets both counters and loads again.
	 * Any reward type other than 1 or 2 loads nothing.
	 */
	public void readyRewardAd(){
		System.out.println("jhad readyRewardAd ");
		if (badready) {
			return;
		}
		if (LocalADMgr.getInstance().getRewardType() == 1) {
			loadRewardAd();
		} else if(LocalADMgr.getInstance().getRewardType() == 2) {
			if (nGetAdFailTimes > MaxFailTimes) {
				if (lastfailTime == 0) {
					lastfailTime = new Date().getTime(); // remember when loading was paused
				} else {
					long ndtime = new Date().getTime();
					// If the clock now reads earlier than the recorded time, no interval is
					// computed and loading stays paused.
					if(lastfailTime > 0 && ndtime > lastfailTime) {
						long intervals = (ndtime - lastfailTime)/1000;
						if (intervals > ReGetAdTime) {
							nGetAdFailTimes = 0;
							lastfailTime = 0;
							loadJHRewardAd(MainActivity.getInstance());
						}
					}					
									
				}
				return;
			}
			loadJHRewardAd(MainActivity.getInstance());
		}
	}
	
	/**
	 * Returns true only when charging is enabled (default true) and failures plus rewarded
	 * showings exceed maxshowdramaad (default 5). For example, 4 showings plus 2 failures gives 6
	 * > 5, so only coins or VIP are offered.
	 */
	boolean ischargetip() {
		if ( !ConfMgr.getBoolValue("appconfig", "dramaadcharge", true)) {
			return false;
		}
		if ( (nGetAdFailTimes + nShowAdTime) > ConfMgr.getIntValue("appconfig", "maxshowdramaad", 5)) {
			return true;
		}
		return false;
	}
	
	/**
	 * With charging on, this also reports ready when the quota is used up, because showDramaADTip
	 * then shows the coin/VIP dialog and needs no ad.
	 */
	public boolean isADReady(){
		if ( ConfMgr.getBoolValue("appconfig", "dramaadcharge", true)) {
			if (badready) {
				return true;
			}
			return ischargetip();
		} else {
			return badready;
		}
	}
	
	/**
	 * Uses curActivity and curdelegate as showDramaADTip set them.
	 */
	public void showChargeTip(){
		// Offers only VIP and coins. Cancel has no listener, so curdelegate is not called on
		// cancel.
		int nCoin = ConfMgr.getIntValue("appconfig", "dramacostcoin", 20);
		curdialog = new AlertDialog.Builder(curActivity).setMessage("您的今日广告份额已用完，需要消耗硬币或者开通会员才可以继续收听") .setPositiveButton("开通会员", mLsn2).setNeutralButton("硬币-"+nCoin, mLsn3).setNegativeButton("取消", null).show();
	}

	/**
	 * Takes the same steps as showDramaADTip but always shows the coin/VIP dialog with no ad
	 * option. VIP users are granted playback at once without a dialog.
	 */
	public void showDramaVipTip(DramaAdDelegate delegate) {
		if (ModMgr.getUserMgr().vipStatus() == 1) {
			if (delegate != null) {
				delegate.onADFinish(true);
			}
			return;
		}
		// Closes any earlier tip before replacing curdialog; any exception from dismiss is
		// ignored.
		if (curdialog != null) {
			if (curdialog.isShowing()) {
				try {
					curdialog.dismiss();
				} catch (Exception e) {
				}
			}
		}
		curdelegate = delegate;
		curActivity = App.getInstance().getCurActivity();
		// With no current activity, the delegate is stored but neither called nor shown a dialog.
		if (curActivity == null) {
			return;
		}
		int nCoin = ConfMgr.getIntValue("appconfig", "dramacostcoin", 20);
		curdialog = new AlertDialog.Builder(curActivity).setMessage("暂时未获取到广告视频，因此需要消耗硬币或者开通会员才可以继续收听。").setPositiveButton("开通会员", mLsn2).setNeutralButton("硬币-"+nCoin, mLsn3).setNegativeButton("取消", null).show();
		if (curdialog != null) {
			curdialog.setCanceledOnTouchOutside(false);
		}
	}
	
	/**
	 * Order of steps: VIP users are granted playback at once; then any old dialog is closed and
	 * the delegate and activity are stored; if the quota is used up, the charge tip is shown;
	 * otherwise the custom dialog offers the ad, coins, or cancel.
	 */
	public void showDramaADTip(DramaAdDelegate delegate) {
		if (ModMgr.getUserMgr().vipStatus() == 1) {
			if (delegate != null) {
				delegate.onADFinish(true);
			}
			return;
		}
		if (curdialog != null) {
			if (curdialog.isShowing()) {
				try {
					curdialog.dismiss();
				} catch (Exception e) {
				}
			}
		}
		curdelegate = delegate;
		curActivity = App.getInstance().getCurActivity();
		if (curActivity == null) {
			return;
		}
		if (ischargetip()) {
			showChargeTip();
			return;
		}
		int nCoin = ConfMgr.getIntValue("appconfig", "dramacostcoin", 20);
		LayoutInflater inflater = LayoutInflater.from(curActivity);
		// The inflated dramavip layout carries its own VIP button, which is wired to vipclick
		// beside the dialog buttons.
		RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.dramavip, null);
		TextView text=layout.findViewById(R.id.text);
		text.setText("非会员需要观看一个广告视频或消耗"+nCoin+"个硬币才能继续收听，请选择您的方式继续");

		TextView vipbtn=layout.findViewById(R.id.vipbtn);
		vipbtn.setOnClickListener(vipclick);
		curdialog = new AlertDialog.Builder(curActivity).setTitle("轻音社").setView(layout).setPositiveButton("观看广告", mLsn1).setNeutralButton("硬币-"+nCoin, mLsn3).setNegativeButton("取消", null).show();
		if (curdialog != null) {
			// Turned off so that only a button can close the dialog.
			curdialog.setCanceledOnTouchOutside(false);
		}
	}

	/**
	 * Drops the reference to the dialog without dismissing it. Users who are not logged in go to
	 * login first and do not reach the VIP page in this click.
	 */
	View.OnClickListener vipclick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			curdialog = null;
			if (curActivity == null) {
				return;
			}
			if (!ModMgr.getUserMgr().isLogin()) {
				ModMgr.getUserMgr().Login(curActivity);
			} else {
				Intent intent = new Intent(curActivity, VipInfoActivity.class);
				curActivity.startActivity(intent);
			}
		}

	};
	
	public void openVip() {

	}
   	
    /**
     * Shows the loaded ad and then starts preloading the next one. If no ad is ready,
     * showRewardAdActivity returns at once and only the preload happens; the reward callbacks, not
     * this listener, call the delegate.
     */
    DialogInterface.OnClickListener mLsn1 = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int whichButton) {
			curdialog = null;
			showRewardAdActivity(curActivity);
			readyRewardAd();
        }
    }; 
    
    /**
     * Opens the VIP page; the delegate is not called here.
     */
    DialogInterface.OnClickListener mLsn2 = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int whichButton) {
			curdialog = null;
			if (curActivity == null) {
				return;
			}
			Intent intent = new Intent(curActivity, VipInfoActivity.class);
			curActivity.startActivity(intent);
        }
    }; 
        
    /**
     * Coin path: users who are not logged in go to login; with fewer coins than the cost, the coin
     * page opens; otherwise the server deducts the coins. Success calls the delegate with true,
     * and failure shows a network toast.
     */
    DialogInterface.OnClickListener mLsn3 = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int whichButton) {
			curdialog = null;
			if (!ModMgr.getUserMgr().isLogin()) {
				ModMgr.getUserMgr().Login(curActivity);
			} else {
				UserItem ui = ModMgr.getUserMgr().getUserItem();
				int nCoin = ConfMgr.getIntValue("appconfig", "dramacostcoin", 20);
				if (ui.coin < nCoin) {
					Intent intent = new Intent(curActivity, CoinInfoActivity.class);
					curActivity.startActivity(intent);
				} else {
					GiftMgr.getInstance().minusServerCoin(nCoin, new ResultDelegate(){
						@Override
						public void onResult(boolean bSucc) {
							if (bSucc) {
								if (curdelegate != null) {
						            curdelegate.onADFinish(true);
								}
							} else {
								BaseToast.show("请求失败，请检查网络");
							}
						}
					});
				}
			}
        }
    };  	

	/**
	 * Shows the ad from the SDK that the current reward type selects and drops the reference. It
	 * clears badready even when no valid ad was there, so the next readyRewardAd call loads again.
	 */
	public void showRewardAdActivity(Activity mActivity) {
		if (!badready) {
			return;
		}
		if (LocalADMgr.getInstance().getRewardType() == 1) {
			if (mttRewardVideoAd != null) {
				mttRewardVideoAd.showRewardVideoAd(mActivity);
				mttRewardVideoAd = null;
			}
		} else if (LocalADMgr.getInstance().getRewardType() == 2) {
			if (mjhRewardVideoAd != null && mjhRewardVideoAd.isValid()) {
				mjhRewardVideoAd.showAd(mActivity);
				mjhRewardVideoAd = null;
			}
		}
		badready = false;
	}
   
    /**
     * TT loading is skipped when LocalADMgr has no TT native or a load is pending;
     * rewardvideoListener clears bloadingad on success and on error.
     */
    private void loadRewardAd(){
		TTAdNative mTTAdNative = LocalADMgr.getInstance().getTTNative();
        if (mTTAdNative == null) {
        	return;
        }
        if (bloadingad) {
        	return;
        }
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(LocalADMgr.TT_REWARD_VIDEO_ID) 
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(500,500)
                .setImageAcceptedSize(1080, 1920)
                .setUserID("")
                .setOrientation(1)
                .setMediaExtra("media_extra")
                .build();
		bloadingad = true;
	   	mTTAdNative.loadRewardVideoAd(adSlot, rewardvideoListener);        
    }
    
	private void loadJHRewardAd(Activity mActivity) {
		// A pending load or an ad already in hand stops a second fusion request.
		if (bloadingad || badready) {
			return;
		}
		bloadingad = true;
		// 调用loadRewardVideoAd()加载广告
		AdCode adCode = new AdCode.Builder()
				.setCodeId(LocalADMgr.JH_REWARD_VIDEO_ID) // 激励视频广告位id
				.setOrientation(1)
				.setUserId("")
				.build();
		// The fusion native is created once from the application context and reused for later
		// loads.
		if (mFusionAdNative == null) {
			mFusionAdNative = AdSdk.getAdManager().createAdNative(mActivity.getApplicationContext());
		}
		UmengEventTracker.trackloadrewardad();
		mFusionAdNative.loadRewardVideoAd(adCode, new FusionAdNative.RewardVideoAdLoadListener() {
			@Override
			public void onError(int code, String message) {
				// A failure counts toward the pause and the charge quota, and it tells a waiting
				// caller that no reward came.
				nGetAdFailTimes++;
				bloadingad = false;
				if (curdelegate != null) {
					curdelegate.onADFinish(false);
				}
			}

			@Override
			public void onRewardVideoAdLoad(RewardVideoAd rewardVideoAd) {
				bloadingad = false;
				badready = true;
				nGetAdFailTimes = 0;
				mjhRewardVideoAd = rewardVideoAd;
				// 设置播放监听
				mjhRewardVideoAd.setAdInteractionListener(new RewardVideoAd.AdInteractionListener() {

					// 视频播放完毕
					public void onVideoComplete() {
					}

					// 广告展示
					public void onAdShow() {

					}

					public void onAdClicked() {

					}

					public void onAdClose() {
					}

					// 视频播放完毕并可以拿回奖励
					public void onReward(String reward) {
						// Counts the showing toward the quota in ischargetip before granting
						// playback.
						nShowAdTime++;
						if (curdelegate != null) {
							curdelegate.onADFinish(true);
						}
					}
				});
			}
		});
	}
    
	/**
	 * TT callbacks: unlike the fusion path, they never change nGetAdFailTimes or nShowAdTime, and
	 * a TT load error does not call the delegate.
	 */
	private void createlistener() { 
	rewardvideoListener=new TTAdNative.RewardVideoAdListener() {
		@Override
		public void onError(int code, String message) {
			bloadingad = false;
		}


		//success
		@Override
		public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
			bloadingad = false;
			mttRewardVideoAd = ad;
			// The reward listener is attached before badready is set, so any ad that counts as
			// ready already reports rewards.
			mttRewardVideoAd.setRewardAdInteractionListener(rewardListener);
			badready=true;        	
		}

		@Override
		public void onRewardVideoCached() {
		}

		@Override
		public void onRewardVideoCached(TTRewardVideoAd ad) {

		}
	};
     
    rewardListener=new TTRewardVideoAd.RewardAdInteractionListener() {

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
        	// Shows an error dialog on the stored activity; the delegate is not called.
        	new AlertDialog.Builder(curActivity).setMessage("广告发生错误，请联系客服qq10000000") .setPositiveButton("确定", null).show();
        }

        @Override
        public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName , int errorCode, String errorMsg) {
        	// Playback is granted only when the SDK verifies the reward; an unverified reward
        	// leaves the delegate uncalled.
        	if (rewardVerify) {
				if (curdelegate != null) {
		            curdelegate.onADFinish(true);
				}
        	}
        }

        @Override
        public void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo) {

        }

        @Override
        public void onSkippedVideo() {
			// A skipped video reports false, so the caller does not grant playback.
			if (curdelegate != null) {
	            curdelegate.onADFinish(false);
			}
        }
           };
    }
}
