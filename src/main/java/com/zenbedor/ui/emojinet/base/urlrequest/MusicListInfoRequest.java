/*
 * Builds the paged URL for one music list's details, sending the constructor argument as lid along
 * with the current page.
 */
package com.zenbedor.ui.emojinet.base.urlrequest;

import com.zenbedor.base.log.UrlManagerUtils;

public class MusicListInfoRequest extends Request{
  private String strPara;
	public MusicListInfoRequest(String str) {
		this.strPara= str;
	}
	
	@Override
	public String getNextPageUrl() {
       return "http://api.example/fuciyuanphp/getmusiclist.php?act="+"getmusiclistdetail"+"&pagenum="+iCurPage+"&lid="+strPara+"&"+UrlManagerUtils.getUrlSuffix();
	}
}
