/*
 * Builds the paged URL for a user's comments, choosing the comment type from a prefix on the
 * stored parameter.
 */
package com.zenbedor.ui.emojinet.base.urlrequest;

import com.zenbedor.base.log.UrlManagerUtils;

public class MyCommentRequest extends Request {
	private String strPara;

	public MyCommentRequest(String para) {
		strPara = para;
	}

	public String getNextPageUrl() {

		// strPara is a comment-type prefix followed by the user id
		if(strPara.startsWith("pic_")){
			String strid = strPara.substring(4);
			String url = "http://api.example"
					+ "/fuciyuanphp/getlist.php?act=getusercomments&type=1"
					+ "&pagenum=" + iCurPage
					+ "&userid=" + strid
					+ "&" + UrlManagerUtils.getUrlSuffix();
			return url;

		}
	
		if(strPara.startsWith("anim_")){
			String strid = strPara.substring(5);
			String url = "http://api.example"
					+ "/fuciyuanphp/getlist.php?act=getusercomments&type=2"
					+ "&pagenum=" + iCurPage
					+ "&userid=" + strid
					+ "&" + UrlManagerUtils.getUrlSuffix();
			return url;

		}
		
		if(strPara.startsWith("feed_")){
			String strid = strPara.substring(5);
			String url = "http://api.example"
					+ "/fuciyuanphp/getlist.php?act=getusercomments&type=0"
					+ "&pagenum=" + iCurPage
					+ "&userid=" + strid
					+ "&" + UrlManagerUtils.getUrlSuffix();
			return url;
			
		}
		
		// A parameter that matches none of the three prefixes yields an empty string instead of a
		// URL.
		return "";
	}
}
