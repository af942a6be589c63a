/*
 * Wraps a KsInterstitialAd. setInterAD stamps the creation time and the bidding flag, which
 * isOutOfTime and show then use. Expiry starts at 60 whole minutes, one minute sooner than the
 * Juhe and Toutiao wrappers; at that point bidding ads report an exposure failure with code 3 and
 * winning ecpm 0. sendLossNotification reports code 2 with the winner's ecpm, and show sets the
 * bid ecpm before display.
 */
package com.zenbedor.base.config.interad.model;

import android.app.Activity;

import com.kwad.sdk.api.KsInterstitialAd;
import com.kwad.sdk.api.KsVideoPlayConfig;
import com.kwad.sdk.api.model.AdExposureFailedReason;

public class KuaishouInterAd extends InterAd {
    private KsInterstitialAd mData;
    public void setInterAD(KsInterstitialAd data ,boolean isbiding) {
        mData = data ;
        mCreatedTime = System.currentTimeMillis();
        mAdOutOfTimeSend = false ;
        mIsBidding = isbiding;
    }


    public void sendLossNotification(int wincpm) {
        AdExposureFailedReason reason = new AdExposureFailedReason();
        reason.winEcpm = wincpm ;
        if(mData != null){
            mData.reportAdExposureFailed(2,reason);
        }
    }
    public boolean isOutOfTime(){
        long now = System.currentTimeMillis();
        long times1 = now;
        long times2 = mCreatedTime;
        // 59 min 59 s gives 59 and is kept; 60 min expires. The code-3 report is sent on each call
        // that finds a bidding ad expired.
        long minutes = ((times1 - times2)/ 1000)/60;
        boolean bover = false ;
        if( minutes >= 60 ){
            bover = true ;
            sendTimeout();
            if(mIsBidding && mData != null) {
                AdExposureFailedReason reason = new AdExposureFailedReason();
                reason.winEcpm = 0;
                mData.reportAdExposureFailed(3, reason);
            }
        }

        return bover ;
    }
    private void sendTimeout(){
        if(!mAdOutOfTimeSend){
            mAdOutOfTimeSend = true ;
        }
    }
    public void show(Activity act) {
        if(mData != null) {
            // The bid ecpm must be set before showInterstitialAd so the display carries the
            // winning price.
            if( mIsBidding)
                mData.setBidEcpm(mBiddingCpm);
            // The ad plays muted and in portrait.
            KsVideoPlayConfig videoPlayConfig = new KsVideoPlayConfig.Builder()
                    .videoSoundEnable(false)
                    .showLandscape(false).build();
            mData.showInterstitialAd(act,videoPlayConfig);
        }
        mLoadState = InterAdState.Shown; //用过的flag不指望下次打开了
        mCpm = "0" ;

    }
    public void destroy(){
        // Only the reference is cleared; unlike the Juhe and Toutiao wrappers, show leaves mData
        // set, so losses can still be reported afterwards.
        mData = null;
        mLoadState = InterAdState.Shown; //用过的flag不指望下次打开了
        mAdOutOfTimeSend = false ;
    }
    public int getSrc(){
        return AdConstants.KUAISHOU_SOURCE ;
    }
    public int getBiddingCpm () { return mBiddingCpm; }
}
