/*
 * Fetches the server-assigned user id over HTTP and reads the first line of the response. A
 * non-zero integer id is saved to config as "user_id" and copied into both AppInfo.SERVER_ID and
 * AppInfo.netServerIDString.
 */
package com.zenbedor.base.utils;

import android.text.TextUtils;

import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.base.http.HttpSession;
import com.zenbedor.base.log.UrlManagerUtils;

final class ServerIdFetcher implements Runnable {
    @Override
    public void run() {
        String url = "http://user.appbackend.example/getid?" + UrlManagerUtils.getUrlSuffix();
        String rsp = HttpSession.getString(url);
        if (TextUtils.isEmpty(rsp)) {
            return;
        }
        String[] strList = rsp.split("\\n|\\r\\n");
        if (strList.length < 1) {
            return;
        }
        try {
            int id = Integer.valueOf(strList[0]);
            // A zero id, a non-numeric line, or an empty response leaves every stored value
            // unchanged.
            if (id != 0) {
                ConfMgr.setStringValue("appconfig", "user_id", strList[0], false);
                AppInfo.netServerIDString = AppInfo.SERVER_ID = strList[0];
            }
        } catch (NumberFormatException ignored) {
        }
    }
}
