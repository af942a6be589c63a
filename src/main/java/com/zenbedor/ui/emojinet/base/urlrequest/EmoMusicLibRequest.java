/*
 * Builds the paged URL for the music tag list with a fixed tag, so only the inherited page number
 * changes between calls.
 */
package com.zenbedor.ui.emojinet.base.urlrequest;

import com.zenbedor.base.log.UrlManagerUtils;

public class EmoMusicLibRequest extends Request{
 private String strPara;
	public EmoMusicLibRequest(String strPara) {
		this.strPara = strPara;
	}

	@Override
	public String getNextPageUrl() {
       return "http://api.example/fuciyuanphp/getmusiclist.php?act="+
				"getmusictaglist&tag=pianduan"+"&pagenum="+iCurPage+"&"+UrlManagerUtils.getUrlSuffix();
		}
}
