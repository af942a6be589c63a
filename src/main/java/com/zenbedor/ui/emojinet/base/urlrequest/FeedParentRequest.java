/*
 * Builds paged feed URLs: a feedchild prefix requests the children of the feed whose id follows
 * the prefix, and any other value is sent as a user id to get that user's parent feeds.
 */
package com.zenbedor.ui.emojinet.base.urlrequest;

import android.text.TextUtils;

import com.zenbedor.base.log.UrlManagerUtils;

public class FeedParentRequest extends Request{
	private String strPara;

	public FeedParentRequest(String args) {
		super();
		strPara=args;
	}

	@Override
	public String getNextPageUrl() {
		StringBuilder builder = new StringBuilder();
		
		if(!TextUtils.isEmpty(strPara)&& strPara.startsWith("feedchild"))
		{
			// feedchild is nine characters long, so feedchild88 yields feedid 88.
			String pid =strPara.substring(9);
			builder.append("http://api.example/fuciyuanphp/getlist.php?act=");
			builder.append("getfeedchild");
			
			builder.append("&pagenum=");
			builder.append(iCurPage);
			builder.append("&feedid=");
			builder.append(pid);
			builder.append("&");
			builder.append(UrlManagerUtils.getUrlSuffix());
		}
		else
		{		
			builder.append("http://api.example/fuciyuanphp/getlist.php?act=");
			builder.append("getuserfeedparent");
			
			builder.append("&pagenum=");
			builder.append(iCurPage);
			builder.append("&userid=");
			// StringBuilder writes a null strPara as the text null.
			builder.append(strPara);
			builder.append("&");
			builder.append(UrlManagerUtils.getUrlSuffix());
		}
		
		return builder.toString();
		
	}

}
