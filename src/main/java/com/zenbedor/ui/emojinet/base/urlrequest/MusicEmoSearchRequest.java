/*
 * Builds a paged emoji search URL. Unlike the animation and comic searches, it uses act=searchemo
 * and sends no type parameter.
 */
package com.zenbedor.ui.emojinet.base.urlrequest;

import android.text.TextUtils;

import com.zenbedor.base.log.UrlManagerUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class MusicEmoSearchRequest extends Request {

	
	private final String ENCODING="utf-8";
    private String strPara;
    
	public MusicEmoSearchRequest(String arg) {
		strPara=arg;
	}
	

	@Override
	public String getNextPageUrl() {
		StringBuilder builder = new StringBuilder();
		builder.append("http://api.example/fuciyuanphp/search.php?act=");
		builder.append("searchemo");
		builder.append("&key=");
		// An empty or null keyword leaves key= blank, but the URL is still completed.
		if(!TextUtils.isEmpty(strPara))
		{
			try {
				// UTF-8 encoding keeps keywords with spaces or non-ASCII text valid in the query
				// string.
				builder.append(URLEncoder.encode(strPara, ENCODING));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		builder.append("&pagenum=");
		builder.append(iCurPage);
		builder.append("&");
		builder.append(UrlManagerUtils.getUrlSuffix());
		return builder.toString();
  
	}
}
