/*
 * Builds the paged URL of reminder messages for the given user id, with the page taken from
 * iCurPage.
 */
package com.zenbedor.ui.emojinet.base.urlrequest;

import com.zenbedor.base.log.UrlManagerUtils;

public class MessageRequest extends Request{
	String strPara;

	public MessageRequest(String args) {
		strPara=args;
	}

	@Override
	public String getNextPageUrl() {
		return "http://api.example/fuciyuanphp/community/social.php?act="+	
				"getremindmsg"+"&userid="+strPara+"&pagenum="+iCurPage+"&"+UrlManagerUtils.getUrlSuffix();
	}
}
