/*
 * Builds the paged URL for the comments on one feed entry, sending the constructor argument as fid
 * along with the current page.
 */
package com.zenbedor.ui.emojinet.base.urlrequest;

import com.zenbedor.base.log.UrlManagerUtils;

public class FeedCommentRequest extends Request{
	String strPara;

	public FeedCommentRequest(String arg) {
		strPara=arg;
	}

	@Override
	public String getNextPageUrl() {
		return "http://api.example/fuciyuanphp/getlist.php?act="+
				"getfeedcomment"+"&fid="+strPara+"&pagenum="+iCurPage+"&"+UrlManagerUtils.getUrlSuffix();
	}
}
