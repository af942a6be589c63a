/*
 * Shows the history of browsed song lists, newest first, under a fixed title with a return button
 * that closes the fragment. The history is copied once in onCreateView. No observer is attached,
 * so later history changes do not reach an open view. Taps follow the same rules as
 * MyMusicListFragment but have no edit mode.
 */
package com.zenbedor.ui.mine;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.konking.R;
import com.zenbedor.mod.list.MusicList;
import com.zenbedor.mod.list.SheetList;
import com.zenbedor.ui.lib.BaseSwipeFragment;
import com.zenbedor.ui.lib.FragmentControl;
import com.zenbedor.ui.music.MusicListDetailFragment;
import com.zenbedor.ui.music.MusicListMgr;
import com.zenbedor.ui.waterfall.StaggeredMusicListLibAdapter;
import com.zenbedor.umengkit.UmengEventTracker;
import com.huewu.pla.lib.internal.PLA_AdapterView;

import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.XListView;

public class SheetHistoryFragment extends BaseSwipeFragment {
	public static final String Tag = "SheetHistoryFragment";
	public static final String SOURCE="mylist";
	

	
	
	StaggeredMusicListLibAdapter m_catAdapter;
	


	View rootview;
	
	public static final SheetHistoryFragment newInstance() {
		SheetHistoryFragment f = new SheetHistoryFragment();
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootview = inflater.inflate(R.layout.myfupic_fragment, container, false);
		
        TextView ttview=(TextView) rootview.findViewById(R.id.headtitle);

        // The title reads "Song list browsing history" for this screen.
        ttview.setText("歌单浏览历史");
        View mbbtn=rootview.findViewById(R.id.returnbtn);
		mbbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close(); 
			}
		});	
		m_xListView = (XListView) rootview.findViewById(R.id.waterfall_list);
		
		m_xListView.setPullLoadEnable(false);
		m_xListView.setPullRefreshEnable(false);

		PLA_AdapterView.OnItemClickListener itemClickListener = new PLA_AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(PLA_AdapterView<?> parent, View view, int position,
					long id) {
				// Shifted by one for the list's header row. A null item is ignored.
				Object data = m_catAdapter.getItem(position - 1);
				if (data == null) {
					return;
				}
				final MusicList requestData = (MusicList) data;
				// serverlistid -1 marks the slot that opens the create-list dialog instead of a
				// detail page.
				if(requestData.serverlistid==-1)
				{
					MusicListMgr.getInst().showCreateListView(getActivity());
					return;
				}
				else
				{
					// Only "mylist" is kept as the source; anything else, including null, is
					// reported and passed on as "mylike".
					String source=SOURCE.equals(requestData.source)?SOURCE:"mylike";
					  UmengEventTracker.trackClickMusicList(requestData,source);
					 FragmentControl.getInstance().showMainFrag(MusicListDetailFragment.
							newInstance(requestData, source), "MusicListDetailFragment");
				}
				
				
			}
		};
		m_xListView.setOnItemClickListener(itemClickListener);
		

		//adapter
		m_catAdapter = new StaggeredMusicListLibAdapter(getActivity());
		m_xListView.setAdapter(m_catAdapter);
		SheetList  sheetlist=ModMgr.getListMgr().getHistorySheetList();
		List<MusicList> playlist=new ArrayList<MusicList>();
		  
		// Copies the history in reverse: for [X,Y,Z], len is 3, and i = 0, 1, 2 reads indexes 2,
		// 1, 0, giving [Z,Y,X].
		int len=sheetlist.getSheetArr().size();
		for(int i=0;i<sheetlist.getSheetArr().size();i++) //加入历史歌单
		{
			playlist.add(sheetlist.getSheetArr().get(len-i-1));
		}
		// The reversed copy fills the adapter once; nothing in this fragment reloads it later.
		m_catAdapter.addItemTop(playlist);
		m_catAdapter.notifyDataSetChanged();
		
		
		return rootview;
	}
	boolean bload=false;;
	XListView m_xListView;

	private String strKey="";
	public void setKey(String strKey)
	{
		this.strKey=strKey;
	}

	


	public void Resume() {
		super.Resume();
	}
	


	public void Pause() {
		super.Pause();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();

	}
}
