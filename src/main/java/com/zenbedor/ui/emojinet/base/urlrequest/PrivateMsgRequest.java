/*
 * Builds the paged URL that lists a user's private messages. The stored parameter is placed
 * directly as the userid value, unencoded, ahead of the page number and the shared suffix.
 */
package com.zenbedor.ui.emojinet.base.urlrequest;

import com.zenbedor.base.log.UrlManagerUtils;

public class PrivateMsgRequest extends Request {

    String strPara;

    public PrivateMsgRequest(String strPara) {
        super();
        this.strPara = strPara;
    }

    @Override
    public String getNextPageUrl() {
        String url = "http://api.example"
                + "/fuciyuanphp/community/comment.php?act=getuserprivatemsg&userid="
                + strPara + "&pagenum=" + iCurPage
                + "&" + UrlManagerUtils.getUrlSuffix();
        return url;
    }

}
