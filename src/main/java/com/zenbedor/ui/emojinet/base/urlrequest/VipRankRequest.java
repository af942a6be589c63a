/*
 * Builds the paged VIP ranking URL from the current page number and the shared UrlManagerUtils
 * suffix. The base constructor starts paging at page 1.
 */
package com.zenbedor.ui.emojinet.base.urlrequest;

import com.zenbedor.base.log.UrlManagerUtils;

public class VipRankRequest extends Request {
	
	String strPara;
	
	public VipRankRequest(String strPara) {
		super();
		this.strPara = strPara;
	}

	@Override
	 public String getNextPageUrl() {
		
		String url = "http://api.example" + "/fuciyuanphp/getlist.php?act=getviprank"
				+  "&pagenum=" + iCurPage
				+ "&" + UrlManagerUtils.getUrlSuffix();
		return url;
	}

}
