/*
 * Keeps the ids of feeds the user has liked, stored as a comma-separated file, and sends like and
 * delete requests for feed items. The singleton loads the saved ids when it is built. postLike
 * adds an id after a successful response, and saveFeedLikeArr writes the list back only when
 * something has changed. Both network calls run as NET thread-pool jobs and pass the response to
 * MessageManager.syncRun, where toasts, counters and delegates are handled.
 */
package com.zenbedor.ui.social;

import android.text.TextUtils;

import com.zenbedor.base.bean.TestItem2;
import com.zenbedor.base.http.HttpSession;
import com.zenbedor.base.log.UrlManagerUtils;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.EasyAES;
import com.zenbedor.base.utils.JsonUtils;
import com.zenbedor.base.utils.KwDirs;
import com.zenbedor.base.utils.KwFileUtils;
import com.zenbedor.base.utils.KwThreadPool;
import com.zenbedor.base.utils.StringUtils;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.umengkit.UmengEventTracker;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FeedLikeMgr {
	 private FeedLikeMgr()
	 {
	   loadFeedLikeArr();
	 }
	 public interface DeleteFeedDelegate
	 {
	     void DeleteSuccess(TestItem2 feeditem);
	 }
	 /**
	  * Created eagerly, so the like file is read the first time the class is used.
	  */
	 private static FeedLikeMgr instance=new FeedLikeMgr();
	 
	 public static FeedLikeMgr getInst()
	 {
		return instance;
	 }
	 
	 /**
	  * indexOf takes an Object, so the int autoboxes to Integer and the search matches by value,
	  * not by position.
	  */
	 public boolean isFeedLiked(int id)
	 {
		 if(feedarr.indexOf(id)==-1)
			 return false;
		 
		 return true;
	 }
	
	 //本地存储
	 private ArrayList<Integer> feedarr=new ArrayList<Integer>();
	 String FileName="feedlike.jpg";
	 /**
	  * Tokens that convert to 0 are skipped, so 0 never appears as a liked id after loading.
	  */
	 void loadFeedLikeArr()
	 {
	   String fullname=KwDirs.getDir(2)+FileName;
	   if(KwFileUtils.isExist(fullname))
	   {
		String  readsrc=KwFileUtils.fileRead(fullname);
	    String[] retarr=StringUtils.split(readsrc,',');
	    for(String strval:retarr)
	    {
	    	int i=StringUtils.String2Int(strval, 0);
	    	if(i!=0)
	    		feedarr.add(i);
	    }
	   }
	 }
	 
	 /**
	  * Counts unsaved additions; saveFeedLikeArr does nothing while it is 0.
	  */
	 int modifynum=0;
	 
	 public void saveFeedLikeArr()
	 {
		 if(modifynum==0)
			 return;
		 modifynum=0;
		 
		 String fullname=KwDirs.getDir(2)+FileName;
		 
		 // An empty list writes nothing, so an existing file keeps its old contents; ids 5 and 9
		 // are written as ",5,9".
		 if(feedarr.size()>0)
		 {
		   StringBuilder strbuider=new StringBuilder();
		   for(Integer i:feedarr)
		   {
			  strbuider.append(",");	   
			  strbuider.append(i);
		   }
		   
		   KwFileUtils.writeFile(fullname, strbuider.toString().getBytes());
	    }
	   
	 }
	 
	 public void addFeedLiked(Integer likefeedid)
	 {
		 int val=feedarr.size();
		 // The oldest entry goes only when more than 100 are held, so the list peaks at 101: at
		 // size 101, one is removed and one is added.
		 if(val>100) //超过100个了,删除前面的
			 feedarr.remove(0);
		 feedarr.add(likefeedid);
		 modifynum++;
	 }
	 
	 public  interface LikeRefreshDelegate 
	 {
		  void refresh();
	 }
	
	 /**
	  * Only the owner can delete: if the item's uid differs from the logged-in user id, the call
	  * returns with no request and no toast.
	  */
	 public void deleteFeed(final TestItem2 info,DeleteFeedDelegate delegate)
	 {
		  int usrid=ModMgr.getUserMgr().getUserID();
		  if(info.uid!=usrid)   return;
		  
		  MessageManager.Runner runner = new MessageManager.Runner() {
				@Override
				public void call() {
					
					StringBuilder strBuider = new StringBuilder();
					strBuider.append("http://server.example/php/server.php?act=");
					 strBuider.append("delfeed");
					 strBuider.append("&data=");
					 Map<String, String>  paramorgin=new HashMap<String, String>();
					 
					 paramorgin.put("uid", info.uid+"");
					 paramorgin.put("rid", info.id+"");
					 
					 String  jsonstr=JsonUtils.mapToJson(paramorgin);
					 String  param="";
					 try {
							// The uid and rid map becomes JSON, is encrypted with EasyAES and is
							// then URL-encoded; an UnsupportedEncodingException is only printed,
							// and the URL is built with whatever param holds at that point.
							param = EasyAES.encryptString(jsonstr);
							param=URLEncoder.encode(param, "utf-8");
					 } catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					 }
					 strBuider.append(param);
					 strBuider.append("&");
					 strBuider.append(UrlManagerUtils.getUrlSuffix());
					 
					 final String ret = HttpSession.getString(strBuider.toString());
					 
					  MessageManager.getInstance().syncRun(new MessageManager.Runner() {
						@Override
						public void call() {
							
							  // Success needs a JSON body whose success field is ok; an empty
							  // body, text that yields no map, or any other value ends in the
							  // retry-later toast.
							  if(!TextUtils.isEmpty(ret))
							  {
								  Map<String, String> map=JsonUtils.jsonToMap(ret);
								  if(map!=null)
								  {
									 String str= map.get("success");
									 if("ok".equals(str))
									 {
									     if(delegate!=null)
									     {
									    	 delegate.DeleteSuccess(info);
									     }
									     BaseToast.show("删除成功,刷新列表即可");
									     return;
									 }
								  }
							  }
							  
							 BaseToast.show("服务器忙等会再删");
						  }
					  
					  });
					  
				     }
				};
			 
				KwThreadPool.runThread(KwThreadPool.JobType.NET,runner);
	   }
	 
	  /**
	   * The like counts only when the body is exactly success; the item's prefer count is then
	   * bumped in place, the id is recorded in memory and the delegate refreshes. Nothing is
	   * written to disk until saveFeedLikeArr runs.
	   */
	  public void postLike(final TestItem2 info,LikeRefreshDelegate delegate)
	  {
		  MessageManager.Runner runner = new MessageManager.Runner() {
				@Override
				public void call() {
					
					final String ret = HttpSession.getString("http://server.example/php/server.php?act=likefeed&rid="+info.id+"&"+UrlManagerUtils.getUrlSuffix());

					 MessageManager.getInstance().syncRun(new MessageManager.Runner() {
						@Override
						public void call() {
						  if("success".equals(ret))
						  {
							   //点赞
							   UmengEventTracker.trackFeedPrefer(info);
							   info.prefer++;
							   FeedLikeMgr.getInst().addFeedLiked(info.id);
							  if(delegate!=null)	
							       delegate.refresh();
						  }
						  else {
							  BaseToast.show("等会再点赞哦");
						  }
						}
					  });
				   }
				};
				KwThreadPool.runThread(KwThreadPool.JobType.NET,runner);
		  
	  }
	 
	 
	 
}
