/*
 * Builds the paged URL for the animation tag list; it takes no parameter, so only the inherited
 * page number changes between calls.
 */
package com.zenbedor.ui.emojinet.base.urlrequest;

import com.zenbedor.base.log.UrlManagerUtils;

public class AnimTagRequest extends Request {
	private String strPara;
	public AnimTagRequest(){
		
	}
	@Override
	public String getNextPageUrl() {
		return "http://api.example/fuciyuanphp//getlist.php?act="+
				"getanimtag"+"&pagenum="+iCurPage+"&"+UrlManagerUtils.getUrlSuffix();
	}
}
