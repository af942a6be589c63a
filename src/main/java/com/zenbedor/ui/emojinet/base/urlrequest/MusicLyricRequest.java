/*
 * Builds the URL for one song's lyrics, looked up by musicid. No page number is included, so every
 * call returns the same URL.
 */
package com.zenbedor.ui.emojinet.base.urlrequest;

import com.zenbedor.base.log.UrlManagerUtils;

public class MusicLyricRequest extends Request {

	private String strPara;
	public MusicLyricRequest(String args) {
		strPara=args;
	}

	@Override
	public String getNextPageUrl() {
		return "http://api.example/fuciyuanphp/getmusiclist.php?act=getmusiclyric&musicid="+strPara+"&"+UrlManagerUtils.getUrlSuffix();
	}

}
