/*
 * Builds the paged music-search URL. The stored key is URL-encoded as UTF-8 and placed after
 * "key=", then followed by the current page number and the shared suffix from UrlManagerUtils.
 */
package com.zenbedor.ui.emojinet.base.urlrequest;

import android.text.TextUtils;

import com.zenbedor.base.log.UrlManagerUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class MusicSearchRequest extends Request {

	private String strPara;
	private final String ENCODING = "utf-8";
	
	public MusicSearchRequest(String para)
	{
		strPara = para;
	}

	public String getNextPageUrl() {
		StringBuilder sb=new StringBuilder();
    	sb.append("http://api.example");
    	sb.append("/fuciyuanphp/search.php?");
    	sb.append("act=search&type=music&key=");
    	// A null or empty key leaves "key=" with no value, and the page and suffix are still
    	// appended. Otherwise the key is encoded, so "a b" is sent as "a+b".
    	if(!TextUtils.isEmpty(strPara)){

    		try {
    			String strEncode = URLEncoder.encode(strPara,ENCODING);
    			sb.append(strEncode);
				
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
    		
    	}
    	sb.append("&pagenum=");
    	sb.append(iCurPage);
    	sb.append("&");
    	sb.append(UrlManagerUtils.getUrlSuffix());
		return sb.toString();
	}

}
