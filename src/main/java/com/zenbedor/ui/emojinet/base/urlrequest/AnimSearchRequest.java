/*
 * Builds a paged animation search URL. The keyword is URL-encoded as UTF-8 so that spaces and
 * non-ASCII text stay valid in the query string.
 */
package com.zenbedor.ui.emojinet.base.urlrequest;

import android.text.TextUtils;

import com.zenbedor.base.log.UrlManagerUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class AnimSearchRequest extends Request {
	 private final String ENCODING="utf-8";
     private String strPara;
     
	public AnimSearchRequest(String arg) {
		strPara=arg;
	}
	

	@Override
	public String getNextPageUrl() {
		StringBuilder builder = new StringBuilder();
		builder.append("http://api.example/fuciyuanphp/search.php?act=");
		builder.append("search");
		builder.append("&type=anim&key=");
		// An empty or null keyword leaves key= blank, but a complete URL is still produced.
		if(!TextUtils.isEmpty(strPara))
		{
			try {
				// URLEncoder turns a space into + and other reserved characters into percent
				// escapes.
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
