/*
 * Builds the paged URL for a TV item's playable entries, using a prebuilt query fragment held in
 * strPara.
 */
package com.zenbedor.ui.emojinet.base.urlrequest;

import com.zenbedor.base.log.UrlManagerUtils;

public class TvVideoRequest extends Request {
    private String strPara;


    public TvVideoRequest(String para) {
        strPara = para;
    }

    public String getNextPageUrl() {
        // strPara is a ready-made query fragment, e.g. "tv_nodeid=..&tv_id=.."
        String url = "http://api.example"
                + "/fuciyuanphp/tv/gettvlist.php?act=getplaytvdatalist"
                + "&pagenum=" + iCurPage
                + "&" + strPara
                + "&"
                + UrlManagerUtils.getUrlSuffix();
        return url;
    }
}
