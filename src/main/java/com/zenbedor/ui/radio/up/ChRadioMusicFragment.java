/*
 * Shows a waterfall list of music items whose source depends on strKey: "like" fills it from the
 * local music list, "search" pages results from the server, and "sheet" first lists sheets and
 * then loads the tracks of the tapped sheet. setKey has to run before onCreateView, because strKey
 * decides which views are shown and what loadData adds. Tapping a track plays it as a one-item
 * list, or calls PlayOrResume if it is already the playing track. A music observer is attached in
 * onCreateView and detached in onDestroy, and it redraws the rows whenever playback changes.
 */
package com.zenbedor.ui.radio.up;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenbedor.base.bean.MusicItem;
import com.zenbedor.base.config.LocalADMgr;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.core.messagemgr.MessageID;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.core.observers.ext.MusicObserver;
import com.zenbedor.konking.R;
import com.zenbedor.mod.list.MusicList;
import com.zenbedor.mod.list.SheetList;
import com.zenbedor.ui.emojinet.GaoINet;
import com.zenbedor.ui.emojinet.RequestDispatcher;
import com.zenbedor.ui.emojinet.RequestUtils;
import com.zenbedor.ui.emojinet.RequestorFactory;
import com.zenbedor.ui.emojinet.base.MusicResponse;
import com.zenbedor.ui.lib.BaseFragment;
import com.zenbedor.ui.music.MusicListMgr;
import com.zenbedor.ui.music.service.MusicControl;
import com.zenbedor.ui.radio.StaggeredMySheetAdapter;
import com.huewu.pla.lib.internal.PLA_AdapterView;

import java.util.ArrayList;

import me.maxwin.view.XListView;

public class ChRadioMusicFragment extends BaseFragment implements XListView.IXListViewListener, GaoINet.Delegate{
	public static final String Tag = "ChRadioMusicFragment";
	View rootview;
	XListView m_xListView;
	XListView m_xSheetListView;
	StaggeredChRadioMusicAdapter m_catAdapter;
	StaggeredMySheetAdapter m_mymusicAdapter;
	RequestDispatcher m_dispatcher;
	/**
	 * Mode switch compared against "like", "search" and "sheet" in onCreateView, loadData, search
	 * and onLoadMore; any other value leaves the track list empty.
	 */
	private String strKey="";
	/**
	 * Last query passed to search, kept so that repeating the same non-empty query sends no new
	 * request.
	 */
	private String searchPara="";
	/**
	 * Set only when this fragment started playback, so onDestroy pauses only music that it
	 * started.
	 */
	boolean bplayed=false;
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootview = inflater.inflate(R.layout.choosemusic_fragment, container, false);
		m_xSheetListView = (XListView)rootview.findViewById(R.id.sheetwaterfall_list);
		m_xSheetListView.setPullLoadEnable(false);
		m_xSheetListView.setPullRefreshEnable(false);
		PLA_AdapterView.OnItemClickListener itemClickListeners=new  PLA_AdapterView.OnItemClickListener() {
            public void onItemClick(PLA_AdapterView<?> parent, View view,
                                    int position, long id) {
        		// position counts the list header
        		if (m_mymusicAdapter.getItem(position-1)==null)return;
        		MusicList list=(MusicList)m_mymusicAdapter.getItem(position-1);
        		// Opens the track panel, titles it with the sheet name, then fetches the sheet's
        		// tracks into m_catAdapter.
        		musicpanel.setVisibility(View.VISIBLE);
        		((TextView)rootview.findViewById(R.id.sheetname)).setText(list.title);
        		loadSheetData(list);
            }
        };

        m_xSheetListView.setOnItemClickListener(itemClickListeners);

		m_mymusicAdapter = new StaggeredMySheetAdapter(getActivity());
        m_xSheetListView.setAdapter(m_mymusicAdapter);
        
		m_xListView = (XListView)rootview.findViewById(R.id.waterfall_list);
		m_xListView.setXListViewListener(this);

