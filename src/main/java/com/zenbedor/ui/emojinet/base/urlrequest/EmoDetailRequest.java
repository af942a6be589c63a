/*
 * Builds the URL for one emoji's details, looked up by its rid. No page number is included, so
 * every call returns the same URL.
 */
package com.zenbedor.ui.emojinet.base.urlrequest;

import com.zenbedor.base.log.UrlManagerUtils;

public class EmoDetailRequest extends Request {
	private String strPara;
	public EmoDetailRequest(String args) {
		this.strPara = args;
	}

	@Override
	public String getNextPageUrl() {
		StringBuilder builder = new StringBuilder();
		
		builder.append("http://api.example/fuciyuanphp/getmusiclist.php?act=getemodetail&rid=");
		builder.append(strPara);
		builder.append("&")
		       .append(UrlManagerUtils.getUrlSuffix());
		return builder.toString();
	}

}
