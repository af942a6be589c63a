/*
 * Builds the paged radio-list URL. Whether a user id was supplied decides between the general list
 * and one user's list.
 */
package com.zenbedor.ui.emojinet.base.urlrequest;

import android.text.TextUtils;

import com.zenbedor.base.log.UrlManagerUtils;

public class RadiolibRequest extends Request {
    private String strPara;


    public RadiolibRequest(String para) {
        strPara = para;
    }

    public String getNextPageUrl() {
        StringBuilder sb = new StringBuilder();
        sb.append("http://api.example");
        sb.append("/fuciyuanphp/radio/getradiolist.php?");
        // A null or empty parameter asks for the general list with no userid. Any other value
        // selects getuserradiolist and is sent, unencoded, as userid.
        if (TextUtils.isEmpty(strPara)) {
            sb.append("act=getradiolist&");
            sb.append("pagenum=");
            sb.append(iCurPage);
            sb.append("&");
            sb.append(UrlManagerUtils.getUrlSuffix());
        } else {
            sb.append("act=getuserradiolist&");
            sb.append("pagenum=");
            sb.append(iCurPage);
            sb.append("&");
            sb.append("userid=");
            sb.append(strPara);
            sb.append("&");
            sb.append(UrlManagerUtils.getUrlSuffix());
        }

        return sb.toString();

    }
}
