/*
 * Shows one music track with its comment list and a comment bar. newInstance stores the track,
 * which onCreateView needs for the cover, name, artist and comment request. Comments load page by
 * page through a RequestDispatcher whose responses arrive in commentdel, and dragging to the top
 * of the list asks for the next page. Replying sets replyID and replyName; postcomment turns them
 * into a mention, clears them after a successful post and then fetches the list again. Tapping the
 * track panel plays that track alone and opens the player.
 */
package com.zenbedor.ui.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenbedor.base.bean.CommentInfo;
import com.zenbedor.base.bean.MusicItem;
import com.zenbedor.base.uilib.BaseImageView;
import com.zenbedor.base.utils.UIUtils;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.konking.R;
import com.zenbedor.ui.common.CommentLikeMgr;
import com.zenbedor.ui.common.CommentListAdapter;
import com.zenbedor.ui.common.ResultDelegate;
import com.zenbedor.ui.emojinet.GaoINet;
import com.zenbedor.ui.emojinet.RequestDispatcher;
import com.zenbedor.ui.emojinet.RequestUtils;
import com.zenbedor.ui.emojinet.RequestorFactory;
import com.zenbedor.ui.emojinet.base.CommentResponse;
import com.zenbedor.ui.lib.BaseSwipeFragment;
import com.zenbedor.ui.music.MusicPlayActivity;
import com.zenbedor.ui.music.service.MusicControl;
import com.zenbedor.ui.social.CommentMoreDialog;
import com.zenbedor.ui.waterfall.ImageWorker;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class MusicMessageFragment extends BaseSwipeFragment{
	public final static String Tag = "MusicMessageFragment";

	public static final MusicMessageFragment newInstance(MusicItem musicdata) {
		MusicMessageFragment f = new MusicMessageFragment();
		// The track is stored before any view is built, so curMusic is already set when
		// onCreateView reads it.
		f.setMusic(musicdata);
		return f;
	}
	MusicItem curMusic;
	public void setMusic(MusicItem music){
		curMusic =music;
	}

	
	View rootview;
	ImageWorker m_imgWorker;
	ListView commentlist;
	CommentListAdapter commentAdapter;
	private RequestDispatcher m_commentdispatcher;
	View commentheadview;
	/**
	 * binitscroll is set only by a finger drag. bloadMoreComment stops page requests from
	 * overlapping. bneedMoreComment takes the dispatcher's hasMorePage after each non-empty page.
	 */
	boolean binitscroll = false;
	boolean bloadMoreComment = false;
	boolean bneedMoreComment = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent,
			Bundle savedInstanceState) {
		m_imgWorker = new ImageWorker(getContext(), 0, 0);
		rootview = inflater.inflate(R.layout.musicmessage_fragment, parent, false);
		((BaseImageView)rootview.findViewById(R.id.returnbtn)).setOnClickListener(onclick);
		((TextView)rootview.findViewById(R.id.headtitle)).setText("评论");
		ImageView cover = (ImageView) rootview.findViewById(R.id.cover);
		m_imgWorker.loadImage("", curMusic.thumb, cover);
	
		((TextView)rootview.findViewById(R.id.des)).setText(curMusic.name);
		((TextView)rootview.findViewById(R.id.name)).setText(curMusic.artist);
		
		rootview.findViewById(R.id.musicpanel).setOnClickListener(onclick);

		rootview.findViewById(R.id.sendbtn).setOnClickListener(onclick);
		
		commentAdapter = new CommentListAdapter(getActivity(),comDialogdelegate);
		commentlist = (ListView)rootview.findViewById(R.id.comment_list);

	    // The header's container serves as a loading indicator: it is shown while a next page is
	    // requested and hidden when any response arrives.
	    View inflate = LayoutInflater.from(getActivity()).inflate(R.layout.commenthead,null);
	    commentheadview = inflate.findViewById(R.id.container);
        commentlist.addHeaderView(inflate);
		commentlist.setAdapter(commentAdapter);
		commentlist.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView absListView, int scrollState) {
               if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                   binitscroll =true;
               }
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// All five conditions must hold. Clearing binitscroll means each further load
				// needs a new drag, so the scroll made after a page arrives cannot start another
				// request.
				if(firstVisibleItem == 0 && !bloadMoreComment &&m_commentdispatcher != null && bneedMoreComment && binitscroll ){
                 	bloadMoreComment = true;
                 	m_commentdispatcher.requestNextPage();	
                 	binitscroll = false;
		            commentheadview.setVisibility(View.VISIBLE);
                 }
			}
		});
		
		commentAdapter.setMusic(curMusic);
		// The request key is the track id as a string, and refresh(false) starts the first fetch.
		m_commentdispatcher = RequestorFactory.createRequest(RequestorFactory.RequestType.MUSIC_COMMENT,""+curMusic.id,commentdel);
		m_commentdispatcher.refresh(false);
		
		return rootview;
	}
	
	/**
	 * Holds the list's row count, header included, from before a page is added; it is used to
	 * restore the scroll position afterwards.
	 */
	int commentpagesize = 0;
	
	GaoINet.Delegate commentdel  = new GaoINet.Delegate() {
		@Override
		public void onGaoNetResponseComplete(String jsonStr) {
			// Cleared before any check, so an empty or failed response still ends the loading
			// state.
			bloadMoreComment = false;
			commentheadview.setVisibility(View.GONE);
			if (m_commentdispatcher != null && !TextUtils.isEmpty(jsonStr)) {
				TextView headtitle = (TextView) rootview.findViewById(R.id.headtitle);
			
				CommentResponse response = RequestUtils.parseCommentJson(jsonStr);
				// An empty page resets the title and returns before bneedMoreComment is updated,
				// so that flag keeps its earlier value.
				if(response.commentList.isEmpty()){
					headtitle.setText(" 评论");
					return;
				}
				commentpagesize = commentlist.getCount();
				if(m_commentdispatcher.curIsFirstPage()){
					// The total page count is set on the dispatcher only from the first page's
					// response.
					m_commentdispatcher.setTotalPage(response.iTotalPage);

					// For example, an iTotalNum of 12 gives the title " 评论(12条)". A value of 0
					// leaves the plain title and keeps the adapter's earlier total.
					if(response.iTotalNum != 0){
						headtitle.setText(" 评论("+response.iTotalNum+"条)");
						commentAdapter.setTotalNum(response.iTotalNum);
					}
					else{
						headtitle.setText(" 评论");
					}
					commentAdapter.addItemTop(response.commentList);
				}
				else{
					commentAdapter.addItemLast(response.commentList);
				}
				bneedMoreComment =m_commentdispatcher.hasMorePage();
			
				commentAdapter.notifyDataSetChanged();
					
				// After the first page the list scrolls smoothly to its last row, and binitscroll
				// is cleared so that scroll cannot start a page load. Later pages keep the view in
				// place: e.g. 21 rows before and 41 after selects row 20.
				if(m_commentdispatcher.curIsFirstPage() ){
					binitscroll =false;
					commentlist.smoothScrollToPosition(commentlist.getCount()-1);
				}
				else{
				    commentlist.setSelection(commentlist.getCount() - commentpagesize);
				}
		
		   }
		}
	};
	
	
	CommentMoreDialog.commentdelegate comDialogdelegate = new CommentMoreDialog.commentdelegate() {
		
		@Override
		public void replyComment(CommentInfo info) {
			replycomment(info);
		}
		
		@Override
		public void deleteComment(CommentInfo info) {
			
		}
	};
	
	/**
	 * Without login this only starts the login flow. Otherwise it records the reply target for the
	 * next send and focuses the bar with a hint naming the user.
	 */
	void replycomment(CommentInfo info) {
		if (!ModMgr.getUserMgr().isLogin()) {
			ModMgr.getUserMgr().Login(getActivity());
			return;
		}
		replyID = info.rid;
		replyName = info.username;
		EditText commentbar = (EditText) rootview.findViewById(R.id.commentbar);
		commentbar.setFocusable(true);
		commentbar.setFocusableInTouchMode(true);
		commentbar.requestFocus();
		commentbar.setHint("回复" +info.username +":");
		UIUtils.showKeyboard(commentbar);
		
	}
	
	String replyID ="";
	String replyName = "";

	View.OnClickListener onclick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.returnbtn) {
				close();
			}
			else if  (v.getId() == R.id.sendbtn) {
				if(!ModMgr.getUserMgr().isLogin()){
					ModMgr.getUserMgr().Login(getActivity());
					return;
				}
				
				// Login is checked first, so postcomment runs only for a logged-in user. The typed
				// text is passed on unchanged.
				String commentcontent = ((EditText) rootview.findViewById(R.id.commentbar)).getText().toString();	

				postcomment(commentcontent);
				
			}
			else if  (v.getId() == R.id.musicpanel) {
				// A one-item playlist started at index 0 plays just this track, tagged with the
				// source "message", before the player activity opens.
				ArrayList<MusicItem> musiclist = new ArrayList<>();
				musiclist.add(curMusic);
				MusicControl.getInstance().playList(musiclist, 0, "message");
				Intent intent = new Intent(getActivity(), MusicPlayActivity.class);
				getActivity().startActivity(intent);
			}
		}
	};
	
	void postcomment(String content){
		// The reply id is copied before posting. The mention prefix is added only when a reply
		// target is set; e.g. replyName "abc" and text "hi" become "@abc hi".
		String replyIDTemp =replyID;
		if(!TextUtils.isEmpty(replyID)){
			content = "@" + replyName + " " +content;
		}
		
		CommentLikeMgr.getInst().postMusicComment(content,replyIDTemp, "", curMusic, new ResultDelegate() {

			@Override
			public void onResult(boolean bok) {
				// Only success resets the bar, hint, keyboard and reply target and then reloads
				// the comments. On failure the text and target stay for another try.
				if(bok){
					EditText commentbar = (EditText) rootview.findViewById(R.id.commentbar);
					commentbar.setText("");
					commentbar.clearFocus();
					commentbar.setHint("说点什么吧");
					UIUtils.hideKeyboard(commentbar);
					replyID = "";
					replyName = "";
					m_commentdispatcher.refresh(false);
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
