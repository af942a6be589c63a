/*
 * Builds one EmoItem draft from user choices and uploads it through UploadEmoMgr, reporting
 * progress on the upload button. The user picks music from a library list or a search list, each
 * filled page by page by its own RequestDispatcher and GaoINet.Delegate pair, and picks images
 * through PickImageControl, whose result arrives in onActivityResult. The next-step button appears
 * only once curEmoItem has both music and at least one picture. Selected music plays through
 * EmoMusicPlayer, and an EmoMusicObserver attached in onCreate and detached in onDestroy refreshes
 * both lists on every playback event. onDestroy also stops that player and calls MusicControl
 * again if saveMusicStatus found it playing on entry.
 */
package com.zenbedor.ui.emo;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.zenbedor.base.bean.EmoItem;
import com.zenbedor.base.bean.MusicItem;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.AppInfo;
import com.zenbedor.base.utils.UIUtils;
import com.zenbedor.core.messagemgr.MessageID;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.observers.ext.EmoMusicObserver;
import com.zenbedor.konking.BaseActivity;
import com.zenbedor.konking.R;
import com.zenbedor.ui.emojinet.GaoINet;
import com.zenbedor.ui.emojinet.RequestDispatcher;
import com.zenbedor.ui.emojinet.RequestUtils;
import com.zenbedor.ui.emojinet.RequestorFactory;
import com.zenbedor.ui.emojinet.base.MusicResponse;
import com.zenbedor.ui.music.service.MusicControl;
import com.zenbedor.ui.social.PickImageControl;
import com.zenbedor.ui.video.upload.UploadDelegate;
import com.huewu.pla.lib.internal.PLA_AdapterView;

import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.XListView;

public class UploadEmoActivity extends BaseActivity {
	XListView m_xMusicListView = null;
	RequestDispatcher m_musicdispatcher = null;
	XListView m_xSearchListView = null;
	RequestDispatcher m_searchdispatcher = null;
	EmoMusicAdapter musicadapter;
	EmoMusicAdapter searchmusicadapter;
	/**
	 * These three flags mirror what showSearchView, setSearchMode and showContentView last
	 * applied, so each of those methods returns early when asked for the state it is already in.
	 */
	boolean bshowsearchview = false;
	boolean bsearchmode = false;
	boolean bshowcontentview = false;
	/**
	 * The single draft shared by every handler: selectMusic sets its musicItem, onActivityResult
	 * replaces its pictures, the delete button removes one, and the upload click fills title and
	 * des just before handing it to UploadEmoMgr.
	 */
	EmoItem curEmoItem = new EmoItem();
	EmoPageAdapter pageAdapter;
	/**
	 * Set by saveMusicStatus when MusicControl was playing on entry; restoreMusicStatus reads it
	 * to decide whether to call PlayOrResume again.
	 */
	boolean mboldplaying = false;
	TextView m_uploadbtn;
	MusicItem musicItem;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// The "emo" bundle is optional; without it musicItem stays null.
		Bundle bundle = getIntent().getBundleExtra("emo");
		if (bundle!=null) {
			musicItem = (MusicItem) bundle.getSerializable("music");
		}
		setContentView(R.layout.uploademo_activity);
		findViewById(R.id.returnbtn).setOnClickListener(onclick);
		findViewById(R.id.addmusic).setOnClickListener(onclick);
		findViewById(R.id.addpic).setOnClickListener(onclick);
		findViewById(R.id.musicpanel).setOnClickListener(onclick);
		findViewById(R.id.searchreturn).setOnClickListener(onclick);
		findViewById(R.id.searchbtn).setOnClickListener(onclick);
		findViewById(R.id.nextstep).setOnClickListener(onclick);
		findViewById(R.id.returnbtn1).setOnClickListener(onclick);
		findViewById(R.id.uploadbtn).setOnClickListener(onclick);
		findViewById(R.id.delpic).setOnClickListener(onclick);
		// The music panel starts hidden and is shown only through showSearchView(true), which also
		// starts the first library load.
		findViewById(R.id.musicpanel).setVisibility(View.INVISIBLE);
		m_xMusicListView = (me.maxwin.view.XListView)findViewById(R.id.musiclist);
		m_xMusicListView.setColumnCount(1);
		// Pull-to-load stays off until a library response reports more pages; musicdelegate then
		// switches it using hasMorePage.
		m_xMusicListView.setPullLoadEnable(false);
		m_xMusicListView.setPullRefreshEnable(true);
		m_xMusicListView.setXListViewListener(new me.maxwin.view.XListView.IXListViewListener(){
			public void onHeaderViewGlobalLayout(){
				
			}
			public void onRefresh(boolean bScroll){
				
			}
			public void onLoadMore(){
				// Requests are skipped while one is in flight, and an empty list restarts a full
				// refresh instead of asking for a next page that has no first page behind it.
				if(m_musicdispatcher != null && !m_musicdispatcher.isRequesting()){
					if (musicadapter.getCount()==0) {
						m_xMusicListView.startRefresh(false);
					}else {
					   m_musicdispatcher.requestNextPage();
					}
				}
			}
		});
		musicadapter = new EmoMusicAdapter(this);
		m_xMusicListView.setAdapter(musicadapter);
		m_xMusicListView.setOnItemClickListener(listener1);
		
