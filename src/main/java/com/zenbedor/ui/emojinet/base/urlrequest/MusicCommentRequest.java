/*
 * Builds comment-list URLs for a piece of music: a hot_ prefix requests hot comments at ten per
 * page, and anything else requests the latest comments at thirty per page.
 */
package com.zenbedor.ui.emojinet.base.urlrequest;

import android.text.TextUtils;

import com.zenbedor.base.log.UrlManagerUtils;

public class MusicCommentRequest extends Request{
	String strPara;

	public MusicCommentRequest(String arg) {
		strPara=arg;
	}

	@Override
	public String getNextPageUrl() {
		if(!TextUtils.isEmpty(strPara)&& strPara.startsWith("hot_"))
		{
			// Cuts off the four-character prefix, so hot_12 yields musicid 12.
			String animid =strPara.substring(4);
			return "http://api.example/fuciyuanphp/getlist.php?act="+ // 热门
					"getmusichotcomments"+"&pagesize="+10+"&pagenum="+iCurPage+"&musicid="+animid+
					"&"+UrlManagerUtils.getUrlSuffix();
		}
		else
		{
			return "http://api.example/fuciyuanphp/getlist.php?act="+ // 最新
					"getmusiccomments"+"&pagesize="+30  +"&pagenum="+iCurPage+"&musicid="+strPara+
					"&"+UrlManagerUtils.getUrlSuffix();
		}
	}
}
