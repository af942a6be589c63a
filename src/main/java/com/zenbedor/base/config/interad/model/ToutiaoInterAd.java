/*
 * Wraps a TTFullScreenVideoAd as an interstitial. setInterAd stores the ad, cpm and creation time,
 * and the three-argument overload also sets the bidding flag. Ads expire after more than 60 whole
 * minutes. For bidding ads, show calls win with mBiddingCpm before display, and
 * sendLossNotification calls loss with the winner's cpm and reason "102". show drops the ad
 * afterwards, so no loss can be reported after a show.
 */
package com.zenbedor.base.config.interad.model;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;

public class ToutiaoInterAd extends InterAd {
    private TTFullScreenVideoAd mData;  
    private  boolean mShowing ; 


    public void setInterAd(TTFullScreenVideoAd data ,String cpm,boolean isbidding) {
        // The two-argument form leaves mIsBidding untouched, so calling it directly keeps the
        // previous flag.
        setInterAd(data,cpm);
        mIsBidding = isbidding;
    }
    public void setInterAd(TTFullScreenVideoAd data ,String cpm){
        mData = data ;
        mCpm = cpm  ;
        mCreatedTime = System.currentTimeMillis();
        mAdOutOfTimeSend = false ;
        mShowing = false ;
    }
    public void setShowing(boolean showing) {
        mShowing = showing ;
    }


    public void sendLossNotification(int wincpm) {
        if(mData != null){
            mData.loss((double)wincpm,"102",null);
        }
    }
    public boolean isOutOfTime(){
        long now = System.currentTimeMillis();
        long times1 = now;
        long times2 = mCreatedTime;
        long minutes = ((times1 - times2)/ 1000)/60;
        boolean bover = false ;
        // 60 min 59 s gives 60 and is kept; 61 whole minutes expires.
        if( minutes > 60 ){
            bover = true ;
        }

        if(bover && !mAdOutOfTimeSend){
            mAdOutOfTimeSend = true ;
        }
        return bover ;
    }

    public void show(Activity act) {
        if(mData!= null) {
            if( mIsBidding)
                mData.win((double)mBiddingCpm);
            mData.showFullScreenVideoAd( act);
            mData = null;
        }
        mShowing = true ;
 
        mLoadState = InterAdState.Shown; //用过的flag不指望下次打开了
        mCpm = "0" ;

    }
    public void destroy(){
        mData = null;
        mLoadState = InterAdState.Shown; //用过的flag不指望下次打开了
        mAdOutOfTimeSend = false ;
    }
    public int getSrc(){
        return AdConstants.TOUTIAO_SOURCE ;
    }
}
