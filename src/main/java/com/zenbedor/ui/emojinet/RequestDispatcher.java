/*
 * Drives page-by-page loading for one Request through one GaoINet, allowing only one request in
 * flight at a time through bRequesting. requestNextPage, refresh and refreshRand set the flag and
 * start a fetch. onGaoNetResponseComplete clears it, forwards the result to the delegate and
 * records on the request whether the result was empty. The public entry points and the response
 * callback check KwDebug.mustMainThread, so all of them share the flag on one thread.
 */
package com.zenbedor.ui.emojinet;

import android.text.TextUtils;

import com.zenbedor.base.utils.KwDebug;
import com.zenbedor.konking.App;
import com.zenbedor.ui.emojinet.base.urlrequest.Request;
import com.umeng.analytics.MobclickAgent;

public class RequestDispatcher implements GaoINet.Delegate {
    protected Request request;
    private GaoINet gaoINet;
    private GaoINet.Delegate delegate;
    /**
     * Set when a fetch starts and cleared in onGaoNetResponseComplete; while set, every new fetch
     * call returns false.
     */
    private boolean bRequesting = false;

    public RequestDispatcher(Request request, GaoINet.Delegate delegate) {
        this.request = request;
        this.delegate = delegate;
        this.gaoINet = new GaoINet();
    }

    /**
     * Returns false without fetching when a request is already in flight; otherwise fetches the
     * URL the request gives for its next page and returns true.
     */
    public boolean requestNextPage() {

        KwDebug.mustMainThread();
        if (bRequesting) {
            return false;
        }
        bRequesting = true;
        String url = request.getNextPageUrl();
        gaoINet.requestAsync(url, this);
        return true;
    }

    public void setSig(String sig) {
        request.sig = sig;
    }

    public boolean curIsFirstPage() {
        return request.curIsFirstPage();
    }

    public void setTotalPage(int ntotal) {
        request.setTotalPage(ntotal);
    }

    public boolean hasMorePage() {
        return request.hasMorePage();
    }

    public void setCurpage(int npage) {
        request.setCurPage(npage);
    }

    public int getCurpage() {
        return request.getCurPage();
    }

    /**
     * Resets the request and refetches. Cached data may be read only when fromDisk is true and the
     * request allows cache reads, while writing to the cache depends on the request alone.
     */
    public boolean refresh(boolean fromDisk) {
        KwDebug.mustMainThread();
        if (bRequesting) {
            return false;
        }
        request.reset();
        gaoINet.setCacheReadAllowed(fromDisk && request.cacheReadAllowed());
        gaoINet.setCacheWriteAllowed(request.cacheReadAllowed());
        return requestNextPage();
    }

    /**
     * Same as refresh, but it logs a "refreshRand" analytics event and resets the request with
     * resetfirstpage instead of reset.
     */
    public boolean refreshRand(boolean fromDisk) {
        KwDebug.mustMainThread();
        if (bRequesting) {
            return false;
        }
        MobclickAgent.onEvent(App.getInstance(), "refreshRand");
        request.resetfirstpage();
        gaoINet.setCacheReadAllowed(fromDisk && request.cacheReadAllowed());
        gaoINet.setCacheWriteAllowed(request.cacheReadAllowed());
        return requestNextPage();
    }

    @Override
    public void onGaoNetResponseComplete(String result) {
        KwDebug.mustMainThread();
        // The flag is cleared before the delegate runs, so the delegate can start the next page
        // from inside this callback.
        bRequesting = false;
        if (delegate != null) {
            delegate.onGaoNetResponseComplete(result);
        }
        // A null or empty result counts as a failed request; this is recorded only after the
        // delegate has seen the result.
        request.setLastRequestState(TextUtils.isEmpty(result) ? false : true);
    }

    /**
     * Passing null stops later results from being forwarded, while in-flight state is still
     * tracked.
     */
    public void setDelegate(GaoINet.Delegate delegate) {
        this.delegate = delegate;
    }

    public boolean isRequesting() {
        return bRequesting;
    }

}
