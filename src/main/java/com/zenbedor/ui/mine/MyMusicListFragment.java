/*
 * Shows the user's song lists in a waterfall list with no paging. "Like" entries come from the
 * sheet list, and the user's own lists from MusicListMgr are added on top. A tap either toggles
 * selection (edit mode, like entries only), opens the create-list dialog for the placeholder
 * entry, or logs the click and opens the list's detail fragment. listob refreshes the adapter on
 * list changes and is detached in onDestroy.
 */
package com.zenbedor.ui.mine;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenbedor.core.messagemgr.MessageID;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.core.observers.ext.ListObserver;
import com.zenbedor.konking.R;
import com.zenbedor.mod.list.MusicList;
import com.zenbedor.mod.list.SheetList;
import com.zenbedor.ui.lib.BaseSwipeFragment;
import com.zenbedor.ui.lib.FragmentControl;
import com.zenbedor.ui.music.MusicListDetailFragment;
import com.zenbedor.ui.music.MusicListMgr;
import com.zenbedor.ui.waterfall.StaggeredMyMusicListLibAdapter;
import com.zenbedor.umengkit.UmengEventTracker;
import com.huewu.pla.lib.internal.PLA_AdapterView;

import me.maxwin.view.XListView;

public class MyMusicListFragment extends BaseSwipeFragment {
	public static final String Tag = "MyMusicListFragment";
	public static final String SOURCE="mylist";
	

	

	StaggeredMyMusicListLibAdapter m_catAdapter;

	View rootview;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootview = inflater.inflate(R.layout.music_fragment, container, false);
		
		m_xListView = (XListView) rootview.findViewById(R.id.waterfall_list);
		
		// Pull-to-refresh and load-more are off because everything is loaded at once.
		m_xListView.setPullLoadEnable(false);
		m_xListView.setPullRefreshEnable(false);

		PLA_AdapterView.OnItemClickListener itemClickListener = new PLA_AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(PLA_AdapterView<?> parent, View view, int position,
					long id) {
				// Positions are shifted by one for the list's header row. A null item, such as the
				// header itself, is ignored.
				Object data = m_catAdapter.getItem(position - 1);
				if (data == null) {
					return;
				}
				final MusicList requestData = (MusicList) data;
				
				// In edit mode only like entries are toggled. Other entries fall through to the
				// normal click handling.
				if(m_catAdapter.isEdit())
				{
					if(m_catAdapter.isLikeItem(position-1)){
						m_catAdapter.selectItem(requestData);
						
						return;
					}					
				}
				
				// An entry with serverlistid -1 is the "create list" slot, not a real list.
				if(requestData.serverlistid==-1)
				{
					MusicListMgr.getInst().showCreateListView(MyMusicListFragment.this.getActivity());
					return;
				}
				else
				{
					// Only "mylist" is kept as the source; any other value, including null,
					// becomes "mylike".
					String source=SOURCE.equals(requestData.source)?SOURCE:"mylike";
					  UmengEventTracker.trackClickMusicList(requestData,source);
					 FragmentControl.getInstance().showMainFrag(MusicListDetailFragment.
							newInstance(requestData, source), "MusicListDetailFragment");
				}
				
				
			}
		};
		m_xListView.setOnItemClickListener(itemClickListener);
		

		//adapter
		m_catAdapter = new StaggeredMyMusicListLibAdapter(getActivity());
		m_xListView.setAdapter(m_catAdapter);
		SheetList libSheetList=ModMgr.getListMgr().getSheetList();
		// Like entries are added before the user lists, the same order listob uses when it
		// rebuilds.
		m_catAdapter.addLikeItem(libSheetList.getSheetArr());
		MusicListMgr mym=MusicListMgr.getInst();
		m_catAdapter.addItemTop(mym.getMusicList());
		m_catAdapter.notifyDataSetChanged();
		
		MessageManager.getInstance().attachMessage(MessageID.OBSERVER_LIST,
                listob);
		return rootview;
	}
	boolean bload=false;;
	XListView m_xListView;

	private String strKey="";
	public void setKey(String strKey)
	{
		this.strKey=strKey;
	}

	/**
	 * A general list change rebuilds both groups. Inserting or deleting a list refreshes only the
	 * user lists from MusicListMgr.
	 */
	ListObserver listob =new ListObserver(){
    	@Override
    	public void IListObserver_musiclistChange( )
    	{ 
    		SheetList libSheetList=ModMgr.getListMgr().getSheetList();
    		m_catAdapter.addLikeItem(libSheetList.getSheetArr());
    		MusicListMgr mym=MusicListMgr.getInst();
    		m_catAdapter.addItemTop(mym.getMusicList());
    		m_catAdapter.notifyDataSetChanged();
    	}
    	@Override
    	public void IListObserver_insertList(int listid)
    	{
    		MusicListMgr mym=MusicListMgr.getInst();
    		m_catAdapter.addItemTop(mym.getMusicList());
			m_catAdapter.notifyDataSetChanged();
    	}
    	@Override
    	public void IListObserver_deleteList(int listid)
    	{
    		MusicListMgr mym=MusicListMgr.getInst();
    		m_catAdapter.addItemTop(mym.getMusicList());
			m_catAdapter.notifyDataSetChanged();
    	}
	};
	


	public void Resume() {
		super.Resume();
	}
	


	public void Pause() {
		super.Pause();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Undoes the registration made in onCreateView so the manager stops calling into this
		// fragment.
		MessageManager.getInstance().detachMessage(MessageID.OBSERVER_LIST,
				listob);
	}
}
