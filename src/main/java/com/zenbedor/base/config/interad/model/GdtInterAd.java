/*
 * Wraps a UnifiedInterstitialAD as an InterAd. setInterAD stores the ad and its bidding flag, but
 * the creation time is stamped only when setLoadState receives Loaded. isOutOfTime then expires
 * bidding ads after 30 whole minutes and sends a loss notice for them; for all ads it also defers
 * to the ad object's isValid. show sends the win notice with mBiddingCpm before display.
 */
package com.zenbedor.base.config.interad.model;

import android.app.Activity;

import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;

public class GdtInterAd extends InterAd {
    private UnifiedInterstitialAD mData; 
    public void setInterAD(UnifiedInterstitialAD data ,boolean isbiding) {
        mData = data ;
        mAdOutOfTimeSend = false ;
        mIsBidding = isbiding;
    }
    public void setLoadState(InterAdState state) {
        if( state == InterAdState.Loaded) {
            mAdOutOfTimeSend = false ;
            mCreatedTime = System.currentTimeMillis();
        }
        mLoadState = state;
    }


    public boolean isOutOfTime(){
        if( mData == null){
            return true ;
        }
        if(mIsBidding){
            long now = System.currentTimeMillis();
            long times1 = now;
            long times2 = mCreatedTime;
            // Whole minutes, truncated: 30 min 59 s gives 30 and is kept, 31 min expires. If
            // Loaded was never set, mCreatedTime is 0, so the age is huge and the ad expires.
            long minutes = ((times1 - times2)/ 1000)/60;
            if (minutes > 60 / 2) {
                sendTimeout();
                mData.sendLossNotification(0, 10001, "");
                return true;
            }
        }
        // A null mData was already treated as expired above, so isValid is only called on a held
        // ad.
        boolean valid = mData.isValid() ;
        if(!valid){
            sendTimeout();
        }
        return !valid;
    }
    public void sendLossNotification(int wincpm) {
        if(mData != null) {
            mData.sendLossNotification(wincpm, 1, "");
        }
    }
    private void sendTimeout(){
        if(!mAdOutOfTimeSend){
            mAdOutOfTimeSend = true ;
        }
    }
    public void show(Activity act) {
        if(mData != null) {
            if( mIsBidding)
                mData.sendWinNotification(mBiddingCpm);
            mData.show(act);
        }
        mLoadState = InterAdState.Shown; //用过的flag不指望下次打开了
        // Resetting to "0" keeps getCpmIntValue parseable after a show.
        mCpm = "0" ;

    }
    /**
     * After destroy, mData is null, so isOutOfTime returns true and show skips the ad call.
     */
    public void destroy(){
        if(mData != null) {
            mData.destroy();
            mData = null;
        }
        mLoadState = InterAdState.Shown; //用过的flag不指望下次打开了
        mAdOutOfTimeSend = false ;
    }
    public int getSrc(){
        return AdConstants.GDT_SOURCE ;
    }

    public int getBiddingCpm() { return mBiddingCpm; }
}
