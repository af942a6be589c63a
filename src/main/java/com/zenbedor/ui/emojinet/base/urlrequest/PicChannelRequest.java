/*
 * Builds the paged URL for the picture tag list. It carries only the current page number and the
 * shared UrlManagerUtils suffix.
 */
package com.zenbedor.ui.emojinet.base.urlrequest;

import com.zenbedor.base.log.UrlManagerUtils;

public class PicChannelRequest extends Request {

    public String getNextPageUrl() {

        String url = "http://api.example"
                + "/fuciyuanphp/getlist.php?act=getpictag"
        		+ "&pagenum=" + iCurPage + "&" + UrlManagerUtils.getUrlSuffix();
        return url;
    }

}
