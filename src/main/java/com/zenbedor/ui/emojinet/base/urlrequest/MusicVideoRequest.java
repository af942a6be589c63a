/*
 * Builds one unpaged URL for the videos related to the music id held in strPara; the id is
 * inserted as given, without encoding.
 */
package com.zenbedor.ui.emojinet.base.urlrequest;

import com.zenbedor.base.log.UrlManagerUtils;

public class MusicVideoRequest extends Request {

    private String strPara;


    public MusicVideoRequest(String para) {
        strPara = para;
    }

    public String getNextPageUrl() {
        String url = "http://api.example"
                + "/fuciyuanphp/getmusiclist.php?act=getrelatevideo"
                + "&mid=" + strPara + "&" + UrlManagerUtils.getUrlSuffix();
        return url;
    }
}
