/*
 * Shows the videos from the list manager's AnimList in a staggered XListView with pull-refresh and
 * pull-load turned off. The list is copied in reverse index order and handed to the adapter. It is
 * filled first when the view is created and again on each updateAnim event from a ListObserver,
 * which is attached in onCreateView and detached in onDestroy. A tap first lets LocalADMgr handle
 * the item as an ad click and otherwise opens AnimPageFragment for it.
 */
package com.zenbedor.ui.mine;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenbedor.base.bean.VideoItem;
import com.zenbedor.base.config.LocalADMgr;
import com.zenbedor.core.messagemgr.MessageID;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.core.observers.ext.ListObserver;
import com.zenbedor.konking.R;
import com.zenbedor.mod.list.AnimList;
import com.zenbedor.ui.lib.BaseSwipeFragment;
import com.zenbedor.ui.lib.FragmentControl;
import com.zenbedor.ui.video.AnimPageFragment;
import com.zenbedor.ui.waterfall.StaggeredAnimAdapter;
import com.huewu.pla.lib.internal.PLA_AdapterView;

import java.util.ArrayList;

import me.maxwin.view.XListView;

public class MyAnimFragment extends BaseSwipeFragment{
	public final static String Tag = "MyAnimFragment";
 
   
	private StaggeredAnimAdapter adapter;
	XListView m_xListView;
	private String key;
	private String name;
	/**
	 * Arguments are attached only when key is non-empty, so name is stored only in that case too.
	 * Otherwise the fragment has no arguments and both fields stay null.
	 */
	public static final MyAnimFragment newInstance(String key,String name)
	{
		MyAnimFragment f = new MyAnimFragment();		
		if(!TextUtils.isEmpty(key))
		{
			Bundle bundle = new Bundle(1);
			bundle.putString("key", key);
			bundle.putString("name", name);
			f.setArguments(bundle);
		}
		return f;
	}
    ListObserver listob = new ListObserver() {
		
		// Ignores the list passed in and rereads AnimList from ModMgr in reloaddata.
		@Override
		public void IListObserver_updateAnim(com.zenbedor.mod.list.AnimList list) {
			reloaddata();
		}
	};
    PLA_AdapterView.OnItemClickListener listener = new PLA_AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(PLA_AdapterView<?> parent, View view,
				int position, long id) {
			VideoItem item = (VideoItem) m_xListView.getItemAtPosition(position);
			// A null item at the tapped position is ignored.
			if(item!=null )
			{ 
				// When LocalADMgr reports that it handled the click, the detail page is not
				// opened.
				if(LocalADMgr.getInstance().doADClick(item, view))
					return ;
				AnimPageFragment fg =  AnimPageFragment.newInstance(item,"myanim");
				FragmentControl.getInstance().showMainFrag(fg, "AnimPageFragment");
	
			}
				
		}
	};
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
    		Bundle savedInstanceState) {
		// The superclass view is discarded, and this fragment returns its own inflated layout.
		super.onCreateView(inflater, container, savedInstanceState);

    	Bundle args = getArguments(); 
    	// A key set through setKey is overwritten here whenever arguments exist.
    	if(args!=null){
    		key = args.getString("key");
    		name = args.getString("name");
    	}     	
        View view = inflater.inflate(R.layout.myanim_fragment, container, false);
        view.setBackgroundColor(Color.WHITE);

    

		MessageManager.getInstance().attachMessage(MessageID.OBSERVER_LIST, listob);

        m_xListView = (XListView) view.findViewById(R.id.waterfall_list);
  
        m_xListView.setPullLoadEnable(false);
        m_xListView.setPullRefreshEnable(false);
        adapter = new StaggeredAnimAdapter(getActivity());

        m_xListView.setAdapter(adapter);
        AnimList animlist = ModMgr.getListMgr().getAnimList();
        ArrayList<VideoItem> tlist = new ArrayList<VideoItem>();
        // Copies in reverse index order, so an AnimList of [a, b, c] is handed to the adapter as
        // [c, b, a].
        for(int i = animlist.size()-1;i>=0;i--)
        {
        	VideoItem m = animlist.get(i);
        	tlist.add(m); 
        } 
        adapter.addItemTop(tlist);

        m_xListView.setOnItemClickListener(listener);
        return view;
    }

 

	@Override
	public void onDestroy() {
		MessageManager.getInstance().detachMessage(MessageID.OBSERVER_LIST, listob);

		super.onDestroy();
	}

	/**
	 * Builds the same reversed copy as onCreateView, gives it to addItemTop again and then
	 * notifies the adapter so the list redraws.
	 */
	void reloaddata()
	{
		AnimList animlist = ModMgr.getListMgr().getAnimList();
        ArrayList<VideoItem> tlist = new ArrayList<VideoItem>();
        for(int i = animlist.size()-1;i>=0;i--)
        {
        	VideoItem m = animlist.get(i);
        	tlist.add(m); 
        } 
        adapter.addItemTop(tlist);
        adapter.notifyDataSetChanged();
	}
 
	public void setKey(String key) {
		this.key = key;
	}


	@Override
	public void close() {
		super.close();
	}

	@Override
	public void Resume() {
		super.Resume();
	}

	@Override
	public void Pause() {
		super.Pause();
	}
 
 
}
