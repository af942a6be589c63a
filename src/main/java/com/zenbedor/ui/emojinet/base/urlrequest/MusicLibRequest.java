/*
 * Builds paged music-list URLs by routing on strPara: empty selects the general list, recent and
 * hot select their own lists, a tag_ prefix selects a tag list, and anything else selects a user's
 * music.
 */
package com.zenbedor.ui.emojinet.base.urlrequest;

import android.text.TextUtils;

import com.zenbedor.base.log.UrlManagerUtils;

public class MusicLibRequest extends Request{

	private String strPara;
	public MusicLibRequest(String str){
		this.strPara = str;
	}
	@Override
	public String getNextPageUrl() {
     // The empty check has to come first: TextUtils.isEmpty accepts null, but the equals and
     // startsWith calls below would throw on it.
     if(TextUtils.isEmpty(strPara))
		return "http://api.example/fuciyuanphp/getlist.php?act="+
				"getmusiclist"+"&pagenum="+iCurPage+"&"+UrlManagerUtils.getUrlSuffix();
     else if(strPara.equals("recent")) // 最近
    	 return "http://api.example/fuciyuanphp/getmusiclist.php?act=getmusicrecentlistv&pagenum="+iCurPage+"&"+UrlManagerUtils.getUrlSuffix();
     else if(strPara.equals("hot")) // 热门
    	return  "http://api.example/fuciyuanphp/getmusiclist.php?act=getmusichotlist&pagenum="+iCurPage+"&"+UrlManagerUtils.getUrlSuffix();
     else if(strPara.startsWith("tag_"))
     {
    	 // Cutting off the four-character prefix turns tag_rock into the tag rock.
    	 String tagname = strPara.substring(4);
    	 return "http://api.example/fuciyuanphp/getmusiclist.php?act=getmusictaglist&tag="+tagname+"&pagenum="+iCurPage+"&"+UrlManagerUtils.getUrlSuffix();
     }
     
		
     else
		return "http://api.example/fuciyuanphp/getlist.php?act="+"getusermusic"+"&pagenum="+iCurPage+"&userid="+strPara+"&"+UrlManagerUtils.getUrlSuffix();
	
	}

}
