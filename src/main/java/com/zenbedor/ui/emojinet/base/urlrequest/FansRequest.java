/*
 * Builds the paged URL that lists the fans of the user whose id is passed in, advancing with the
 * inherited page number.
 */
package com.zenbedor.ui.emojinet.base.urlrequest;

import com.zenbedor.base.log.UrlManagerUtils;

public class FansRequest extends Request{
	private String strPara;

	public FansRequest(String args) {
		strPara=args;
	}

	@Override
	public String getNextPageUrl() {
		return "http://api.example/fuciyuanphp/community/social.php?act="+	
				"getfanuser"+"&userid="+strPara+"&pagenum="+iCurPage+"&"+UrlManagerUtils.getUrlSuffix();
		
	}
}
