/*
 * Shows the tracks and header details of one MusicList in a staggered list. Tracks come either
 * from the MusicList itself, when the source is "mylist" and its uid is above 0, or from a
 * dispatcher request keyed by the list's serverlistid. Pull-to-refresh and pull-load are both
 * turned off, so loading starts only in createView. Two observers, attached in createView and
 * detached in destroy, redraw the adapter when playback state or the "mylist" list changes. Each
 * response is parsed into the same MusicList object, then setListStatus redraws the header from it
 * and the adapter is refilled.
 */
package com.zenbedor.ui.waterfall;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbedor.base.bean.MusicItem;
import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.base.config.LocalADMgr;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.KwDate;
import com.zenbedor.base.utils.KwDebug;
import com.zenbedor.core.messagemgr.MessageID;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.observers.ext.ListObserver;
import com.zenbedor.core.observers.ext.MusicObserver;
import com.zenbedor.konking.R;
import com.zenbedor.mod.list.MusicList;
import com.zenbedor.ui.emojinet.GaoINet;
import com.zenbedor.ui.emojinet.RequestDispatcher;
import com.zenbedor.ui.emojinet.RequestUtils;
import com.zenbedor.ui.emojinet.RequestorFactory;
import com.zenbedor.ui.music.MusicPlayActivity;
import com.zenbedor.ui.music.service.MusicControl;
import com.huewu.pla.lib.internal.PLA_AbsListView;
import com.huewu.pla.lib.internal.PLA_AdapterView;

import java.util.ArrayList;

import me.maxwin.view.XListView;

//瀑布流视图
public class MusicListDetailWaterfall implements XListView.IXListViewListener, GaoINet.Delegate {

    XListView m_xListView;
    StaggeredMusicListAdapter m_catAdapter;
    protected int lvIndext;
    KwDate m_refreshDate;
    Activity mActivity;
    RequestDispatcher m_dispatcher;

    String strSource;
    View rootview;
    MusicList musiclist;
    
	ListObserver listob = new ListObserver() {
		@Override
		public void IListObserver_musiclistChange() {
			// Does nothing after destroy, when the adapter is null, or for any source other than
			// "mylist".
			if (m_catAdapter == null || !"mylist".equals(strSource)){
				return;
			}
			
			// Reloads the rows from the MusicList's current track array.
			m_catAdapter.addItemTop(musiclist.getMusicArr());
		
			m_catAdapter.notifyDataSetChanged();
		}
	};
    
	
	
    boolean bshowreturntop = false;

    protected int status = 0;
    
    String strkey;
    
    public MusicListDetailWaterfall( String strkey) {
		this.strkey = strkey;
	}
    
    //创建视图
    public void createView(View parentView, String strSource, Activity activity,MusicList musiclist) {
    	
    	if (musiclist == null)
    	{
    		// Without a MusicList the method asserts and returns, so no views, dispatcher or
    		// observers are set up.
    		KwDebug.classicAssert(false);
    		return;
    	}
    	
    	this.mActivity = activity;
    	this.strSource = strSource;
    	this.rootview = parentView;
    	this.musiclist = musiclist;
    	
    	// The numeric serverlistid becomes the string request key by concatenation with an empty
    	// string.
    	m_dispatcher = RequestorFactory.createRequest(RequestorFactory.RequestType.MUSIC_LIST_INFO,
    			""+this.musiclist.serverlistid,this);
    	// Both observers attached here are detached in destroy; skipping destroy leaves them
    	// registered with the MessageManager.
    	MessageManager.getInstance().attachMessage(MessageID.OBSERVER_MUSIC, ob);
    	MessageManager.getInstance().attachMessage(MessageID.OBSERVER_LIST, listob);
		
		//列表视图
        m_xListView = (XListView) parentView.findViewById(R.id.waterfall_list);

        // With both pulls off, the onRefresh and onHeaderViewGlobalLayout callbacks have nothing
        // to do.
        m_xListView.setPullLoadEnable(false);
		m_xListView.setPullRefreshEnable(false);
        // 设置列表项的点击响应函数
        m_xListView.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {
            public void onItemClick(PLA_AdapterView<?> parent, View view, int pos, long id) {
            	
            	
             	MusicItem item = (MusicItem) m_xListView.getItemAtPosition(pos);
             	if (item == null){    		
             		return;
             	}
             	
             	//广告点击
             	if (LocalADMgr.getInstance().doADClick(item, view)){
            		return;
            	}
             	
             	//如果当前播放的是这条项目，那么直接进入播放窗口
             	MusicItem curitem = MusicControl.getInstance().getPlayMusic();
             	// Tapping the track that is already playing only opens the player and does not
             	// restart playback.
             	if(curitem!= null && item.id == curitem.id)
             	{
                	Intent intent = new Intent(view.getContext(), MusicPlayActivity.class);
                 	mActivity.startActivity(intent);
                 	return;
             	}
             	
             	ArrayList<MusicItem> playmusiclist = m_catAdapter.getMusicArr(); 
             	int curpos = m_catAdapter.getRealPos(pos);
             	
            	// The play source is tagged "list_" plus the server list id; for example, id 42
            	// gives "list_42".
            	MusicControl.getInstance().playList(playmusiclist,curpos,
            			"list_"+MusicListDetailWaterfall.this.musiclist.serverlistid);
            	// 首次播放时打开播放窗口
            	if (ConfMgr.getIntValue("appconfig", "musicctrltip", 0) ==0){
            		 ConfMgr.setIntValue("appconfig", "musicctrltip", 1, false);
                	Intent intent = new Intent(view.getContext(), MusicPlayActivity.class);
                 	mActivity.startActivity(intent);
            	}
                
            }
        });
        
