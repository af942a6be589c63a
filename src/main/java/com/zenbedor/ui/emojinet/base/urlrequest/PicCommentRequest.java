/*
 * Builds the paged URL for picture comments at 30 per page. A prefix on the stored picture id
 * switches between hot comments and ordinary comments.
 */
package com.zenbedor.ui.emojinet.base.urlrequest;

import android.text.TextUtils;

import com.zenbedor.base.log.UrlManagerUtils;

public class PicCommentRequest extends Request {

    String strPara;

    public PicCommentRequest(String strPara) {
        super();
        this.strPara = strPara;
    }

    @Override
    public String getNextPageUrl() {

        // "hot_17" selects the hot-comments action with picid=17. Any other value, including one
        // without the prefix, goes to the ordinary list and is passed unchanged as picid.
        if (!TextUtils.isEmpty(strPara) && strPara.startsWith("hot_")) {
            String realPicid = strPara.substring("hot_".length());
            String url = "http://api.example"
                    + "/fuciyuanphp/getlist.php?act=getpichotcomments&pagesize=30"
                    + "&pagenum=" + iCurPage + "&picid=" + realPicid + "&"
                    + UrlManagerUtils.getUrlSuffix();
            return url;
        } else {
            String url = "http://api.example"
                    + "/fuciyuanphp/getlist.php?act=getpiccomments&pagesize=30"
                    + "&pagenum=" + iCurPage + "&picid=" + strPara + "&"
                    + UrlManagerUtils.getUrlSuffix();
            return url;
        }
    }

}
