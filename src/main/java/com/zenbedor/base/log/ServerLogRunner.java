/*
 * Runs through MessageManager and sends one log message to the server as a GET request. The URL
 * holds the UTF-8 URL-encoded message followed by the shared query suffix from UrlManagerUtils;
 * the response string is not used.
 */
package com.zenbedor.base.log;

import com.zenbedor.base.http.HttpSession;
import com.zenbedor.core.messagemgr.MessageManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

final class ServerLogRunner extends MessageManager.Runner {
    final String message;
    
    ServerLogRunner( String message ) {
        super();
        this.message = message;
    }
    
    @Override
    public void call() {
        
        StringBuilder sb = new StringBuilder();
        sb.append("http://kon.example/fuciyuanphp/setproperty.php?act=");
        sb.append("serverlog&log=");
        // If encoding throws, the message is left out, but the request is still built and sent.
        try {
            sb.append(URLEncoder.encode(message,"utf-8"));
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        
        sb.append("&");
        sb.append(UrlManagerUtils.getUrlSuffix());
        HttpSession.getString(sb.toString());
    }
}
