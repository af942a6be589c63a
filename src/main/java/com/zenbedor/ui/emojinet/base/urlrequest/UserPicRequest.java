/*
 * Builds paged picture-list URLs and picks the action from the stored parameter. An empty value
 * lists uploaded pictures, fixed keywords pick short comics, hot pictures and two setproperty
 * lists, and any other value is a user id. The hot list also carries a counter that changes
 * between first-page loads.
 */
package com.zenbedor.ui.emojinet.base.urlrequest;

import android.text.TextUtils;

import com.zenbedor.base.log.UrlManagerUtils;

public class UserPicRequest extends Request {

    /**
     * This counter is sent as the rand value for the hot list. It only grows, by one for each
     * first-page hot URL built.
     */
    int hotrand = 0;
    private String strPara;

    public UserPicRequest(String strPara) {
        this.strPara = strPara;
    }

    public String getNextPageUrl() {

        if (TextUtils.isEmpty(strPara)) {
            String url = "http://api.example"
                    + "/fuciyuanphp//getlist.php?act=uploadpic&pagenum=" + iCurPage
                    + "&" + UrlManagerUtils.getUrlSuffix();
            return url;
        } else if ("shortcomic".equals(strPara)) {
            String url = "http://api.example"
                    + "/fuciyuanphp//getlist.php?act=shortcomic&pagenum=" + iCurPage
                    + "&" + UrlManagerUtils.getUrlSuffix();
            return url;
        } else if ("hot".equals(strPara)) {
            StringBuilder sb = new StringBuilder();
            sb.append("http://api.example")
                    .append("/fuciyuanphp/getlist.php?act=")
                    .append("userhotpic&pagenum=")
                    .append(iCurPage)
                    .append("&rand=")
                    .append(hotrand)
                    .append("&")
                    .append(UrlManagerUtils.getUrlSuffix());
            // a new rand value on each first-page load
            if (iCurPage == 1) {
                // The increment comes after the append, so it affects the next URL. The first load
                // sends rand=0, page 2 then sends rand=1, and reloading page 1 sends rand=1 before
                // the counter becomes 2.
                hotrand++;
            }

            return sb.toString();
        } else if ("admin".equals(strPara)) {
            StringBuilder sb = new StringBuilder();
            sb.append("http://api.example")
                    .append("/fuciyuanphp/setproperty.php?act=getrecentpiclist")
                    .append("&pagenum=")
                    .append(iCurPage)
                    .append("&")
                    .append(UrlManagerUtils.getUrlSuffix());


            return sb.toString();
        } else if ("admin1".equals(strPara)) {
            StringBuilder sb = new StringBuilder();
            sb.append("http://api.example")
                    .append("/fuciyuanphp/setproperty.php?act=getshortcomiclist")
                    .append("&pagenum=")
                    .append(iCurPage)
                    .append("&")
                    .append(UrlManagerUtils.getUrlSuffix());
            return sb.toString();
        } else {
            // Any unmatched value is passed unencoded as userid.
            String url = "http://api.example"
                    + "/fuciyuanphp/getlist.php?act=getuserpic&pagenum=" + iCurPage
                    + "&userid=" + strPara + "&"
                    + UrlManagerUtils.getUrlSuffix();
            return url;
        }

    }

}
