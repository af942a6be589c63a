/*
 * Builds the paged URL that lists the users followed by the given user id, using the current page.
 */
package com.zenbedor.ui.emojinet.base.urlrequest;

import com.zenbedor.base.log.UrlManagerUtils;

public class FollowsRequest extends Request{
	private String strPara;

	public FollowsRequest(String args) {
		strPara=args;
	}

	@Override
	public String getNextPageUrl() {
		return "http://api.example/fuciyuanphp/community/social.php?act="+	
				"getfollowuser"+"&userid="+strPara+"&pagenum="+iCurPage+"&"+UrlManagerUtils.getUrlSuffix();
		
	}
}
