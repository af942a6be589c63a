/*
 * Builds the paged URL for the entries of one radio list. The stored parameter goes in as rid
 * after the page number, and the shared UrlManagerUtils suffix ends the URL.
 */
package com.zenbedor.ui.emojinet.base.urlrequest;

import com.zenbedor.base.log.UrlManagerUtils;

public class RadioMusicRequest extends Request {
    private String strPara;


    public RadioMusicRequest(String para) {
        strPara = para;
    }

    public String getNextPageUrl() {
        StringBuilder sb = new StringBuilder();
        sb.append("http://api.example");
        sb.append("/fuciyuanphp/radio/getradiolist.php?");
        sb.append("act=getradiodatalist&");
        sb.append("pagenum=");
        sb.append(iCurPage);
        sb.append("&");
        sb.append("rid=");
        sb.append(strPara);
        sb.append("&");
        sb.append(UrlManagerUtils.getUrlSuffix());
        return sb.toString();

    }
}
