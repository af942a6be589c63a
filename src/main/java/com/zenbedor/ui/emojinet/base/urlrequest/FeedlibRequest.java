/*
 * Builds paged feed URLs by matching strPara against fixed keywords (main, recent, admin, novel
 * and novelhot), each of which maps to its own list action. Any other value is treated as a user
 * id. Every branch appends the inherited page number and the shared suffix.
 */
package com.zenbedor.ui.emojinet.base.urlrequest;

import com.zenbedor.base.log.UrlManagerUtils;

public class FeedlibRequest extends Request{
		private String strPara;

	public FeedlibRequest(String args) {
		strPara=args;
	}

	@Override
	public String getNextPageUrl() {
		StringBuilder builder = new StringBuilder();
		
		// The literal calls equals, so a null strPara matches no keyword and falls through to the
		// user branch.
		if("main".equals(strPara))
		{
			builder.append("http://api.example/fuciyuanphp/getlist.php?act=");
			builder.append("getfeedlist");
			
			builder.append("&pagenum=");
			builder.append(iCurPage);
			builder.append("&");
			builder.append(UrlManagerUtils.getUrlSuffix());
		}
		else if("recent".equals(strPara)) // 最近
		{
			builder.append("http://api.example/fuciyuanphp/getlist.php?act=");
			builder.append("getrecentfeedlist");
			builder.append("&pagenum=");
			builder.append(iCurPage);
			builder.append("&");
			builder.append(UrlManagerUtils.getUrlSuffix());
		}
		
		else if("admin".equals(strPara))
		{
			// Uses the same act as the recent branch, but on setproperty.php instead of
			// getlist.php.
			builder.append("http://api.example/fuciyuanphp/setproperty.php?act=");
			builder.append("getrecentfeedlist");
			builder.append("&pagenum=");
			builder.append(iCurPage);
			builder.append("&");
			builder.append(UrlManagerUtils.getUrlSuffix());
		}
		
		else if("novel".equals(strPara))
		{
			builder.append("http://api.example/fuciyuanphp/getlist.php?act=");
			builder.append("getnovelfeedlist");
			builder.append("&pagenum=");
			builder.append(iCurPage);
			builder.append("&");
			builder.append(UrlManagerUtils.getUrlSuffix());
		}
		
		else if("novelhot".equals(strPara))
		{
			builder.append("http://api.example/fuciyuanphp/getlist.php?act=");
			builder.append("getnovelhotfeedlist");
			builder.append("&pagenum=");
			builder.append(iCurPage);
			builder.append("&");
			builder.append(UrlManagerUtils.getUrlSuffix());
		}
		
		else
		{
			// Reached by any value that matches no keyword, including null or empty; StringBuilder
			// writes null as the text null.
			builder.append("http://api.example/fuciyuanphp/getlist.php?act=");
			builder.append("getuserfeed");
			
			builder.append("&pagenum=");
			builder.append(iCurPage);
			builder.append("&userid=");
			builder.append(strPara);
			builder.append("&");
			builder.append(UrlManagerUtils.getUrlSuffix());
		}
		
		return builder.toString();
		
	}
}
