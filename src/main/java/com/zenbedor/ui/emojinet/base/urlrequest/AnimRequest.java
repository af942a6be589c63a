/*
 * Builds paged animation-list URLs from one parameter: a type_ prefix selects a list by type, an
 * empty or null value selects the general list, and any other value is sent as a user id.
 */
package com.zenbedor.ui.emojinet.base.urlrequest;

import android.text.TextUtils;

import com.zenbedor.base.log.UrlManagerUtils;

public class AnimRequest extends Request {
	private String strPara;

	public AnimRequest(String args) {
		strPara=args;
	}

	@Override
	public String getNextPageUrl() {
		if(!TextUtils.isEmpty(strPara)&& strPara.startsWith("type_"))
		{
			// Cuts off the five-character prefix, so type_3 yields type 3.
			String animtype =strPara.substring(5);
			return "http://api.example/fuciyuanphp/getlist.php?act="+ 
					"getkontypeanimlist"+"&type="+animtype+"&pagenum="+iCurPage+"&"+UrlManagerUtils.getUrlSuffix();
		}
		else if(TextUtils.isEmpty(strPara))
		{
			return "http://api.example/fuciyuanphp/getlist.php?act="+
					"getkonanimlist"+"&pagenum="+iCurPage+"&"+UrlManagerUtils.getUrlSuffix();
		}
		else
		{
			return "http://api.example/fuciyuanphp/getlist.php?act="+
					"getuseranim1"+"&pagenum="+iCurPage+"&userid="+strPara+"&"+UrlManagerUtils.getUrlSuffix();
		}

	}
}
