/*
 * Cycles a video's hot comments through an overlay view, one at a time. setAnim resets the state
 * and requests comment pages. The response delegate appends each page and starts the cycle, or
 * restarts it if it stalled. The owner calls updateTime as a tick; after needtimes ticks the view
 * fades out, and the fade-out's end listener shows the next comment. showNextComment prefetches
 * the next page near the end of the loaded list and wraps to the start once no pages remain. The
 * like button posts one like per comment and updates the shown count locally.
 */
package com.zenbedor.ui.video;

import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbedor.base.bean.CommentInfo;
import com.zenbedor.base.bean.VideoItem;
import com.zenbedor.base.utils.StringUtils;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.konking.R;
import com.zenbedor.ui.common.CommentLikeMgr;
import com.zenbedor.ui.emojinet.GaoINet;
import com.zenbedor.ui.emojinet.RequestDispatcher;
import com.zenbedor.ui.emojinet.RequestUtils;
import com.zenbedor.ui.emojinet.RequestorFactory;
import com.zenbedor.ui.emojinet.base.CommentResponse;
import com.zenbedor.ui.waterfall.ImageWorker;

import java.util.Vector;

//热点评论的控制类
public class HotCommentController {
 public View				rootview;
 TextView	username;
 TextView contentview;
 TextView	likenum;
 ImageView  liketip;
 /**
  * Comments in load order; showindex is the next one to display.
  */
 Vector<CommentInfo> vecComment=new Vector<CommentInfo>();
 int showindex;

 View		commentlikebtn;
 VideoItem		animitem; 
 
 View.OnClickListener onclick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// A like is ignored when no video is set, the comment is the user's own, or it is
			// already liked. Otherwise the like is posted and the count is raised locally without
			// waiting for the server.
			if (v.getId() == R.id.commentlikebtn)//喜欢
			{
				if (animitem == null) return;
				CommentInfo info=(CommentInfo)v.getTag();
				if (ModMgr.getUserMgr().getUserID() == StringUtils.String2Int(info.uid, 0))
				{	
					return;
				}
				if (CommentLikeMgr.getInst().isAnimCommentLiked(info.rid))
				{
					
				} else {
					CommentLikeMgr.getInst().postAnimCommentLike(info, animitem.id);
					info.favnum++;
					liketip.setImageResource(R.drawable.like_select1);
					likenum.setTextColor(0xffb70000);
					likenum.setText(""+info.favnum);
				}
				return;
			}
			v.getId();
		}
	};
  ImageWorker m_imgWorker;
  boolean bshowcomment;
 public  HotCommentController(View view,ImageWorker imgworker)
	{		
		rootview=view;
		m_imgWorker=imgworker;
		contentview=(TextView)rootview.findViewById(R.id.contentview);
		likenum = (TextView) rootview.findViewById(R.id.commentlikenum);
		liketip=(ImageView)rootview.findViewById(R.id.commentliketip);	
		commentlikebtn=rootview.findViewById(R.id.commentlikebtn);	
		commentlikebtn.setOnClickListener(onclick);
	}
 
 public void	stop()
 {
	 // bstop blocks responses and showNextComment, and a negative tick count makes updateTime do
	 // nothing.
	 bstop=true;
	 nshowtimes=-1;
	 if(rootview!=null) rootview.setVisibility(View.INVISIBLE);
 }
 
 public void	clear()
 {
	 vecComment.clear();
 }
 
/**
 * nshowtimes counts ticks since the current comment appeared, and needtimes is how many ticks it
 * stays.
 */
int	nshowtimes;
boolean bstop;
int		needtimes=3;
public void		updateTime()
{
	if(nshowtimes<0) return;
	// With needtimes 3, the calls after a show raise the count to 1, 2 and 3, and the fourth call
	// hides the comment, then counts 1 for the next one.
	if(nshowtimes>=needtimes)
	{
		if(bstop) return;
		hideComment();
		nshowtimes=0;
	}
	nshowtimes++;
}

