/*
 * Builds the URL for a page of pictures, either from the whole library or from one channel. Which
 * one depends on whether the string given at construction is empty.
 */
package com.zenbedor.ui.emojinet.base.urlrequest;

import android.text.TextUtils;

import com.zenbedor.base.log.UrlManagerUtils;

public class PicLibRequest extends Request {

	private String strPara;

	public PicLibRequest(String strPara) {
		this.strPara = strPara;
	}

	/**
	 * Empty lists all pictures; anything else is a picture channel id.
	 */
	@Override
	public String getNextPageUrl() {
		// TextUtils treats null as empty too, so a request built with null lists all pictures.
		if (TextUtils.isEmpty(strPara)) {
			return "http://api.example/fuciyuanphp/getlist.php?act=getpiclist&pagenum=" + iCurPage + "&"
					+ UrlManagerUtils.getUrlSuffix();
		}
		return "http://api.example/fuciyuanphp/getlist.php?act=getchannelpic&pagenum=" + iCurPage
				+ "&channelid=" + strPara + "&" + UrlManagerUtils.getUrlSuffix();
	}
}
