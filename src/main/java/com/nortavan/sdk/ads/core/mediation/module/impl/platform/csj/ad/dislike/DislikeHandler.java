/*
 * Logs each call made through a dynamic proxy for an ad dislike callback, and empties the wrapped
 * container on "onSelected". Every method, whether matched by name or not, returns the proxy
 * itself. Any exception, such as one from a null container, is logged rather than thrown.
 */
package com.nortavan.sdk.ads.core.mediation.module.impl.platform.csj.ad.dislike;

import android.view.ViewGroup;

import com.nortavan.sdk.ads.core.mediation.module.util.AdLog;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public class DislikeHandler implements InvocationHandler {

    private ViewGroup container;


    public DislikeHandler(ViewGroup container) {
        this.container = container;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        try {
            AdLog.log("CSJDISTAG", "M = " + method.getName());
            //用户选择不喜欢原因后，移除广告展示
            if ("onSelected".equals(method.getName())) {
                // Removing the children hides the ad, but the container itself stays attached to
                // its parent.
                container.removeAllViews();
                return proxy;
            }

            if ("onRefuse".equals(method.getName())) {

                return proxy;
            }

            if ("onCancel".equals(method.getName())) {
                return proxy;
            }

            if ("onShow".equals(method.getName())) {
                return proxy;
            }
        } catch (Exception e) {
            AdLog.log("CSJDISTAG", "e = " + e);

        }
        return proxy;

    }


}
