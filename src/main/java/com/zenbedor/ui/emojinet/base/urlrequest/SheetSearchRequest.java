/*
 * Builds the paged URL for searching music lists. The stored key is URL-encoded as UTF-8, then the
 * current page and the shared UrlManagerUtils suffix are appended.
 */
package com.zenbedor.ui.emojinet.base.urlrequest;

import android.text.TextUtils;

import com.zenbedor.base.log.UrlManagerUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class SheetSearchRequest extends Request {
	
	private String strPara;
	private final String ENCODING = "utf-8";
	
	public SheetSearchRequest(String para)
	{
		strPara = para;
	}

	public String getNextPageUrl() {

        StringBuilder sb=new StringBuilder();
    	sb.append("http://api.example");
    	sb.append("/fuciyuanphp/search.php?");
    	sb.append("act=searchmusiclist&type=music&key=");
    	// A null or empty key leaves "key=" with no value; otherwise encoding turns "a b" into
    	// "a+b".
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
