/*
 * Chooses and rewrites CDN hosts for media URLs. init copies maincdn and musiccdn from the
 * appconfig settings into static fields, which the URL methods read, so it must run before them.
 * checkcdn() probes a primary host and then a backup, setting usecdn to 1 only when the backup
 * answers. reseturlcdn then swaps known hosts for backup ones, while checkcdn(String) and
 * checkmusiccdn move a URL onto maincdn or musiccdn.
 */
package com.zenbedor.konking;

import android.text.TextUtils;

import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.base.http.HttpResult;
import com.zenbedor.base.http.HttpSession;
import com.umeng.analytics.MobclickAgent;

import java.net.MalformedURLException;
import java.net.URL;

public class CdnCheckMgr {

    public static final String BAIDUCDN = "http://cdn-a.media.example";
    public static final String BAIDUCDN1 = "http://cdn-b.media.example";
    public static final String BAIDUCDN2 = "http://img-a.media.example";
    public static final String BAKCDN2 = "http://img-b.media.example";
    public static final String SJYUNCDN = "http://cdn-c.media.example";
    private static CdnCheckMgr g_instance = null;
    private static String maincdn = "";
    private static String musiccdn = "";
    /**
     * 0 leaves URLs as given; 1, set only by checkcdn(), makes reseturlcdn switch hosts.
     */
    int usecdn = 0;

    public static CdnCheckMgr getInstance() {
        if (g_instance == null) {
            g_instance = new CdnCheckMgr();
        }
        return g_instance;
    }

    public void init() {
        maincdn = ConfMgr.getStringValue("appconfig", "maincdn", "");
        musiccdn = ConfMgr.getStringValue("appconfig", "musiccdn", "http://music.media.example");
    }

    public void checkcdn() {

        String testcdn = BAIDUCDN;
        String url = testcdn + "/cdn.bat";

        HttpSession session = new HttpSession();
        session.setTimeout(2000);
        HttpResult result = session.get(url);
        // A reply with an empty body counts as a failure, so the backup probe runs; if that fails
        // too, usecdn stays 0.
        if (result.isOk() && !TextUtils.isEmpty(result.dataToString())) {
            return;
        }
        testcdn = SJYUNCDN;
        url = testcdn + "/cdn.bat";
        HttpSession session1 = new HttpSession();
        session1.setTimeout(1000);
        HttpResult result1 = session1.get(url);
        if (result1.isOk() && !TextUtils.isEmpty(result1.dataToString())) {
            usecdn = 1;
            MobclickAgent.onEvent(App.getInstance(), "usebakcdn");
        }
    }

    public String reseturlcdn(String url) {
        if (usecdn == 0) {
            return url;
        }
        if (!TextUtils.isEmpty(url)) {
            url = url.replace(BAIDUCDN, SJYUNCDN);
            url = url.replace(BAIDUCDN1, SJYUNCDN);
            url = url.replace(BAIDUCDN2, BAKCDN2);
        }
        return url;
    }

    public String checkcdn(String url) {
        // 不在配置中心
        if (TextUtils.isEmpty(maincdn)) {
            return url;
        }

        // 站内图片
        if (url.indexOf(maincdn) > 0) {
            return url;
        }

        int start = url.indexOf("/") + 2;
        int end = url.indexOf("/", start);

        String s = url.substring(start, end);
        url = url.replace(s, maincdn);

        return url;
    }


    public String checkmusiccdn(String urlString) {
        // Rebuilds the URL as musiccdn plus path and query, dropping scheme, host, port and
        // fragment; a malformed URL is returned unchanged.
        if (urlString.indexOf(musiccdn) < 0) {
            try {
                URL url = new URL(urlString);
                String path = url.getPath();
                String query = url.getQuery();

                StringBuilder newUrl = new StringBuilder();
                newUrl.append(musiccdn);
                if (path != null) {
                    newUrl.append(path);
                }
                if (query != null) {
                    newUrl.append("?").append(query);
                }
                urlString = newUrl.toString();
            } catch (MalformedURLException e) {
            }
        }
        return urlString;
    }

}
