/*
 * Loads followed-user listings for one of two kinds, chosen by the type given at construction: 2
 * for feeds and 1 for content; any other value makes both entry points do nothing. Each request
 * runs as a NET thread-pool job and builds a paged URL. When CacheMgr still holds a fresh entry
 * for that URL, the request answers from the cache; otherwise it fetches the URL. The text goes
 * through MessageManager.syncRun, where a freshly fetched successful response is cached and the
 * raw string is passed to the GaoINet delegate.
 */
package com.zenbedor.ui.social;

import com.zenbedor.base.cache.CacheMgr;
import com.zenbedor.base.http.HttpSession;
import com.zenbedor.base.log.UrlManagerUtils;
import com.zenbedor.base.utils.JsonUtils;
import com.zenbedor.base.utils.KwThreadPool;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.ui.emojinet.GaoINet;

import java.util.Map;

//获得关注
public class FollowRequest {
 //1为视频  2为feed
	int feedtype;
	
	/**
	 * Cache group names; inside a group each entry is keyed by the full request URL, so every page
	 * and user gets its own entry.
	 */
	public static final String FOLLOW_CACHE="FOLLOW_CACHE";
	public static final String FOLLOW_CONTENT_CACHE="FOLLOW_CONTENT_CACHE";
	GaoINet.Delegate delegate;
	
	public FollowRequest(GaoINet.Delegate delegate ,int type) {
		super();
		this.delegate = delegate;
		this.feedtype=type;
	}
    
	/**
	 * Paging bounds set by the caller: refresh sends fidbegin as fb, load-more sends fidend as fe,
	 * and a value of 0 leaves that parameter out.
	 */
	int fidbegin, fidend;
    
	public void setBegin(int begin) {
		this.fidbegin = begin;
	}

	public void setEnd(int end) {
		this.fidend = end;
	}
	public void refreshFeed()
	{
		if(feedtype==2)
	     requesFollowFeed(true);
       else if(feedtype==1)
    	 requesFollowContent(true);
  }
  public void loadmorefeed()
  {
	  if(feedtype==2)
		   requesFollowFeed(false);
       else if(feedtype==1)
         requesFollowContent(false);
  }

  protected void requesFollowFeed(final boolean brefresh) {
	   // A user who is not logged in gets no request and no delegate callback.
	   if(!ModMgr.getUserMgr().isLogin())
		   return;
	   // The user id is read on the calling thread and captured for the worker.
	   final int  userid= ModMgr.getUserMgr().getUserID();
	  MessageManager.Runner runner = new MessageManager.Runner() {
      @Override
      public void call() {
			final StringBuilder builder=new StringBuilder();
		    builder.append("http://server.example/php/community/social.php?act=");
		    builder.append("getfollowlife&userid=");
		    builder.append(userid);
		   if(brefresh)
           {
		    if (fidbegin!= 0) {
				builder.append("&fb=");
				builder.append(fidbegin);
		    }
           }else{
        	    if (fidend != 0) {
    				builder.append("&fe=");
    				builder.append(fidend);
    		  }
               } 
			builder.append("&");
			builder.append(UrlManagerUtils.getUrlSuffix());
			
			// The whole URL, suffix included, is the cache key, so a different fb or fe value
			// misses the cache.
			final String key = builder.toString();
			final String checkkey = FOLLOW_CACHE;
			 final boolean bneedcache;
			   String  ret;
			  // A fresh cache entry means no network call and bneedcache false, so cached text is
			  // never written back.
			  if(CacheMgr.getInstance().isOutOfTime(checkkey, key))
			  {
				  ret= HttpSession.getString(builder.toString());
			      bneedcache=true;
			   }else{
				 ret = CacheMgr.getInstance().read(checkkey, key);
				 bneedcache=false;
			   }
			 
			 final String tmpret=ret;
				
	             MessageManager.getInstance().syncRun(new MessageManager.Runner() {
				 @Override
				 public void call() {
				      Map<String, String> map=JsonUtils.jsonToMap(tmpret);
					  // If the text yields no map, the delegate is not called at all.
					  if(map==null)
						return;
					   String s1=map.get("result");
					   String s2=map.get("success");
					   // Only a freshly fetched response with success ok and a result field is
					   // cached; failed or partial responses still reach the delegate.
					   if(s2!=null&&s2.equals("ok")&&s1!=null&&bneedcache)
					   {
						  CacheMgr.getInstance().cache(checkkey, 60, 10,key ,tmpret);
					   }
				   
			   if(delegate!=null)
					 delegate.onGaoNetResponseComplete(tmpret);
				}
			});
		  }
		};
		 
		  KwThreadPool.runThread(KwThreadPool.JobType.NET,runner);

	 }

	
	
	/**
	 * Same flow as requesFollowFeed, with a different act value and the FOLLOW_CONTENT_CACHE
	 * group, so any change to paging or caching has to be made in both.
	 */
	protected void requesFollowContent(final boolean brefresh) {
		   if(!ModMgr.getUserMgr().isLogin())
			   return;	
			   final int  userid= ModMgr.getUserMgr().getUserID();
		 		
		 MessageManager.Runner runner = new MessageManager.Runner() {
			 @Override
			 public void call() {
		    				final StringBuilder builder=new StringBuilder();
		    			    builder.append("http://server.example/php/community/social.php?act=");
		    			    builder.append("getfollowcontentv&userid=");
		    			    builder.append(userid);
		    			   if(brefresh)
		                   {
		    			    if (fidbegin!= 0) {
		    					builder.append("&fb=");
		    					builder.append(fidbegin);
		    			    }
		                   }else{
		                	    if (fidend != 0) {
		            				builder.append("&fe=");
		            				builder.append(fidend);
		            		  }
		                       } 
		    				builder.append("&");
		    				builder.append(UrlManagerUtils.getUrlSuffix());
		    				
		    				final String key = builder.toString();
		    				final String checkkey = FOLLOW_CONTENT_CACHE;
		    				 final boolean bneedcache;
		    				   String  ret;
		    				  if(CacheMgr.getInstance().isOutOfTime(checkkey, key))
		    				  {
		    					  ret= HttpSession.getString(builder.toString());
		    				      bneedcache=true;
		    				   }else{
		    					 ret = CacheMgr.getInstance().read(checkkey, key);
		    					 bneedcache=false;
		    				   }
		    				 
		    				 final String tmpret=ret;
		    				
		    		             MessageManager.getInstance().syncRun(new MessageManager.Runner() {
		    					 @Override
		    					 public void call() {
		    					      Map<String, String> map=JsonUtils.jsonToMap(tmpret);
		    						  if(map==null)
		    							return;
		    						   String s1=map.get("result");
		    						   String s2=map.get("success");
		    						   if(s2!=null&&s2.equals("ok")&&s1!=null&&bneedcache)
		    						   {
		    							  CacheMgr.getInstance().cache(checkkey, 60, 10,key ,tmpret);
		    						   }
		    					   
		    				   if(delegate!=null)
		    						 delegate.onGaoNetResponseComplete(tmpret);
		    					}
		    				});
		    			  }
		    			};
		    			 
		    			  KwThreadPool.runThread(KwThreadPool.JobType.NET,runner);

		 }

	
}
