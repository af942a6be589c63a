/*
 * Keeps one shared record of liked emoticon ids, and of ids whose like the server accepted, as
 * comma-separated strings in the appconfig store. Both lists are read lazily on first use and
 * written back after changes. addEmoLiked stores an id and reports it through postServerLike,
 * which sends the request as a NET job and, on a success reply, adds the id to the log list so it
 * is not reported again.
 */
package com.zenbedor.ui.emo;

import com.zenbedor.base.bean.EmoItem;
import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.base.http.HttpSession;
import com.zenbedor.base.log.UrlManagerUtils;
import com.zenbedor.base.utils.KwThreadPool;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.umengkit.UmengEventTracker;

import java.util.ArrayList;

public class EmoLikeMgr
{
	static final int MAXLIKENUM = 2000;
	
	private static EmoLikeMgr instance = new EmoLikeMgr();
	
	private ArrayList<Integer> loglikeidarr = new ArrayList<Integer>();
	private ArrayList<Integer> likeidarr = new ArrayList<Integer>();
	
	private boolean bloadedlogfile = false;
	
	public static EmoLikeMgr getInst()
	{
		return instance;
	}
	
	private void loadLogFile()
	{
		if(bloadedlogfile)
			return;
		
		bloadedlogfile = true;
		loglikeidarr = getIDFromStr(ConfMgr.getStringValue("appconfig", "loglikeemoids", ""));
		likeidarr = getIDFromStr(ConfMgr.getStringValue("appconfig", "likeemoids", ""));
	}
	private void saveLogFile()
	{
        ConfMgr.setStringValue("appconfig", "loglikeemoids", getStrFromID(loglikeidarr), false);
        ConfMgr.setStringValue("appconfig", "likeemoids", getStrFromID(likeidarr), false);
	}
    private String getStrFromID(ArrayList<Integer> idarr)
    {
    	StringBuilder b = new StringBuilder();
    	for (Integer integer : idarr)
		{
    		// A comma goes before every element except the first, so [3, 7, 9] becomes "3,7,9".
    		if(b.toString().isEmpty())
    			b.append(integer);
    		else
    		{
    			b.append(",");
    			b.append(integer);
    		}
		}
    	return b.toString();
    }
    private ArrayList<Integer> getIDFromStr(String strids)
    {
    	ArrayList<Integer> array = new ArrayList<Integer>();
    	
    	// Each comma-separated piece is parsed on its own; for example "3,x,9" yields [3, 9], and
    	// an empty string yields an empty list.
    	String[] ids = strids.split(",");

    	for (String string : ids)
		{
			try {
				
				int id = Integer.parseInt(string);
				
				array.add(id);
			} catch (Exception e)
			{
				// skip entries that are not numbers
			}
		}
    	
    	return array;
    }
    
   public boolean isEmoLiked(EmoItem info)
   {
	   loadLogFile();
   	int res = likeidarr.indexOf(info.id);
   	if(res>=0)
   	{
   		return true;
   	}
   	return false;
   }
   public void addEmoLiked(EmoItem info)
   {
   	if(isEmoLiked(info))
   		return;
   	
   	// Caps the list just above MAXLIKENUM/4 = 500: at 501 entries the oldest id is dropped before
   	// the new one is added, so the size stays at 501.
   	if(likeidarr.size()>MAXLIKENUM/4)
   		likeidarr.remove(0);
   	likeidarr.add(info.id);
   	
	getInst().postServerLike(info, true);
   	
   	saveLogFile();
   }
   public void removeEmoLiked(EmoItem info)
   {
   	if(isEmoLiked(info))
   	{
   		// The Integer cast selects remove(Object), so the id itself is removed rather than the
   		// element at that index.
   		likeidarr.remove((Integer)info.id);
   		
   		saveLogFile();
   	}
   }

	public boolean isLogLiked(EmoItem info)
	{
	   	// Does not load the stored lists itself; postServerLike loads them before calling it.
	   	int res = loglikeidarr.indexOf(info.id);
	   	if(res!=-1)
	   		return true;

	   	return false;
	}
	
	public void addEmoLikedLog(EmoItem info)
	{
	   	// Holds at most 71 ids: once the list is past 70, the oldest is dropped before adding.
	   	if(loglikeidarr.size()>70)
	   		loglikeidarr.remove(0);
	   	loglikeidarr.add(info.id);
	}
	
	public void postServerLike(final EmoItem info, final boolean blike)
	{
		loadLogFile();
		// Ids already accepted by the server are not sent again.
		if(isLogLiked(info))
			return;
		
        MessageManager.Runner mRun = new MessageManager.Runner()
        {
        	String ret;
            @Override
            public void call()
            {
        		StringBuilder builder = new StringBuilder();
        		
        		builder.append("http://emo.example/server.php?act=");
        		if(blike)
        			builder.append("likeemo&rid=");
        		builder.append(info.id).append("&");
        		builder.append(UrlManagerUtils.getUrlSuffix());
        		
				// The reply is kept in the runner's field so the follow-up runner passed to
				// syncRun can read it.
				ret = HttpSession.getString(builder.toString());
				
            	MessageManager.getInstance().syncRun(new MessageManager.Runner()
            	{
					@Override
					public void call()
					{
						if("success".equals(ret))
						{
							if(blike)
							{
								UmengEventTracker.trackLikeEmo(info);
								addEmoLikedLog(info);
							}
							saveLogFile();
						}
					}
            	});
            }
        };
        
        KwThreadPool.runThread(KwThreadPool.JobType.NET, mRun);
	}

}
