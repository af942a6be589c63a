/*
 * Builds a URL by placing strPara exactly as given between act=test and the shared suffix. setPara
 * replaces those parameters for the next call, and no page number is added.
 */
package com.zenbedor.ui.emojinet.base.urlrequest;

import com.zenbedor.base.log.UrlManagerUtils;

public class FeedFollowRequest extends Request{
	// ready-made query parameters appended to the url
	String strPara;

	public FeedFollowRequest(String args) {
		strPara=args;
	}
	
	 public void setPara(String args)
	 {
		 strPara=args;
	 }
	 
	@Override
	public String getNextPageUrl() {
		return "http://api.example/fuciyuanphp/setproperty.php?act="+
				"test"+"&"+strPara+"&"+ UrlManagerUtils.getUrlSuffix();
	}
}
