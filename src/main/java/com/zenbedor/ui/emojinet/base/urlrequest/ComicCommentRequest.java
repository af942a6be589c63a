/*
 * Builds the URL for one page of a comic's comments. It uses the comic id given at construction,
 * the current page number iCurPage kept by Request, and the shared UrlManagerUtils suffix.
 */
package com.zenbedor.ui.emojinet.base.urlrequest;

import com.zenbedor.base.log.UrlManagerUtils;

public class ComicCommentRequest extends Request {

	private String strPara;

	public ComicCommentRequest(String strPara) {
		this.strPara = strPara;
	}

	/**
	 * 30 comments per page of the comic whose id is strPara.
	 */
	@Override
	public String getNextPageUrl() {
		return "http://api.example/fuciyuanphp/getlist.php?act=getcomiccomments&pagesize=30"
				+ "&pagenum=" + iCurPage + "&comicid=" + strPara + "&" + UrlManagerUtils.getUrlSuffix();
	}
}
