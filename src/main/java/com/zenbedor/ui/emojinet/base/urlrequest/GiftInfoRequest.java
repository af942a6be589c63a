/*
 * Builds the paged URL of the gift list for the user id passed in, using the inherited page
 * number.
 */
package com.zenbedor.ui.emojinet.base.urlrequest;

import com.zenbedor.base.log.UrlManagerUtils;

public class GiftInfoRequest extends Request{
	String strPara;

	public GiftInfoRequest(String args) {
		strPara=args;
	}

	@Override
	public String getNextPageUrl() {
		return "http://api.example/fuciyuanphp/community/giftserver.php?act="+
				"getgiftlist"+"&userid="+strPara+"&pagenum="+iCurPage+"&"+UrlManagerUtils.getUrlSuffix();
	}
}
