/*
 * Builds and caches the query parameters that describe the app, device and logged-in user for
 * server requests. There are three caches. The real-time log URL is built once. The suffix string
 * is rebuilt only after setLoginuid or setNewUser clears it. The base parameter map is built once,
 * and each caller gets a fresh copy. The string suffix takes the login id from the static
 * loginuid, while the map asks the user module for it.
 */
package com.zenbedor.base.log;

import android.text.TextUtils;

import com.zenbedor.base.utils.AppInfo;
import com.zenbedor.base.utils.DeviceInfo;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.mod.music.TimeControl;

import java.util.HashMap;

public class UrlManagerUtils {
    public static int loginuid=0;
    private static String real_time_log_url;
    
    private static boolean needCheckLogin = true;//登录成功后确认一次

    /**
     * Built once from the version code, device id and server id. Later changes to those values
     * never show up in the cached URL.
     */
    public static String getRealTimeLogUrl() {
        if(real_time_log_url == null){
            real_time_log_url = String.format("http://uplog.example/uplog?ver=%s&uid=%s&sid=%s&app=%s", 
                 AppInfo.VERSION_CODE, DeviceInfo.DEVICE_ID, AppInfo.SERVER_ID, "FuCiYuan");
        }
        return real_time_log_url;
    }
    public static boolean bnewuser = true;
    
    public static String tag_added;
     /**
      * The cached string is returned whenever it is non-empty. The TimeControl values (rwn, appt,
      * mino) and loginuid are read only when the string is built, so they stay fixed until the
      * cache is cleared.
      */
     public static String getUrlSuffix() {
        if (!TextUtils.isEmpty(tag_added)) {
            return tag_added;
        }

        StringBuilder sb = new StringBuilder();
        sb.append("plat=ar");
        sb.append("&ver=");
        sb.append(AppInfo.VERSION_CODE);
        sb.append("&did=");
        sb.append(DeviceInfo.DEVICE_ID);
        sb.append("&channel=");
        sb.append(AppInfo.CHANNEL);
        sb.append("&app=");
        sb.append("FuCiYuan");
        sb.append("&source=kon");        
        sb.append("&iscover=");       
        sb.append(AppInfo.COVER_INSTALL);
        sb.append("&forb=");
        sb.append(AppInfo.ISFORTIP);
        sb.append("&rwn=");
        sb.append(TimeControl.getInstance().getRoleNum());
        sb.append("&appt=");
        sb.append(TimeControl.getInstance().gettime());
        sb.append("&mino=");        	
        sb.append(TimeControl.getInstance().getMinority());
        
        sb.append("&loginuid=");
        sb.append(loginuid);
        
        tag_added = sb.toString();
        return sb.toString();
    }
    
    /**
     * Clearing the cache makes the next getUrlSuffix rebuild it. For example, after
     * setLoginuid(42) the suffix ends in loginuid=42.
     */
    public static void setLoginuid( int  uid ){
    	tag_added = null;
    	loginuid = uid;
    }
    /**
     * bnewuser is not part of the suffix, but the cache is still cleared, so the next call
     * rebuilds it.
     */
    public static void setNewUser( boolean bnew ){
    	tag_added = null;
    	bnewuser = bnew;
    }
    
    private static HashMap<String,String> tag_added_map;
    /**
     * In this map the uid key holds the device id, and sid is included. Callers get a copy, so
     * changing it never touches the cache.
     */
    public static HashMap<String,String> getUrlSuffixMap(){

        if (tag_added_map == null) {
            tag_added_map = new HashMap<String,String>();
            
            tag_added_map.put("plat", "ar");
            tag_added_map.put("ver", AppInfo.VERSION_CODE);
            tag_added_map.put("uid", DeviceInfo.DEVICE_ID);
            tag_added_map.put("sid", AppInfo.SERVER_ID);
            tag_added_map.put("channel", AppInfo.CHANNEL);
            tag_added_map.put("app", "FuCiYuan");
            tag_added_map.put("forb", AppInfo.ISFORTIP);
            tag_added_map.put("source", "kon");
            tag_added_map.put("iscover", AppInfo.COVER_INSTALL?"true":"false");
        }
        
        final HashMap<String,String> ret = new HashMap<String, String>(tag_added_map);
        // While needCheckLogin is set, a runner goes to MessageManager.syncRun. If the user is
        // logged in, it stores the user id in both the cache and this copy and stops further
        // checks; otherwise this copy gets an empty loginuid. After that, copies carry the cached
        // id without asking again.
        if(needCheckLogin){
            MessageManager.getInstance().syncRun(new MessageManager.Runner() {
                @Override
                public void call() {
                    if (ModMgr.getUserMgr().isLogin()) {
                        String new_login_uid = String.valueOf(ModMgr.getUserMgr().getUserID());
                        tag_added_map.put("loginuid", new_login_uid);
                        ret.put("loginuid", new_login_uid);
                        needCheckLogin = false;
                    } else {
                        ret.put("loginuid", "");
                    }
                }
            });
        }

        return ret;
    }
    
    /**
     * 替换url域名为指定域名
     * @param url 需要替换的URL地址
     * @param domain 新的域名
     * @return 返回替换后的URL地址
     */
    public static String replayDomain(String url, String domain) {
        // The head runs from the start of the url to the end of the first ".com". Every occurrence
        // of that head is replaced by domain. For example, with ".com" found at index 8, index
        // becomes 12 and the first 12 characters are swapped out. An empty url, or one without
        // ".com", is returned unchanged.
        if (TextUtils.isEmpty(url)) {
            return url;
        }

        int index = url.indexOf(".com");
        
        if (-1 == index) {
            return url;
        }
        
        index += 4;//加上.com长度
        
        String head = url.substring(0, index);
        return url.replace(head, domain);
    }
}