		m_xSearchListView = (me.maxwin.view.XListView)findViewById(R.id.searchresultlist);
		m_xSearchListView .setColumnCount(1);
		m_xSearchListView.setPullLoadEnable(false);
		m_xSearchListView.setPullRefreshEnable(false);
		// A second adapter keeps search results apart from the library list; setSearchMode(false)
		// clears it.
		searchmusicadapter = new EmoMusicAdapter(this);
		m_xSearchListView.setAdapter(searchmusicadapter);
		m_xSearchListView.setOnItemClickListener(listener);
		m_uploadbtn =   (TextView) findViewById(R.id.uploadbtn);
		final TextView searchEdit = (TextView) findViewById(R.id.searchbar);
		 searchEdit.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false lets the touch still reach the search box, so it can take focus
				// while search mode is switched on.
				setSearchMode(true);
				return false;
			}
		});
		 final EditText searchedit = (EditText) findViewById(R.id.searchbar);
		 searchedit.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Enter is consumed even when the box is empty, but a search is started only for
				// non-empty text.
				if (KeyEvent.KEYCODE_ENTER==keyCode) {
					String strSearch = searchedit.getText().toString();
					if (!TextUtils.isEmpty(strSearch)) {
						searchData(strSearch);
					}
					return true;
				}
				return false;
			}
		});
		 // This runs once per creation, before any EmoMusicPlayer preview can start, so
		 // mboldplaying reflects playback on entry.
		 saveMusicStatus();
		 final ViewPager pager = (ViewPager)findViewById(R.id.pager);
		 pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				TextView piccount = (TextView)(findViewById(R.id.piccount));
				// The position is zero-based, so the first page shows as 1/N, where N is the
				// current picture count.
				piccount.setText((position+1)+"/"+curEmoItem.arrPics.size());
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
		 pageAdapter = new EmoPageAdapter(this);
		 pager.setAdapter(pageAdapter);
		 // Pairs with detachMessage in onDestroy; from here on, playback events reach ob.
		 MessageManager.getInstance().attachMessage(MessageID.OBSERVER_EMOMUSIC,ob);
	}
	
	void saveMusicStatus(){
		// Only a playing state is recorded; when nothing was playing, mboldplaying stays false and
		// restoreMusicStatus only stops the preview player.
		if (MusicControl.getInstance().isPlaying()) {
			MusicControl.getInstance().PlayOrResume();
			mboldplaying = true;
		}
	}

	void restoreMusicStatus(){
		// Stops the preview before MusicControl is resumed, so both players are never asked to
		// play at once by this activity.
		EmoMusicPlayer.getInstance().stop();
		if (mboldplaying) {
			MusicControl.getInstance().PlayOrResume();
		}
	}
	
	/**
	 * Starts the preview, shows the name and artist joined by an underscore, stores the choice in
	 * the draft and rechecks whether the next step may be shown.
	 */
	void selectMusic(MusicItem info){
		EmoMusicPlayer.getInstance().play(info);
		TextView musicview = (TextView) findViewById(R.id.musicname);
		musicview.setText(info.name+"_"+info.artist);
		curEmoItem.musicItem = info;
		showNextStep();
	}
	
	void showNextStep(){
		final View btn = findViewById(R.id.nextstep);
		// The button needs both parts of the draft, so removing the last picture hides it again
		// even when music is chosen.
		if (curEmoItem.musicItem == null || curEmoItem.arrPics.isEmpty()) {
			btn.setVisibility(View.INVISIBLE);
		}else{
		    btn.setVisibility(View.VISIBLE);
		}
	}
	
	void showContentView(boolean bshow){
		if (bshowcontentview==bshow) {
			return;
		}
		bshowcontentview = bshow;
		View view = findViewById(R.id.contentpanel);
		if(bshowcontentview){
			view.setVisibility(View.VISIBLE);
		}else {
	        view.setVisibility(View.INVISIBLE);
		}
	}
	
	@Override
	protected void onDestroy() {
		// Music is restored and the observer detached before the base class tears the activity
		// down.
		restoreMusicStatus();
		MessageManager.getInstance().detachMessage(MessageID.OBSERVER_EMOMUSIC, ob);
		super.onDestroy();
	}

	void setSearchMode(boolean bIn){
		if (bsearchmode == bIn) {
			return;
		}
		bsearchmode = bIn;
		EditText searchedit = (EditText) findViewById(R.id.searchbar);
		View view = findViewById(R.id.searchreturn);
		if (bsearchmode) {
			view.setVisibility(View.VISIBLE);
			m_xSearchListView.setVisibility(View.VISIBLE);
		}else {
			// Leaving search mode clears the text, drops focus, hides the keyboard and empties the
			// result adapter, so re-entering starts blank.
			view.setVisibility(View.GONE);
			searchedit.setText("");
			searchedit.clearFocus();
			UIUtils.hideKeyboard(searchedit);
			m_xSearchListView.setVisibility(View.INVISIBLE);
			searchmusicadapter.clearAll();
			searchmusicadapter.notifyDataSetChanged();
		}
	}

	
	
	
	void searchData(String strSearch){
		// Every search replaces the dispatcher; searchdelegate always reads m_searchdispatcher, so
		// paging follows the most recent query.
		m_searchdispatcher = RequestorFactory.createRequest(RequestorFactory.RequestType.EMO_MUSIC_SEARCH,strSearch,searchdelegate);
		m_searchdispatcher.refresh(false);
	}

	void showSearchView(boolean bShow){
		if (bshowsearchview==bShow) {
			return;
		}
		bshowsearchview  = bShow;
		View searchview = findViewById(R.id.musicpanel);
		if (bshowsearchview) {
			searchview.setVisibility(View.VISIBLE);
			loadmusicdata();
		}else {
			searchview.setVisibility(View.INVISIBLE);
			setSearchMode(false);
		}
	
	}
	
	void loadmusicdata(){
		// The library is fetched only on first opening; later openings of the panel reuse the
		// loaded pages.
		if (m_musicdispatcher==null) {
			m_musicdispatcher = RequestorFactory.createRequest(RequestorFactory.RequestType.EMO_MUSIC_LIB, "",musicdelegate);
			m_musicdispatcher.refresh(false);
		}
	}
	
	
	View.OnClickListener onclick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.returnbtn) {
				finish();
			}else if (v.getId() == R.id.addmusic) {
				showSearchView(true);
			}else if (v.getId()==R.id.addpic) {
				// Without storage permission the click only requests it, and the user must tap
				// again once it is granted.
				if (!AppInfo.hasStoragePermissions(UploadEmoActivity.this)) {
					AppInfo.requestStoragePermissions(UploadEmoActivity.this);
					return ;
				}
				 
				// Current picture paths are passed as the preselection, and the picker is capped
				// at 20 images.
				ArrayList<String> arrSelect = new ArrayList<String>();
				 for (EmoItem.FileItem item : curEmoItem.arrPics) {
					 arrSelect.add(item.path);
				 }
				 PickImageControl.getInstance().jumpToPickImagesPage(UploadEmoActivity.this, arrSelect, 20);
			}else if (v.getId()==R.id.musicpanel) {
				showSearchView(false);
			}else if(v.getId() == R.id.searchreturn){
				setSearchMode(false);
			}else if (v.getId()==R.id.searchbtn) {
				String strSearch = ((EditText)(findViewById(R.id.searchbar))).getText().toString();
				if(!TextUtils.isEmpty(strSearch)){
					searchData(strSearch);
				}
			}else if (v.getId() == R.id.nextstep) {
				showContentView(true);
			}else if (v.getId() == R.id.returnbtn1) {
				showContentView(false);
			}else if (v.getId() == R.id.uploadbtn) {
				EditText title = (EditText) findViewById(R.id.titleview);
				curEmoItem.title = title.getText().toString();
				EditText content = (EditText) findViewById(R.id.contentview);
				String strContent = content.getText().toString();
				// The description is required but the title may be empty; on an empty description
				// nothing is uploaded.
				if (TextUtils.isEmpty(strContent)) {
					BaseToast.show("内容不得为空");
					return ;
				}
				curEmoItem.des = strContent;
				UploadEmoMgr.getInstance().uploadEmo(curEmoItem, delegate);
				
			}else if (v.getId() == R.id.delpic) {
				ViewPager pager = (ViewPager) findViewById(R.id.pager);
				int ncurPos = pager.getCurrentItem();
				// The bound check guards an empty pager, where getCurrentItem is 0 and there is no
				// picture to remove.
				if(ncurPos < curEmoItem.arrPics.size()){
				    curEmoItem.arrPics.remove(ncurPos);
				    pageAdapter.setEmoItem(curEmoItem);
				    pageAdapter.notifyDataSetChanged();
				    TextView piccount = (TextView)(findViewById(R.id.piccount));
					piccount.setText(ncurPos+"/"+curEmoItem.arrPics.size());
					showNextStep();
				}
			}
		}
	};
	
	
	 /**
	  * Disables the upload button while an upload runs, so it cannot be started twice; it is
	  * re-enabled on either outcome, and only success closes the activity.
	  */
	 UploadDelegate delegate =  new UploadDelegate() {
		
		@Override
		public void onUploadStart() {
			m_uploadbtn.setEnabled(false);
		
		}
		
		@Override
		public void onUploadProgress(int nProgress) {
			m_uploadbtn.setText("发布 "+nProgress+"%");
		}
		
		@Override
		public void onUploadFinish(boolean bOk) {
			m_uploadbtn.setEnabled(true);
			 m_uploadbtn.setText("发布作品");
			if (bOk) {
				BaseToast.show("发布成功");
				finish();
			}else {
				BaseToast.show("发布失败，请稍后再试");
			}
		}
	};
	
	
	@Override
	public void onActivityResult(int requestCode,int resultCode,Intent data){
		// Any result other than RESULT_OK, including a cancelled picker, leaves the current
		// pictures unchanged.
		if (resultCode==RESULT_OK) {
			final List<String> arrImages = PickImageControl.getInstance().onActivityResult(requestCode, resultCode, data);
			if (arrImages.size()>0) {
				// A non-empty pick replaces the whole picture list instead of appending, which
				// works because the picker was opened with the current paths preselected.
				curEmoItem.arrPics.clear();
				ArrayList<EmoItem.FileItem> arrPics = new ArrayList<EmoItem.FileItem>();
				for (String path : arrImages) {
					EmoItem.FileItem item = curEmoItem.new FileItem();
					item.path = path;
					arrPics.add(item);
				}
				curEmoItem.arrPics.addAll(arrPics);
				// blocal marks the pictures as local file paths.
				curEmoItem.blocal = true;
			    pageAdapter.setEmoItem(curEmoItem);
			    TextView piccount = (TextView)(findViewById(R.id.piccount));
			    piccount.setVisibility(View.VISIBLE);
				// The counter restarts at 1 for the new set, for example 1/3 after picking three
				// images.
				piccount.setText("1"+"/"+arrImages.size());
				findViewById(R.id.delpic).setVisibility(View.VISIBLE);
				showNextStep();
			}
		}
	}
	
	
	GaoINet.Delegate searchdelegate = new GaoINet.Delegate() {
		
		@Override
		public void onGaoNetResponseComplete (String json) {
			// Both spinners are stopped first, so an empty or stale response still ends the
			// loading indicator.
			m_xSearchListView.stopRefresh();
			m_xSearchListView.stopLoadMore();
			if(m_searchdispatcher == null || TextUtils.isEmpty(json)){
				return;				
			}
			MusicResponse response = RequestUtils.parseMusicJson(json);
			// An empty first page adds an empty list at the top and removes the footer, leaving
			// the list empty with no load-more prompt; empty later pages fall through to normal
			// paging.
			if( response.videoList.isEmpty() && (response.musiclistarr==null || response.musiclistarr.isEmpty()) && m_searchdispatcher.curIsFirstPage()){
				searchmusicadapter.addItemTop(new ArrayList<MusicItem>());
				m_xSearchListView.setFootViewNull();
				searchmusicadapter.notifyDataSetChanged();
				return;
			}
			// The total page count from each response drives curIsFirstPage and hasMorePage for
			// the next step.
			m_searchdispatcher.setTotalPage(response.iTotalPage);
			if(m_searchdispatcher.curIsFirstPage()){
				// The first page is added through addItemTop after scrolling to the top; later
				// pages are appended through addItemLast.
				m_xSearchListView.setSelection(0);
				searchmusicadapter.addItemTop(response.videoList);
			}else{
				searchmusicadapter.addItemLast(response.videoList);
			}
			if(searchmusicadapter != null){
				searchmusicadapter.notifyDataSetChanged();
			}			
			// Pull-to-load stays on only while the dispatcher reports further pages, so onLoadMore
			// is not triggered past the last page.
			m_xSearchListView.setPullLoadEnable(m_searchdispatcher.hasMorePage());
		}

	};
	
	/**
	 * Same flow as searchdelegate, applied to the library list and m_musicdispatcher.
	 */
	GaoINet.Delegate musicdelegate = new GaoINet.Delegate() {
		
		@Override
		public void onGaoNetResponseComplete(String json) {
			m_xMusicListView.stopRefresh();
			m_xMusicListView.stopLoadMore();
			if(m_musicdispatcher == null || TextUtils.isEmpty(json)){
				return;				
			}
			MusicResponse response = RequestUtils.parseMusicJson(json);
			if( response.videoList.isEmpty() && (response.musiclistarr==null || response.musiclistarr.isEmpty()) && m_musicdispatcher.curIsFirstPage()){
				musicadapter.addItemTop(new ArrayList<MusicItem>());
				m_xMusicListView.setFootViewNull();
				musicadapter.notifyDataSetChanged();
				return;
			}
			m_musicdispatcher.setTotalPage(response.iTotalPage);
			if(m_musicdispatcher.curIsFirstPage()){
				m_xMusicListView.setSelection(0);
				musicadapter.addItemTop(response.videoList);
			}else{
				musicadapter.addItemLast(response.videoList);
			}
			if(musicadapter != null){
				musicadapter.notifyDataSetChanged();
			}			
			m_xMusicListView.setPullLoadEnable(m_musicdispatcher.hasMorePage());
		}
	};
	
	
	PLA_AdapterView.OnItemClickListener listener =new PLA_AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(PLA_AdapterView<?> parent, View view,
				int position, long id) {
			// Rows are read back through the list view, and a null item is ignored instead of
			// being passed to selectMusic.
			MusicItem iteminfo = (MusicItem) m_xSearchListView.getItemAtPosition(position);
			if (iteminfo!=null) {
				selectMusic(iteminfo);
			}
		}
	};
	
	/**
	 * Library-list counterpart of listener; both lead to selectMusic.
	 */
	PLA_AdapterView.OnItemClickListener listener1 =new PLA_AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(PLA_AdapterView<?> parent, View view,
				int position, long id) {
			MusicItem iteminfo = (MusicItem) m_xMusicListView.getItemAtPosition(position);
			if (iteminfo!=null) {
				selectMusic(iteminfo);
			}
		}
	};
	
	
	/**
	 * Each playback callback refreshes both adapters, so rows in both lists are rebound whenever
	 * EmoMusicPlayer starts, pauses or completes.
	 */
	EmoMusicObserver ob = new EmoMusicObserver(){
		@Override
		public void IEmoMusicObserver_PlayStart(){
        if(searchmusicadapter!=null){
        	searchmusicadapter.notifyDataSetChanged();
        }
        if(musicadapter!=null){
        	musicadapter.notifyDataSetChanged();
        }
		}
		@Override
		public void IEmoMusicObserver_PlayRealStart(){
			if(searchmusicadapter!=null){
	        	searchmusicadapter.notifyDataSetChanged();
	        }
	        if(musicadapter!=null){
	        	musicadapter.notifyDataSetChanged();
	        }
		}

        @Override
        public void IEmoMusicObserver_PlayPause(boolean isStarted) {
            if(searchmusicadapter!=null){
                searchmusicadapter.notifyDataSetChanged();
            }
            if(musicadapter!=null){
                musicadapter.notifyDataSetChanged();
            }
        }

        @Override
		public void IEmoMusicObserver_PlayComplete(){
        	if(searchmusicadapter!=null){
	        	searchmusicadapter.notifyDataSetChanged();
	        }
	        if(musicadapter!=null){
	        	musicadapter.notifyDataSetChanged();
	        }
		}
	};
}
