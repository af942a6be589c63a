/*
 * Wraps a fusion SDK InterstitialAd. setInterAd stores the ad and cpm and stamps the creation
 * time, which drives the 60-minute expiry in isOutOfTime. show displays the ad once and then drops
 * it, so a later show only resets state. Loss reporting is a no-op for this source.
 */
package com.zenbedor.base.config.interad.model;

import android.app.Activity;

import com.leyou.fusionsdk.ads.interstitial.InterstitialAd;

public class JuheInterAd extends InterAd {
    private InterstitialAd mData;  
    private  boolean mShowing ; 


    public void setInterAd(InterstitialAd data ,String cpm,boolean isbidding) {
        setInterAd(data,cpm);
        mIsBidding = isbidding;
    }
    public void setInterAd(InterstitialAd data ,String cpm){
        mData = data ;
        mCpm = cpm  ;
        mCreatedTime = System.currentTimeMillis();
        mAdOutOfTimeSend = false ;
        mShowing = false ;
    }
    public void setShowing(boolean showing) {
        mShowing = showing ;
    }


    public boolean isOutOfTime(){
        long now = System.currentTimeMillis();
        long times1 = now;
        long times2 = mCreatedTime;
        // Truncated minutes: 60 min 59 s gives 60 and is still valid; expiry starts at 61 whole
        // minutes.
        long minutes = ((times1 - times2)/ 1000)/60;
        boolean bover = false ;
        if( minutes > 60 ){
            bover = true ;
        }
        if(bover && !mAdOutOfTimeSend){
            mAdOutOfTimeSend = true ;
        }
        return bover ;
    }

    public void show(Activity act) {
        if(mData != null) {
            mData.show(act);
            // Dropping the reference makes repeat calls skip the SDK; destroy likewise only clears
            // the reference.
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
        return AdConstants.JUHE_SOURCE ;
    }
    /**
     * Intentionally empty: no loss report is made for this source.
     */
    public void sendLossNotification(int wincpm) {

    }
}