		m_catAdapter = new StaggeredChRadioMusicAdapter(getActivity());
		m_xListView.setAdapter(m_catAdapter);
		m_xListView.setPullRefreshEnable(false);
        m_xListView.setPullLoadEnable(false);
		// Runs after m_catAdapter is created and set, because loadData adds rows to that adapter.
		loadData();
		PLA_AdapterView.OnItemClickListener musicItemClickListener=new  PLA_AdapterView.OnItemClickListener() {
            public void onItemClick(PLA_AdapterView<?> parent, View view,
                                    int position, long id) {
        		MusicItem musicItem=(MusicItem)m_xListView.getItemAtPosition(position);
        		if (musicItem==null)
        			return;
        		// An ad item consumes the click, so no playback starts.
        		if(LocalADMgr.getInstance().doADClick(musicItem,view))
            		return;
        		MusicItem playingMusic=MusicControl.getInstance().getPlayMusic();
        		// Tapping the track that is already loaded, matched by id, calls PlayOrResume
        		// instead of restarting it, then redraws so the row's state follows.
        		if(playingMusic!=null&&musicItem.id==playingMusic.id)
        		{
        			MusicControl.getInstance().PlayOrResume();
        			m_catAdapter.notifyDataSetChanged();
        			return;
        		}
                ArrayList<MusicItem> musiclist = new ArrayList<>();
                musiclist.add(musicItem);
                // The tapped track is played alone as a one-item list at index 0, with strKey
                // passed along.
                MusicControl.getInstance().playList(musiclist, 0, strKey);
                bplayed=true;
            }
        };

        m_xListView.setOnItemClickListener(musicItemClickListener);
        musicpanel=rootview.findViewById(R.id.musicpanel);
        // Sheet mode fills the sheet adapter with the sheet array and adds MusicListMgr's list on
        // top. It shows the sheet list and hides the track panel until a sheet is tapped or
        // closemusic hides it again.
        if("sheet".equals(strKey))
		{
			SheetList sheetlist= ModMgr.getListMgr().getSheetList();
			m_mymusicAdapter.addLikeItem(sheetlist.getSheetArr());
        	m_mymusicAdapter.addItemTop(MusicListMgr.getInst().getMusicList());
        	m_mymusicAdapter.notifyDataSetChanged();
        	musicpanel.setVisibility(View.INVISIBLE);
			m_xSheetListView.setVisibility(View.VISIBLE);

			rootview.findViewById(R.id.sheethead).setVisibility(View.VISIBLE);


			rootview.findViewById(R.id.closemusic).setOnClickListener(onClickListener);
		}else
		{
        	musicpanel.setVisibility(View.VISIBLE);
			m_xSheetListView.setVisibility(View.INVISIBLE);
		}
		// Paired with detachMessage in onDestroy so the observer does not outlive the fragment.
		MessageManager.getInstance().attachMessage(MessageID.OBSERVER_MUSIC, ob);

