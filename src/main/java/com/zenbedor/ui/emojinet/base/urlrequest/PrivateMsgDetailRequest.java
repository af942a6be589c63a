/*
 * Builds the paged URL for one private-message conversation; its identifying query parameters
 * arrive as a prebuilt fragment.
 */
package com.zenbedor.ui.emojinet.base.urlrequest;

import com.zenbedor.base.log.UrlManagerUtils;

public class PrivateMsgDetailRequest extends Request {

    String strPara;

    public PrivateMsgDetailRequest(String strPara) {
        super();
        this.strPara = strPara;
    }

    // strPara is a ready-made query fragment, e.g. "uid=..&frid=.."
    @Override
    public String getNextPageUrl() {
        // The fragment is spliced in verbatim between the action and pagenum, so any encoding it
        // needs has to be done by whoever builds it.
        String url = "http://api.example"
                + "/fuciyuanphp/community/comment.php?act=getprivatemsgdetail&"
                + strPara + "&pagenum=" + iCurPage
                + "&" + UrlManagerUtils.getUrlSuffix();
        return url;
    }

}
