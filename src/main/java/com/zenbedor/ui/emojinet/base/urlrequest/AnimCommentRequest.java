/*
 * Builds the paged URL for an animation's comments: a hot_ prefix on the parameter selects the hot
 * list, and anything else selects the latest list. The page number comes from the inherited
 * iCurPage.
 */
package com.zenbedor.ui.emojinet.base.urlrequest;

import android.text.TextUtils;

import com.zenbedor.base.log.UrlManagerUtils;

public class AnimCommentRequest extends Request {
	String strPara;

	public AnimCommentRequest(String arg) {
		strPara=arg;
	}

	@Override
	public String getNextPageUrl() {
		if(!TextUtils.isEmpty(strPara)&& strPara.startsWith("hot_"))
		{
			// Cuts off the four-character prefix, so hot_57 yields animid 57.
			String animid =strPara.substring(4);
			return "http://api.example/fuciyuanphp/getlist.php?act="+ // 热门
					"getanimhotcomments"+"&pagesize="+30+"&pagenum="+iCurPage+"&animid="+animid+"&"+UrlManagerUtils.getUrlSuffix();
		}
		else
		{
			return "http://api.example/fuciyuanphp/getlist.php?act="+ // 最新
					"getanimcomments"+"&pagesize="+30+"&pagenum="+iCurPage+"&animid="+strPara+"&"+UrlManagerUtils.getUrlSuffix();
		}
	}
}
