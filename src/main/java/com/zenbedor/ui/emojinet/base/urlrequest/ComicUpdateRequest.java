/*
 * Builds the URL that lists comics updated on one day. The day string is passed through unchanged,
 * along with the base Request's current page number and the shared suffix.
 */
package com.zenbedor.ui.emojinet.base.urlrequest;

import com.zenbedor.base.log.UrlManagerUtils;

public class ComicUpdateRequest extends Request {

	private String strPara;

	public ComicUpdateRequest(String strPara) {
		this.strPara = strPara;
	}

	/**
	 * Comics updated on the day given in strPara.
	 */
	@Override
	public String getNextPageUrl() {
		return "http://api.example/fuciyuanphp/getlist.php?act=getcomicupdate&day=" + strPara
				+ "&pagenum=" + iCurPage + "&" + UrlManagerUtils.getUrlSuffix();
	}
}
