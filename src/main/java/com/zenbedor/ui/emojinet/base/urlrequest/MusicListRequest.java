/*
 * Builds paged URLs for the music list library: empty or null gives the whole library, a tag_
 * prefix gives the library filtered by type, and any other value gives one user's library.
 */
package com.zenbedor.ui.emojinet.base.urlrequest;

import android.text.TextUtils;

import com.zenbedor.base.log.UrlManagerUtils;

public class MusicListRequest extends Request{
     
	private String strPara;

	public MusicListRequest(String args) {
		strPara=args;
	}

	@Override
	public String getNextPageUrl() {
    	 // This check runs first, so a null value never reaches startsWith.
    	 if(TextUtils.isEmpty(strPara))
    		 return "http://api.example/fuciyuanphp/getmusiclist.php?act=getmusiclistlib&pagenum="+iCurPage+"&"+UrlManagerUtils.getUrlSuffix();
    	 else if(strPara.startsWith("tag_"))
    	 {
    		 // The four-character prefix is cut off, so tag_5 sends type 5.
    		 String tagname = strPara.substring(4);
    		 return "http://api.example/fuciyuanphp/getmusiclist.php?act=getmusiclistlibtype&type="+tagname+"&pagenum="+iCurPage+"&"+UrlManagerUtils.getUrlSuffix();
    	 }
    	 
		return "http://api.example/fuciyuanphp/getmusiclist.php?act="+
					"getusermusiclistlib"+"&pagenum="+iCurPage+"&userid="+strPara+"&"+UrlManagerUtils.getUrlSuffix();
		}

}
