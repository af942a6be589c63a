/*
 * Builds the paged novel-library URL. Only the current page number and the shared UrlManagerUtils
 * suffix shape it.
 */
package com.zenbedor.ui.emojinet.base.urlrequest;

import com.zenbedor.base.log.UrlManagerUtils;

public class NovelLibRequest extends Request {

    private String strPara;

    public String getNextPageUrl() {

        String url = "http://api.example"
                + "/fuciyuanphp//getlist.php?act=novellib"
                + "&pagenum=" + iCurPage + "&" + UrlManagerUtils.getUrlSuffix();
        return url;
    }

}
