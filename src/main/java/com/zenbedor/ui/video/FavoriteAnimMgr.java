/*
 * Keeps the local favorite-video list (the AnimList from ModMgr) in step with a favorites server.
 * Adding and deleting change the local list; when a user is logged in, the matching server call
 * runs on a KwThreadPool worker, and local changes that depend on a server reply are posted back
 * through MessageManager.syncRun. updateFavoriteAnim sends an MD5 of the local ids as a
 * fingerprint. When the server reports a different list, updateAnim uploads the union of local and
 * server-only ids. It then fetches details for the server-only ids in pages of 50 and appends them
 * locally. All server calls are HTTP GETs through HttpSession.getString with the ids in the query
 * string.
 */
package com.zenbedor.ui.video;

import android.text.TextUtils;

import com.zenbedor.base.bean.VideoItem;
import com.zenbedor.base.http.HttpSession;
import com.zenbedor.base.log.UrlManagerUtils;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.JsonUtils;
import com.zenbedor.base.utils.KwThreadPool;
import com.zenbedor.base.utils.KwThreadPool.JobType;
import com.zenbedor.base.utils.Md5Helper;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.messagemgr.MessageManager.Runner;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.mod.list.AnimList;
import com.zenbedor.ui.emojinet.RequestUtils;
import com.zenbedor.ui.emojinet.base.VideoResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class FavoriteAnimMgr {
	/**
	 * Created eagerly when the class loads, so getInstance needs no locking.
	 */
	private static FavoriteAnimMgr _inst=new FavoriteAnimMgr();
	
	public static FavoriteAnimMgr getInstance()
	{
		return _inst;
	}
	
	/**
	 * 添加一个动画
	 */
	public boolean addFavoriteAnim(final VideoItem info){
		
	  AnimList animList = ModMgr.getListMgr().getAnimList();
	  // Rejects the add once the list already holds more than 200 items, before touching the
	  // server.
	  if(animList != null && animList.size() > 200) {
		  BaseToast.show("最多只能留200个视频");
		  return false;
	  }
	  // The upload runs in the background and its reply is not read, so the local add below
	  // happens whatever the server answers.
	  if (ModMgr.getUserMgr().isLogin())
	  {
		  Runner runner = new Runner()
		  {
			 @Override
			 public void call() {		   
				 addServerFavoAnim(""+info.id);
			 }
		  };
		  KwThreadPool.runThread(JobType.IMMEDIATELY, runner);
		  BaseToast.show("");
	  }
	  else {
		  BaseToast.show("");
	  }

	  // The local list is updated right away, before any server reply, and the item is flagged as
	  // local first.
	  info.localvideo=true;
	  animList.add(info);
	  return true;
	}
	
	/**
	 * 删除一个本地收藏的动画
	 */
	public boolean deleteFavoriteAnim(final VideoItem info){
		// When logged in, the local removal waits for the server to answer "ok"; any other reply
		// leaves the list unchanged and shows a toast asking to retry online. The method still
		// returns true at once.
		if (ModMgr.getUserMgr().isLogin())
		{
			Runner runner = new Runner()
			{
				@Override
				public void call() {	
					String react=deleteServerFavoAnim(""+info.id);	
					if("ok".equals(react))
					{
						// The removal is posted through syncRun rather than done on the worker
						// thread that got the reply.
						MessageManager.getInstance().syncRun(new Runner()
						{
							@Override
							public void call() {
								final AnimList animList =ModMgr.getListMgr().getAnimList();
								int index =animList.indexOfEx(info);
								// indexOfEx returns -1 when the item is not in the list, so a
								// repeated delete does nothing.
								if (index != -1) {
									animList.remove(index);
								}		
							}
						});						
					}
					else {
						BaseToast.show("取消收藏失败，请联网取消，保证服务器同步数据");
					}
				}
			};
			KwThreadPool.runThread(JobType.IMMEDIATELY, runner);
		}
		else {	    
			AnimList animList =ModMgr.getListMgr().getAnimList();
			int index =animList.indexOfEx(info);
			if (index != -1) {
				animList.remove(index);
			}		
		}
	  return true;
	}
	
	/**
	 * 更新收藏的动画
	 */
	public  boolean		updateFavoriteAnim()
	{
		 // Joins the ids on the caller's thread, so the worker only sees the finished string; for
		 // ids 12, 7, 30 it builds "12|7|30".
		 AnimList animList =ModMgr.getListMgr().getAnimList();		 
		 final StringBuilder lsb=new StringBuilder();
		 Iterator<VideoItem> iter=animList.iterator();
		 while(iter.hasNext())
		 {
			VideoItem tmp=iter.next();
			if(lsb.toString().equals(""))
			{
				lsb.append(tmp.id);
			}
			else {
				lsb.append("|").append(tmp.id);
			}
		 }
		 Runner runner = new Runner()
		 {
			 @Override
			 public void call() {		   
				 // The MD5 of the joined ids is the fingerprint the server compares its own list
				 // against.
				 final String comicmd=Md5Helper.toMD5(lsb.toString());
				 String		httpurl = "http://favorites.example/api/getlist.php?act=getcomicfavoritelist&md="+comicmd+"&"+UrlManagerUtils.getUrlSuffix();
				 final String	ret = HttpSession.getString(httpurl);			
				 MessageManager.getInstance().syncRun(new Runner()
				 {
					 @Override
					 public void call() {		   
				         if (TextUtils.isEmpty( ret)) {	
				             return;
				         }
				         HashMap<String, String> maps = (HashMap<String, String>)JsonUtils.jsonToMap(ret);
				         if (maps != null && maps.get("success") != null) {	             
				        	 String tmpop=maps.get("success");
				        	 String resulttmp=maps.get("result");
				        	 if("ok".equals(tmpop)) { 
				        		// A result equal to the local fingerprint means both lists agree.
				        		// Any other result, including an empty one, goes to updateAnim,
				        		// which reads it as a JSON list of ids.
				        		if(!TextUtils.isEmpty(resulttmp) && resulttmp.equals(comicmd)) return;
				        		updateAnim(resulttmp);
				        	 }
				         }
					     }
				    });
			 }
		 };
		 KwThreadPool.runThread(JobType.IMMEDIATELY, runner);
		 return true;
	}
	
	private void  updateAnim(final String strs)
	{
		 ArrayList<String> ids = new ArrayList<String>();
      // An empty result leaves ids as an empty list, so only the local ids are pushed back.
      if (!TextUtils.isEmpty(strs)) {
          ids = JsonUtils.jsonToList(strs);
      }		 
	 final ArrayList<String> temp=new ArrayList<String>();
	 final AnimList animList =ModMgr.getListMgr().getAnimList();		 
	 //本地所有动画
	 ArrayList<String> localAnim=new ArrayList<String>();
	 Iterator<VideoItem> iter=animList.iterator();
	 while(iter.hasNext())
	 {
	   VideoItem tmp=iter.next();
	   localAnim.add(""+tmp.id);
	 }

		// This guards against jsonToList returning null.
		if (ids != null) {
			for (String id : ids) {
				// Ids are compared as strings, so temp holds the server ids missing locally; local
				// [1,2] and server ["2","5"] give temp ["5"].
				if (localAnim.indexOf(id) == -1) {
					temp.add(id);
				}
			}
		}
		final String alltemp=getIdsStr(localAnim);		
        MessageManager.Runner runner = new MessageManager.Runner()
        {
           @Override
           public void call() {		              		
     		// Re-uploads the local ids plus the server-only ids. This is skipped when the local
     		// list is empty.
     		if(!TextUtils.isEmpty(alltemp)) {
     			String updateStr=alltemp;
     			if(temp.size()>0) updateStr+="|"+getIdsStr(temp);
     			addServerFavoAnim(updateStr);		 
     		}	
           int alltemplen=temp.size();
           if(alltemplen==0) return;
           // pages is the ceiling of count/50; 120 ids give 2 full pages plus 1 for the 20 left,
           // fetched as [0,50), [50,100) and [100,120).
           int pages=alltemplen/50;
           int  left=alltemplen%50;
           pages=pages+(left==0?0:1);
           final ArrayList<VideoItem> newanims=new ArrayList<VideoItem>();
           for(int i=0;i<pages;i++)
           {
           int  start=Math.min(alltemplen,i*50);
           int  end=Math.min(alltemplen, (i+1)*50);           
           List<String> timetemp=temp.subList(start, end);
           String rets=getServerAnimInfo(getIdsStr(timetemp));
           // An empty reply for any page abandons the whole fetch, and items gathered from earlier
           // pages are not added.
           if(TextUtils.isEmpty(rets)) return;
           final VideoResponse response = RequestUtils.parseAnimJson(rets);
           if(response.videoList.size()!=0) {
         	  newanims.addAll(response.videoList);
           }
           }
           if(newanims.size()>0) {
           // All fetched items are appended together through syncRun.
           MessageManager.getInstance().syncRun(new Runner()
           {
           @Override
           public void call() {		 
        	 ModMgr.getListMgr().getAnimList().addall(newanims);
           }});
           }
           }
         };
         KwThreadPool.runThread(JobType.IMMEDIATELY, runner);
	}
	
	/**
	 * Joins the strings with "|" and no trailing separator; ["3","9"] gives "3|9" and an empty
	 * list gives "".
	 */
	String getIdsStr(List<String> localAnim)
	{
	 StringBuilder lsb =new  StringBuilder();		 
	 for (String tmp:localAnim) {
         if (lsb.toString().equals(""))
         {
             lsb.append(tmp);
         }
         else {
        	 lsb.append("|").append(tmp);
         }
	 }
	 return lsb.toString();
	}
	
	/**
	 * rids is either one id or a "|"-joined list. It is put into the URL as is, and the raw reply
	 * body is returned.
	 */
	private	String  addServerFavoAnim(String rids)
	{
		 String		httpurl = "http://favorites.example/api/getlist.php?act=addcomicfavorite&rids="+rids+"&"+UrlManagerUtils.getUrlSuffix();
		 return HttpSession.getString(httpurl);		
	}
	
	private	String  deleteServerFavoAnim(String rids)
	{
		 String		httpurl = "http://favorites.example/api/getlist.php?act=delcomicfavorite&rids="+rids+"&"+UrlManagerUtils.getUrlSuffix();
		 return HttpSession.getString(httpurl);		
	}
	
	/**
	 * Returns the JSON that updateAnim parses with RequestUtils.parseAnimJson for one page of up
	 * to 50 ids.
	 */
	private	String  getServerAnimInfo(String rids)
	{
		 String		httpurl = "http://favorites.example/api/getlist.php?act=getcomicinfofromids&rids="+rids+"&"+UrlManagerUtils.getUrlSuffix();
		 return HttpSession.getString(httpurl);		
	}
	
}