        //设置下拉刷新监听
        m_xListView.setXListViewListener(this);
        //设置列表适配器
        m_catAdapter = new StaggeredMusicListAdapter(mActivity);
        
        // The adapter is given the MusicList before any items are added to it.
        m_catAdapter.setFromMusicList(this.musiclist );
        
        if ("mylist".equals(this.strSource)){
        	m_catAdapter.setDeleteEnable();
        	// A "mylist" list with uid above 0 shows its local tracks; otherwise the tracks are
        	// fetched, with refresh(false) for "mylist" and refresh(true) for other sources.
        	if (musiclist.uid > 0){
        		m_catAdapter.addItemTop(musiclist.getMusicArr());
        	}else{
        		m_dispatcher.refresh(false);
        	}
        }else{
        	m_dispatcher.refresh(true);
        }
        
        m_xListView.setAdapter(m_catAdapter);

    	//设置一个滑动监听
    	m_xListView.setCustomOnScrollListener(new PLA_AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(PLA_AbsListView view, int scrollState) {
  
			}

			@Override
			public void onScroll(PLA_AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				
			}
        });
    	// setListStatus needs both rootview and the adapter's image worker, so it must run after
    	// both are assigned.
    	setListStatus();
    }
    

	
    //对象销毁
    public void destroy() {
    	m_xListView = null;
    	m_catAdapter = null;
    	if (m_dispatcher != null){
    		m_dispatcher.setDelegate(null);
    	}
    	m_dispatcher = null;
    	MessageManager.getInstance().detachMessage(MessageID.OBSERVER_MUSIC, ob);
    	MessageManager.getInstance().detachMessage(MessageID.OBSERVER_LIST, listob);
    }

    
    //上拉加载更多触发函数
    public void onLoadMore() {
    	// Skips while a request is running, and starts a refresh when nothing is loaded yet.
    	if (m_dispatcher ==null || m_dispatcher.isRequesting()){
    		return;
    	}
    	
    	if (m_catAdapter.getCount() == 0){
        	m_xListView.startRefresh(false);
    		return;
    	}
    	
    	m_dispatcher.requestNextPage();
    	
    }
    

	
    public void setListStatus(  )
    {
    	ImageView imgCover = (ImageView)rootview.findViewById(R.id.cover);
    	ImageView imgUserFace = (ImageView)rootview.findViewById(R.id.userface);
    	ImageView imgBkCover = (ImageView)rootview.findViewById(R.id.bkcover);
    	 
    	// Images load only when the adapter provides an image worker, and empty URLs are skipped.
    	ImageWorker imgWoker =  m_catAdapter.getImageWorker();
		if (imgWoker != null){
			
			if (TextUtils.isEmpty(musiclist .cover) == false) {
				imgWoker.loadImage("",musiclist.cover,imgCover);
				imgWoker.loadImage("",musiclist.cover,imgBkCover);
			}
			if (TextUtils.isEmpty(musiclist .upic) == false)
				imgWoker.loadImage("",musiclist.upic,imgUserFace);
		}
		 
		TextView title = (TextView)rootview.findViewById(R.id.title);
		if (TextUtils.isEmpty(musiclist .title) == false)
			title.setText(musiclist.title); 
		
		TextView username = (TextView)rootview.findViewById(R.id.username);
		if (TextUtils.isEmpty(musiclist .uname) == false)
			username.setText(musiclist.uname);
		
		TextView des = (TextView)rootview.findViewById(R.id.des);
		if (TextUtils.isEmpty(musiclist .des) == false)
			des.setText(musiclist.des);
		
		TextView playtip = (TextView)rootview.findViewById(R.id.playtip);
		// This count comes from listnum; after a response it is replaced by the adapter's track
		// count.
		playtip.setText("播放全部(共"+musiclist.listnum+"首)");
		
		View totalpanel = rootview.findViewById(R.id.totalpanel);
		// Counts of 100 or less hide the panel but keep its space; counts above 10000 are shown in
		// units of ten thousand with integer division, so 123456 becomes "12w", while 5000 stays
		// "5000".
		if (musiclist.totalplay > 100){
			totalpanel.setVisibility(View.VISIBLE);
			TextView totalviwe = (TextView) totalpanel.findViewById(R.id.totalview);
			String playnum = musiclist.totalplay+"";
			if (musiclist.totalplay > 10000){
				playnum = musiclist.totalplay/10000 +"w";
			}
			 
			totalviwe.setText(playnum);
		}else{
			totalpanel.setVisibility(View.INVISIBLE);
		}
		
    }
    
	/**
	 * Only play start, real start and pause redraw the rows; the other events are ignored.
	 */
	MusicObserver ob = new MusicObserver() {

		@Override
		public void IMusicObserver_PlayStart() {
			if (m_catAdapter != null){
				m_catAdapter.notifyDataSetChanged();
			}
		}

		@Override
		public void IMusicObserver_PlayComplete() {
			
		}

		@Override
		public void IMusicObserver_ChangeMusic() {
		
		}

		@Override
		public void IMusicObserver_PlayProgress(int position) {
			 
		}

		@Override
		public void IMusicObserver_SeekComplete() {
			
		}

		@Override
		public void IMusicObserver_VideoComplete() {

		}

		@Override
		public void IMusicObserver_PlayPause(boolean bPause) {
			 
			if (m_catAdapter != null){
				m_catAdapter.notifyDataSetChanged();
			}
		}

		@Override
		public void IMusicObserver_PlayRealStart() {
			 
			if (m_catAdapter != null){
				m_catAdapter.notifyDataSetChanged();
			}
		}

	};

	
    public void onGaoNetResponseComplete(String data) {
    	
    	m_xListView.stopRefresh();
    	m_xListView.stopLoadMore();
    	
    	if (m_dispatcher == null || TextUtils.isEmpty(data)) {
    		m_xListView.setFootViewNull();
    		
    		// On the first page the toast reports a failed search ("搜索失败，请稍后再试"); on later pages
    		// it reports that nothing more is available ("没有更多了").
    		if (m_dispatcher.curIsFirstPage()){
    			BaseToast.show("搜索失败，请稍后再试");
    		}else{
    			BaseToast.show("没有更多了");
    		}
    		
    		return;
    	}

    	// Parses the response into the shared MusicList in place, so the header fields and the
    	// track array that listob and setListStatus read are updated together.
    	RequestUtils.parseMusicListInfoJson(data, musiclist);
    	
    	
    	if (musiclist.getMusicArr().isEmpty())
    	{
    		m_xListView.setFootViewNull();
    		return;
    	}
    	setListStatus(  );

    	// The page total is fixed at 1, whatever the response says.
    	m_dispatcher.setTotalPage(1);
    	if (m_dispatcher.curIsFirstPage()) {
			//刷新
			m_catAdapter.addItemTop( musiclist.getMusicArr());
		} else {
			//加载更多
			m_catAdapter.addItemLast( musiclist.getMusicArr());
			
    	}
    	
    	// The header count is reset from the tracks the adapter actually holds.
    	int totalcount = m_catAdapter.getMusicCount();
    	TextView playtip = (TextView)rootview.findViewById(R.id.playtip);
		playtip.setText("播放全部(共"+totalcount+"首)");
		
    	m_catAdapter.notifyDataSetChanged();

    	//设置是否有下一页
		m_xListView.setPullLoadEnable(m_dispatcher.hasMorePage());

    }
    
    private void rememberRefreshTime() {
		m_refreshDate = new KwDate();
	}
    
    private String getRefreshTime() {
		if (m_refreshDate != null) {
			return m_refreshDate.toFormatString("MM-dd HH:mm");
		}
		return "╮(╯▽╰)╭";
	}

	public void onHeaderViewGlobalLayout() {
		
	}

	public void onRefresh(boolean isFullRefresh) {
		
	}
        
}
