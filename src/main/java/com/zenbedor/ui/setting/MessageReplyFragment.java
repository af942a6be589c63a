/*
 * Shows a reply screen for one comment on a music or animation item: the original comment is
 * quoted as "@user:content", and the send button posts the typed text as a reply through
 * CommentLikeMgr. setInfo must run before the view is created, because onCreateView reads
 * commentInfo and the click handler reads datainfo. Each post method adds the replied user's name
 * as a prefix when the comment has an rid. The screen closes only when the post succeeds.
 */
package com.zenbedor.ui.setting;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zenbedor.base.bean.CommentInfo;
import com.zenbedor.base.bean.FollowItem;
import com.zenbedor.base.bean.MusicItem;
import com.zenbedor.base.bean.PicItem;
import com.zenbedor.base.bean.VideoItem;
import com.zenbedor.base.uilib.BaseImageView;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.UIUtils;
import com.zenbedor.konking.R;
import com.zenbedor.ui.common.CommentLikeMgr;
import com.zenbedor.ui.common.ResultDelegate;
import com.zenbedor.ui.lib.BaseSwipeFragment;
import com.zenbedor.ui.waterfall.ImageWorker;
import com.umeng.analytics.MobclickAgent;

public class MessageReplyFragment extends BaseSwipeFragment {
	public final static String Tag = "MessageReplyFragment";
	View rootview;
	ImageWorker m_imgWorker;
	
	FollowItem datainfo;
	CommentInfo commentInfo;
	
	View.OnClickListener onclick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.returnbtn) {
				close();
			}
			else if  (v.getId() == R.id.tv_Right) {
				String content = ((EditText) rootview.findViewById(R.id.contentview)).getText().toString();	
				// Empty text stops here with a toast, so no request is sent for a blank reply.
				if(TextUtils.isEmpty(content)){
					BaseToast.show("请输入回复内容");
					return;
				}
				// datainfo.type picks the post method and the subclass cast inside it: 3 casts to
				// MusicItem and 2 to VideoItem. Any other type does nothing on send.
				if(datainfo.type == 3){
					postmusiccomment(content);
				}
				else if(datainfo.type == 2){
					postanimcomment(content);
				}
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent,
			Bundle savedInstanceState) {
		rootview = inflater.inflate(R.layout.messagereply_fragment, parent,
				false);
		((BaseImageView)rootview.findViewById(R.id.returnbtn)).setOnClickListener(onclick);
		((TextView)rootview.findViewById(R.id.headtitle)).setText("回复评论");
		rootview.findViewById(R.id.tv_Right).setOnClickListener(onclick);

		((TextView)rootview.findViewById(R.id.oldtext)).setText("@"+commentInfo.username +":" + commentInfo.content);

		// Page tracking starts here and ends in onDestroy, so the analytics page spans from view
		// creation to destruction.
		MobclickAgent.onPageStart(Tag);		
		return rootview;
	}
	
	/**
	 * Must be called before the fragment's view is created, since both fields are dereferenced
	 * there and in the click handler without null checks.
	 */
	void setInfo(FollowItem data,CommentInfo comment){
		datainfo = data;
		commentInfo = comment;
	}
	
	void postanimcomment(String content){
		VideoItem info =(VideoItem) datainfo;
		String replyName = "";
		// The mention prefix is added only when the comment has a reply id; e.g. username "abc"
		// and text "hi" are sent as "@abc hi".
		if(!TextUtils.isEmpty(commentInfo.rid)){
			replyName = commentInfo.username;
			content = "@" + replyName + " " +content;
		}
		
		CommentLikeMgr.getInst().postAnimComment(content,commentInfo.rid, info, null,new ResultDelegate() {
			
			@Override
			public void onResult(boolean bok) {
				// On failure nothing happens, so the typed text and keyboard stay and the user can
				// send again. On success the keyboard is hidden before close().
				if(bok){
					EditText commentbar = (EditText) rootview.findViewById(R.id.contentview);
					UIUtils.hideKeyboard(commentbar);
					close();
				}
			}
		});
	}
	void postpiccomment(String content){
		PicItem info =(PicItem) datainfo;
		
		String replyName = "";
		if(!TextUtils.isEmpty(commentInfo.rid)){
			replyName = commentInfo.username;
			content = "@" + replyName + " " +content;
		}
		
		CommentLikeMgr.getInst().postPicComment(content,commentInfo.rid, info, new ResultDelegate() {
			
			@Override
			public void onResult(boolean bok) {
				if(bok){
					EditText commentbar = (EditText) rootview.findViewById(R.id.contentview);
					UIUtils.hideKeyboard(commentbar);
					close();
				}
			}
		});
	}
	void postmusiccomment(String content){

		MusicItem musicitem =(MusicItem) datainfo;
		String replyName = "";
		if(!TextUtils.isEmpty(commentInfo.rid)){
			replyName = commentInfo.username;
			content = "@" + replyName + " " +content;
		}
		
		CommentLikeMgr.getInst().postMusicComment(content,commentInfo.rid, "", musicitem, new ResultDelegate() {
			@Override
			public void onResult(boolean bok) {
				if(bok){
					EditText commentbar = (EditText) rootview.findViewById(R.id.contentview);
					UIUtils.hideKeyboard(commentbar);
					close();
				}
			}
		});
		
	}
	
	@Override
	public void Resume() {
		super.Resume();
	}

	@Override
	public void Pause() {
		super.Pause();
	}

	@Override
	public void onDestroy() {
		MobclickAgent.onPageEnd(Tag);
		super.onDestroy();
	}

}