public void	setAnim(VideoItem  info)
{	   
	   bstop=false;
	   showindex=0;
	   bhasemore=false;
	   vecComment.clear();
	   this.animitem = info;
	   rootview.setClickable(true);
	   rootview.setVisibility(View.INVISIBLE);
	   // Items with a feed ad or fewer than 8 comments make no request, so the view stays hidden.
	   if(this.animitem.feedad!=null) return ;
	   if(this.animitem.commentnum<8) return;
	   // The delegate is bound to this item, so replies for a previously set video are dropped.
	   m_commentdispatcher = RequestorFactory.createRequest(RequestorFactory.RequestType.ANIM_COMMENT,"hot_"+this.animitem.id,commentDelFor(this.animitem));
	   m_commentdispatcher.refresh(true);
}
 
 boolean bhasemore;
 private RequestDispatcher m_commentdispatcher;
 GaoINet.Delegate commentdel = new GaoINet.Delegate(){
		public void onGaoNetResponseComplete(String rlt) {
			if(bstop) return;
			if (m_commentdispatcher == null|| TextUtils.isEmpty(rlt)) {
				return;
			}
			CommentResponse response = RequestUtils.parseCommentJson(rlt);
			if (response.commentList.isEmpty()) {
				return;
			}
			// This is computed before appending: the cycle ran past the end and showNextComment
			// returned without showing anything.
			boolean stalled=showindex>=vecComment.size()&&rootview.getVisibility()!=View.VISIBLE;
			vecComment.addAll(response.commentList);
			m_commentdispatcher.setTotalPage(response.iTotalPage);
			bhasemore=m_commentdispatcher.hasMorePage();
			// The first page starts the cycle. Later pages extend vecComment, and restart the
			// cycle if it stopped at the end of the list.
			if (m_commentdispatcher.curIsFirstPage()) {
				showNextComment();
				nshowtimes=0;
			} else if (stalled) {
				showNextComment();
				nshowtimes=0;
			}
		}
	};

	private GaoINet.Delegate commentDelFor(final VideoItem item) {
		return new GaoINet.Delegate(){
			public void onGaoNetResponseComplete(String rlt) {
				if (item != animitem) return;
				commentdel.onGaoNetResponseComplete(rlt);
			}
		};
	}
	
	Animation.AnimationListener hideaniml=new Animation.AnimationListener() {
		 
		@Override
		public void onAnimationStart(Animation animation) {
			
		}
		
		@Override
		public void onAnimationRepeat(Animation animation) {
			
		}
		
		@Override
		public void onAnimationEnd(Animation animation) {
		  // The end of each fade-out drives the next comment, which keeps the cycle going.
		  showNextComment();			
		}
	};
 
void	showNextComment()
{
	if(bstop) return;
	if(vecComment.size()>0)
	{
		// Requests the next page when three from the end (or at 0 for short lists); with 20
		// loaded, this happens at index 17.
		if(showindex==Math.max(0,vecComment.size()-3)&&bhasemore)
		{
			m_commentdispatcher.requestNextPage();
		}
		// At the end, it waits if more pages are coming. Lists of 5 or fewer stop here, and longer
		// ones wrap to the first comment.
		if(showindex>=vecComment.size())
		{
			if(bhasemore) return;
			if(vecComment.size()<=5) return;
			showindex=0;
		}
		
	CommentInfo info=vecComment.get(showindex);
	String content=info.content;		
	contentview.setText(""+content);		
	likenum.setText(""+info.favnum);
	if(CommentLikeMgr.getInst().isAnimCommentLiked(info.rid))
	{
		//已收藏
		liketip.setImageResource(R.drawable.like_select1);
		likenum.setTextColor(0xffb70000);
	}
	else {
		//未收藏
		liketip.setImageResource(R.drawable.like1);	
		likenum.setTextColor(0xffeeeeee);
	}
	commentlikebtn.setTag(info);
	
	fadeIn(rootview,0.0f,1.0f,300);
	if(!TextUtils.isEmpty(info.content))
	{
		// Ticks by length: over 50 chars gives 6, over 40 gives 5, over 20 gives 4, under 6 gives
		// 1, otherwise 3. More than 10 likes adds 3, so 45 chars with 12 likes gives 8. Empty
		// content keeps the previous value.
		int len=info.content.length();
		needtimes=3;
		if(len>50)
			needtimes=6;
		else
		if(len>40)
			needtimes=5;
		else	
		if(len>20)
			needtimes=4;
		else	
		if(len<6)
			needtimes=1;
		if(info.favnum>10)
		{
			needtimes+=3;
		}
	}
	showindex++;
	}
}
public void fadeIn(View view,float from, float to, long delaytime){
	// Only animates from hidden, so repeated calls don't restart the fade.
	if(view.getVisibility()==View.VISIBLE) return;
	view.setVisibility(View.VISIBLE);
	AlphaAnimation animation = new AlphaAnimation(from, to); 
	animation.setDuration(delaytime);
	view.startAnimation(animation);
}

public void fadeOut(View view){
	// The view goes GONE immediately while the alpha animation plays, and the listener's end
	// callback shows the next comment.
	if(view.getVisibility()!=View.VISIBLE) return;
	view.setEnabled(false);
	AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f); 
	animation.setDuration(300);
	view.startAnimation(animation);
	animation.setAnimationListener(hideaniml);
	view.setVisibility(View.GONE);				
}
  
void		hideComment()
{
	fadeOut(rootview);			  			 			     
}
}
