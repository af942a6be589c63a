/*
 * Builds paged emoji-library URLs: an empty or null parameter requests the general emoji list, and
 * any other value is sent as the userid for that user's music list library.
 */
package com.zenbedor.ui.emojinet.base.urlrequest;

import android.text.TextUtils;

import com.zenbedor.base.log.UrlManagerUtils;

public class EmoLibRequest extends Request{
 private String strPara;
	public EmoLibRequest(String args) {
		this.strPara=args;
	}

	@Override
	public String getNextPageUrl() {
		if(TextUtils.isEmpty(strPara))
       return "http://api.example/fuciyuanphp/getmusiclist.php?act="+
				"getemolist"+"&pagenum="+iCurPage+"&"+UrlManagerUtils.getUrlSuffix();
		else
		 return "http://api.example/fuciyuanphp/getmusiclist.php?act="+
					"getusermusiclistlib"+"&pagenum="+iCurPage+"&userid="+strPara+"&"+UrlManagerUtils.getUrlSuffix();
		}
}
