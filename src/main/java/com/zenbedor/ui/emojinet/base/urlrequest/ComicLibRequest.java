/*
 * Builds a paged JSON URL from a list key and the page number; for example, key comicmain and page
 * 2 give comicmain_2.json.
 */
package com.zenbedor.ui.emojinet.base.urlrequest;

import android.text.TextUtils;

import com.zenbedor.base.log.UrlManagerUtils;

public class ComicLibRequest extends Request {
	private String  strPara;
	public ComicLibRequest(String str) {
		this.strPara = str;
	}


	@Override
	public String getNextPageUrl() {
	// The default overwrites the field, so later pages keep using comicmain.
	if(TextUtils.isEmpty(strPara))
	  strPara ="comicmain";		
	
      return "http://json.example/fuciyuan/v1/"+strPara+"_"+iCurPage+".json?"+UrlManagerUtils.getUrlSuffix();
	}
}
