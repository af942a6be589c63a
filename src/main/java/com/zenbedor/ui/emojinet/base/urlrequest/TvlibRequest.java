/*
 * Builds paged URLs for TV or anime listings. The stored parameter chooses among a typed anime
 * list, the general TV list and one user's TV list.
 */
package com.zenbedor.ui.emojinet.base.urlrequest;

import android.text.TextUtils;

import com.zenbedor.base.log.UrlManagerUtils;

public class TvlibRequest extends Request {
    private String strPara;


    public TvlibRequest(String para) {
        strPara = para;
    }

    public String getNextPageUrl() {
        // The prefix is checked before the empty test. For example, "type_3" gives the typed anime
        // list with type=3, passed without encoding.
        if (!TextUtils.isEmpty(strPara) && strPara.startsWith("type_")) {
            String type = strPara.substring("type_".length());
            String url = "http://api.example"
                    + "/fuciyuanphp/getlist.php?act=getkontypeanimlist"
                    + "&type=" + type
                    + "&pagenum=" + iCurPage
                    + "&" + UrlManagerUtils.getUrlSuffix();
            return url;
        }

        // Null or empty asks for the general TV list. Any other value without the prefix is
        // treated as a user id and sent as userid.
        if (TextUtils.isEmpty(strPara)) {
            String url = "http://api.example"
                    + "/fuciyuanphp/tv/gettvlist.php?act=gettvlist"
                    + "&pagenum=" + iCurPage
                    + "&" + UrlManagerUtils.getUrlSuffix();
            return url;
        } else {
            String url = "http://api.example"
                    + "/fuciyuanphp/tv/gettvlist.php?act=getusertvlist"
                    + "&pagenum=" + iCurPage
                    + "&userid=" + strPara
                    + "&" + UrlManagerUtils.getUrlSuffix();
            return url;

        }
    }
}