		return rootview;
	}
	public void setKey(String key)
	{
		strKey=key;
	}
	View musicpanel;
	View.OnClickListener onClickListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(v.getId()==R.id.closemusic)
			{
				musicpanel.setVisibility(View.INVISIBLE);
			}
		}
	};
	public void search(String para)
	{
		// Skips the request when the query equals the previous non-empty one; for example,
		// search("rain") twice sends only one request.
		if(!TextUtils.isEmpty(searchPara)&&para.equals(searchPara))
			return;

		searchPara=para;
		// Only search mode builds a new dispatcher here. In other modes any dispatcher left over
		// from loadSheetData is refreshed instead.
		if("search".equals(strKey))
		{
			 m_dispatcher =RequestorFactory.createRequest(RequestorFactory.RequestType.MUSIC_SEARCH, searchPara, this);
		}

		if ( m_dispatcher != null) {
			// With this fragment as delegate, the results arrive in its own
			// onGaoNetResponseComplete.
			m_dispatcher.refresh(false);
        }
	}
	/**
	 * Like mode copies the local list in reverse order: [a,b,c] becomes [c,b,a] before it is added
	 * on top of the adapter.
	 */
	public void loadData()
	{
		if("like".equals(strKey))
		{
			ArrayList<MusicItem> list= new ArrayList<>();
			MusicList musicList = ModMgr.getListMgr().getMusicList();
			int size=musicList.size();
			for (int i = size-1; i >=0 ; i--) {
				list.add(musicList.get(i));
			}
			m_catAdapter.addItemTop(list);
		}
	}
	public void loadSheetData(MusicList list)
	{
		if("sheet".equals(strKey))
		{
			musicpanel.setVisibility(View.VISIBLE);
			 String para = list.serverlistid + "";
            // Passes the inner delegate rather than this, so the reply is parsed as sheet info
            // instead of search results.
            m_dispatcher =RequestorFactory.createRequest(RequestorFactory.RequestType.MUSIC_LIST_INFO, para, delegate);
			m_dispatcher.refresh(false);
		}
	}
	public void Resume()
	{
		super.Resume();
	}
	public void Pause()
	{
		super.Pause();
	}
	public void onRefresh(boolean isFrist) {

	}
	/**
	 * PlayStart and PlayRealStart check m_catAdapter for null; the pause and change handlers do
	 * not.
	 */
	MusicObserver ob=new MusicObserver() {

		@Override
		public void IMusicObserver_PlayStart() {
            if (m_catAdapter != null)
				m_catAdapter.notifyDataSetChanged();
		}

		@Override
		public void IMusicObserver_PlayPause(boolean pause) {
			m_catAdapter.notifyDataSetChanged();
		}

		@Override
		public void IMusicObserver_PlayComplete() {
			
		}
		
		@Override
		public void IMusicObserver_PlayRealStart() {
            if (m_catAdapter != null)
                m_catAdapter.notifyDataSetChanged();
		}
		
		@Override
		public void IMusicObserver_ChangeMusic() {
			m_catAdapter.notifyDataSetChanged();
			
		}
		
		@Override
		public void IMusicObserver_PlayProgress(int time) {
			
		}
	};

	public void onDestroy() {
	    super.onDestroy();
		MessageManager.getInstance().detachMessage(MessageID.OBSERVER_MUSIC, ob);
		// Pauses only when this fragment started playback and music is still playing.
		if(bplayed&&MusicControl.getInstance().isPlaying())
			MusicControl.getInstance().Pause();
	}

	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}
	/**
	 * Handles sheet-track replies: it parses them into a MusicList and fixes the total page count
	 * at 1, so hasMorePage governs load-more.
	 */
	GaoINet.Delegate delegate=new GaoINet.Delegate() {
		@Override
		public void onGaoNetResponseComplete(String json) {
			m_xListView.stopRefresh();
	        m_xListView.stopLoadMore();
	        if (m_dispatcher != null&&!TextUtils.isEmpty(json)) {
	        	MusicList list=new MusicList();
	        	RequestUtils.parseMusicListInfoJson(json,list);
	        	
	            // An empty sheet removes the list footer and leaves the adapter as it was.
	            if (list.getMusicArr().isEmpty()) {
	                m_xListView.setFootViewNull();
	                return;
	            }
	            m_dispatcher.setTotalPage(1);

				if (m_dispatcher.curIsFirstPage()) {
					m_catAdapter.addItemTop(list.getMusicArr());
				} else {
					m_catAdapter.addItemLast(list.getMusicArr());
				}

	            m_catAdapter.notifyDataSetChanged();
	            m_xListView.setPullLoadEnable(m_dispatcher.hasMorePage());
	        } else {
	            // A null dispatcher or an empty reply gets a toast: a retry message on the first
	            // page, and a "no more" message on later pages.
	            m_xListView.setFootViewNull();
	            if (m_dispatcher.curIsFirstPage()) {
	            	BaseToast.show("搜索失败，请稍后再试");
	            } else {
	            	BaseToast.show("没有更多了");
	            }
	        }
		}
	};
	/**
	 * Handles search replies, taking the page count from iTotalPage so that later onLoadMore calls
	 * can ask for further pages.
	 */
	public void onGaoNetResponseComplete(String json) {
		m_xListView.stopRefresh();
        m_xListView.stopLoadMore();
        if (m_dispatcher != null&&!TextUtils.isEmpty(json)) {
			MusicResponse response = RequestUtils.parseMusicJson(json);

            if (response.videoList.isEmpty()) {
                m_xListView.setFootViewNull();
                return;
            }
            m_dispatcher.setTotalPage(response.iTotalPage);

			if (m_dispatcher.curIsFirstPage()) {
				// Position 1 is the first row after the list header, so a new first page scrolls
				// back to the top.
				m_xListView.setSelection(1);
				m_catAdapter.addItemTop(response.videoList);
			} else {
				m_catAdapter.addItemLast(response.videoList);
			}

            m_catAdapter.notifyDataSetChanged();
            m_xListView.setPullLoadEnable(m_dispatcher.hasMorePage());
        } else {
            m_xListView.setFootViewNull();
            if (m_dispatcher.curIsFirstPage()) {
            	BaseToast.show("搜索失败，请稍后再试");
            } else {
            	BaseToast.show("没有更多了");
            }
        }
	}

	@Override
	public void onLoadMore() {
		// Load-more works only in search mode and not while a request is running. An empty adapter
		// restarts from the first page through startRefresh instead of asking for the next one.
		if("search".equals(strKey))
		{
			if ( m_dispatcher != null &&  !m_dispatcher.isRequesting()) {
				if (m_catAdapter.getCount() == 0) {
					m_xListView.startRefresh(false);
				} else {
					 m_dispatcher.requestNextPage();
				}
			}
		}
	}

	@Override
	public void onHeaderViewGlobalLayout() {

	}
}
