/*
 * Builds a paged comic search URL: the UTF-8 URL-encoded keyword comes first, then the inherited
 * page number, then the suffix from UrlManagerUtils.
 */
package com.zenbedor.ui.emojinet.base.urlrequest;

import android.text.TextUtils;

import com.zenbedor.base.log.UrlManagerUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ComicSearchRequest extends Request {
	   public static   String SERVER_URL =  "http://comic.example:808/iphone";
	     /**
	      * This is computed once when the class loads, so assigning SERVER_URL later does not
	      * change it.
	      */
	     public static String SEARCH_URL_PRE =   SERVER_URL + "/Search.nct/";
	    private final String ENCODING="utf-8";
	    private String strPara;
	    
		public ComicSearchRequest(String arg) {
			strPara=arg;
		}

		@Override
		public String getNextPageUrl() {
			StringBuilder builder = new StringBuilder();
			builder.append("http://api.example/fuciyuanphp/search.php?act=");
			builder.append("search");
			builder.append("&type=comic&key=");
			// With an empty or null keyword, the key parameter is left blank.
			if(!TextUtils.isEmpty(strPara))
			{
				try {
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
