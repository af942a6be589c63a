/*
 * Builds the URL for author search tips. It carries no page number, so paging state never changes
 * it.
 */
package com.zenbedor.ui.emojinet.base.urlrequest;

import com.zenbedor.base.log.UrlManagerUtils;

public class SearchTipRequest extends Request {


    public String getNextPageUrl() {

        String url = "http://api.example"
                + "/fuciyuanphp//getlist.php?act=searchauthortip&"
                + UrlManagerUtils.getUrlSuffix();
        return url;
    }

}
