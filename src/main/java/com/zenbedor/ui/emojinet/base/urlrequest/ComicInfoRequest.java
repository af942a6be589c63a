/*
 * Builds the URL for one comic's details. It uses the id given at construction, the page number
 * iCurPage kept by the base Request, and the shared URL suffix.
 */
package com.zenbedor.ui.emojinet.base.urlrequest;

import com.zenbedor.base.log.UrlManagerUtils;

public class ComicInfoRequest extends Request {

	private String strPara;

	public ComicInfoRequest(String strPara) {
		this.strPara = strPara;
	}

	/**
	 * The details and parts of the comic whose id is strPara.
	 */
	@Override
	public String getNextPageUrl() {
		return "http://api.example/fuciyuanphp/getlist.php?act=getcomicinfo&rid=" + strPara
				+ "&pagenum=" + iCurPage + "&" + UrlManagerUtils.getUrlSuffix();
	}
}
