/*
 * Keeps the shared state of one interstitial ad: load state, cpm text, creation time and bidding
 * fields. Subclasses supply show, expiry, destroy, source code and loss reporting. isEnable
 * combines the two sides: an ad is usable only while its state is Loaded and the subclass reports
 * it has not expired.
 */
package com.zenbedor.base.config.interad.model;

import android.app.Activity;

public abstract class InterAd {
    public abstract void show(Activity act);

    public abstract boolean isOutOfTime();

    public abstract void destroy();

    public abstract int getSrc();

    public enum InterAdState {
        Shown, Loading, Loaded, Failed
    }

    protected InterAdState mLoadState;       //插屏广告状态
    protected String mCpm;       //插屏广告cpm
    protected long mCreatedTime;           //广告创建时间
    protected boolean mAdOutOfTimeSend;    //广告超时是否报告过
    protected boolean mIsBidding;    //是否是竞价类型
    protected int mBiddingCpm;  // 竞价广告cpm

    public InterAdState getLoadState() {
        return mLoadState;
    }

    public abstract void sendLossNotification(int wincpm) ;

    public void setBiddingCpm(int nCpm) { mBiddingCpm = nCpm; }
    /**
     * Returns 0 here. GdtInterAd and KuaishouInterAd override it to return mBiddingCpm, while the
     * other subclasses return 0 even after setBiddingCpm.
     */
    public int getBiddingCpm(){ return 0; }

    public boolean isBidding() {
        return mIsBidding;
    }

    public boolean isLoaded() {
        return mLoadState == InterAdState.Loaded;
    }

    public boolean isLoading() {
        return mLoadState == InterAdState.Loading;
    }

    /**
     * Subclass isOutOfTime can send loss or failure reports, so calling isEnable is not a pure
     * query.
     */
    public boolean isEnable() {
        return isLoaded() && !isOutOfTime();
    }

    public void setLoadState(InterAdState state) {
        mLoadState = state;
    }

    public void setCpm(String cpm) {
        mCpm = cpm;
    }

    public String getCpm() {
        return mCpm;
    }

    /**
     * Throws NumberFormatException when mCpm is null or non-numeric, such as "M" or "B"; after
     * show it is "0".
     */
    public int getCpmIntValue() {
        return Integer.parseInt(mCpm);
    }


}
