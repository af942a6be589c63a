/*
 * Shows one of two song lists, picked by the "key" argument: the user's music list for "mine" or
 * the downloaded list for "down". Either list is copied newest-first into likeidarr and given to
 * the adapter. likeidarr is also what gets played, so play positions index into that reversed
 * copy. Edit mode lets the user tick items and delete them after a confirmation dialog. listob and
 * ob are attached to MessageManager in onCreateView and detached in onDestroy. listob rebuilds the
 * copy when the shown list changes, and ob redraws rows when playback starts or pauses.
 */
package com.zenbedor.ui.mine;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.zenbedor.base.bean.MusicItem;
import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.base.config.LocalADMgr;
import com.zenbedor.base.uilib.AlertDialog;
import com.zenbedor.core.messagemgr.MessageID;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.core.observers.ext.ListObserver;
import com.zenbedor.core.observers.ext.MusicObserver;
import com.zenbedor.konking.MainActivity;
import com.zenbedor.konking.R;
import com.zenbedor.mod.list.MusicList;
import com.zenbedor.ui.lib.BaseSwipeFragment;
import com.zenbedor.ui.music.MusicLikeMgr;
import com.zenbedor.ui.music.MusicPlayActivity;
import com.zenbedor.ui.music.service.MusicControl;
import com.zenbedor.ui.setting.StaggeredMyMusicAdapter;

import java.util.ArrayList;

public class MyMusicFragment extends BaseSwipeFragment {

	public static final String Tag = "MyMusicFragment";


	private String key;

	
	private String name;
	


	/**
	 * Arguments are set only for a non-empty key. With a null or empty key, onCreateView leaves
	 * key as it is, so a value given through setKey still applies.
	 */
	public static final MyMusicFragment newInstance(String key,String name) {
		MyMusicFragment f = new MyMusicFragment();

		if (TextUtils.isEmpty(key) == false) {
			Bundle bundle = new Bundle(1);
			bundle.putString("key", key);
			bundle.putString("name", name);
			f.setArguments(bundle);
		}
		return f;
	}


	private StaggeredMyMusicAdapter adapter;
	View rootview;
	ListView m_xListView;
	
	MusicList curlist;
	/**
	 * Reversed copy of curlist, rebuilt by onCreateView and reloaddata and handed to
	 * MusicControl.playList, so its indexes are the play positions.
	 */
	ArrayList<MusicItem> likeidarr=new ArrayList<MusicItem>();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container,savedInstanceState);
		Bundle b = getArguments();
		if (b != null) {
		key = b.getString("key");
		name = b.getString("name");
		}		
		rootview = inflater.inflate(R.layout.mymusic_fragment, container, false);
		m_xListView = (ListView) rootview.findViewById(R.id.waterfall_list);
		
		adapter =new StaggeredMyMusicAdapter(getActivity());
		m_xListView.setAdapter(adapter);
		
		View loginbtn=rootview.findViewById(R.id.loginbtn);
		loginbtn.setOnClickListener(onclick);
		
		View toppanel=rootview.findViewById(R.id.toppanel);
		likeidarr.clear();
		
		// Walking from size-1 down to 0 puts the last entry first: curlist [A,B,C] becomes
		// likeidarr [C,B,A].
		if("mine".equals(key))
		{
			curlist=ModMgr.getListMgr().getMusicList();
			for(int i=curlist.size()-1;i>=0;i--)
			{
				likeidarr.add(curlist.get(i)); 
			}
			// The login prompt is made visible only for the "mine" list when no user is logged in.
			if(!ModMgr.getUserMgr().isLogin())
			{
				loginbtn.setVisibility(View.VISIBLE);	
			}
			toppanel.setVisibility(View.VISIBLE);
			TextView musicnumtv=(TextView)rootview.findViewById(R.id.musicnum);
			// Shows the count in brackets, for example "(3)" for three songs.
			musicnumtv.setText("("+likeidarr.size()+")");
		}
		else if("down".equals(key))
		{
			curlist=ModMgr.getListMgr().getDownMusicList();
			for(int i=curlist.size()-1;i>=0;i--)
			{
				likeidarr.add(curlist.get(i)); 
			}
			// Downloaded lists switch the adapter to its download row type and hide the top panel.
			adapter.setListTypeDown();
			toppanel.setVisibility(View.GONE);
		}
		{
			
			
			// This bare block runs for every key, so these buttons are wired even when neither
			// branch above matched.
			rootview.findViewById(R.id.playall).setOnClickListener(onclick);
			rootview.findViewById(R.id.itemselbtn).setOnClickListener(onclick);
			rootview.findViewById(R.id.selall).setOnClickListener(onclick);
			rootview.findViewById(R.id.okbtn).setOnClickListener(onclick);
			
			rootview.findViewById(R.id.delbtn).setOnClickListener(onclick);
			rootview.findViewById(R.id.addbtn).setOnClickListener(onclick);
			
			
		}
		
		 adapter.addItemTop(likeidarr);
		
		
		View emptyview=rootview.findViewById(R.id.emptyview);
		// An unknown or null key leaves likeidarr empty, so the empty view shows in that case too.
		if(likeidarr.size()==0)
			emptyview.setVisibility(View.VISIBLE);
		else
			emptyview.setVisibility(View.INVISIBLE);
		
		View emptybtn=rootview.findViewById(R.id.emptybtn);
		emptybtn.setOnClickListener(onclick);
		
		
		m_xListView.setOnItemClickListener(listener);
		
		
		// These registrations are undone in onDestroy; without that, the manager would keep
		// calling into this fragment after it is gone.
		MessageManager.getInstance().attachMessage(MessageID.OBSERVER_LIST, 
				 listob);
        MessageManager.getInstance().attachMessage(MessageID.OBSERVER_MUSIC, 
        		ob);
		
		
		return rootview;
	}
	

	
	
	/**
	 * Dispatches on the clicked view's id. "playall" starts likeidarr at index 0, the newest
	 * entry. "selall" reads the checkbox state after the click and passes it to the adapter.
	 */
	View.OnClickListener onclick=new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			if(v.getId()==R.id.emptybtn)
			{
				MainActivity a=MainActivity.getInstance();
				a.selecttab(0);
			}
			else if(v.getId()==R.id.loginbtn)
			{
				ModMgr.getUserMgr().Login(MyMusicFragment.this.getActivity());
			}
			else if(v.getId()==R.id.playall)
			{
				MusicControl.getInstance().playList(likeidarr,0,"mymusic");
			}
			else if(v.getId()==R.id.itemselbtn)
			{
				setEditMode(true);
			}
			else if(v.getId()==R.id.okbtn)
			{
				
				setEditMode(false);
			}
			else if(v.getId()==R.id.selall)
			{
				CheckBox cb=(CheckBox) rootview.findViewById(R.id.selall);
				if(cb.isChecked())
				{
					adapter.selectall(true);
				}
				else
				{
					adapter.selectall(false);
				}
			}
			else if(v.getId()==R.id.delbtn){
				 // The positive button runs mLsn2 and the negative button only closes the dialog.
				 AlertDialog.Builder build=new AlertDialog.Builder(v.getContext()).setTitle("删除歌曲")
	    		.setMessage("确定要删除选中歌曲吗？").setPositiveButton("确定",mLsn2).setNegativeButton("取消",null);
	    		build.show();	
			}
		}
	};
	
	 /**
	  * Passes the adapter's ticked items to MusicLikeMgr.removeLikeArr. Nothing is reloaded here:
	  * the rows change only when listob reports a change to curlist.
	  */
	 DialogInterface.OnClickListener mLsn2=new  DialogInterface.OnClickListener(){
	    	@Override
	    	public void onClick(DialogInterface dialog,int which)
	    	{
	    		ArrayList<MusicItem> delarr=adapter.getSelList();
	    		MusicLikeMgr.getInst().removeLikeArr(delarr);
	    		return  ;
	    	}
	    };
	/**
	 * Mirrors the adapter's edit state; item clicks check it to choose between selecting and
	 * playing.
	 */
	boolean mbEditMode=false;
	void setEditMode(boolean editmode)
	{
		// Repeated calls with the same state return early, so okbtn outside edit mode does
		// nothing.
		if(mbEditMode==editmode)
			return;
		mbEditMode=editmode;
		adapter.setEditMode(editmode);
		View  bottompanel=rootview.findViewById(R.id.bottompanel);
		View subtop=rootview.findViewById(R.id.subtop);
		CheckBox cb=(CheckBox) rootview.findViewById(R.id.selall);
		if(editmode){
			// Entering edit mode clears the select-all box so it does not show a state left over
			// from an earlier session.
			cb.setChecked(false);
			bottompanel.setVisibility(View.VISIBLE);
			subtop.setVisibility(View.VISIBLE);
			
			}
		else{
			bottompanel.setVisibility(View.GONE);
			subtop.setVisibility(View.INVISIBLE);
			
		}	
	}
	

	
	@Override
	public void onDestroy() {
		MessageManager.getInstance().detachMessage(MessageID.OBSERVER_LIST, 
				 listob);
        MessageManager.getInstance().detachMessage(MessageID.OBSERVER_MUSIC, 
        		ob);
		super.onDestroy();

	}
	
	/**
	 * Fetches curlist again for the current key, because the manager may return a new object. It
	 * then rebuilds the reversed copy, refreshes the count for "mine", pushes the rows to the
	 * adapter and sets the empty view. The login button is not touched here.
	 */
	void  reloaddata()
	{
	
		likeidarr.clear();
		if("mine".equals(key))
		{
			curlist=ModMgr.getListMgr().getMusicList();
			for(int i=curlist.size()-1;i>=0;i--)
			{
				likeidarr.add(curlist.get(i)); 
			}

			TextView musicnumtv=(TextView)rootview.findViewById(R.id.musicnum);
			musicnumtv.setText("("+likeidarr.size()+")");
		}
		else if("down".equals(key))
		{
			curlist=ModMgr.getListMgr().getDownMusicList();
			for(int i=curlist.size()-1;i>=0;i--)
			{
				likeidarr.add(curlist.get(i)); 
			}
			

		}
		adapter.addItemTop(likeidarr);
		adapter.notifyDataSetChanged();
		
		View emptyview=rootview.findViewById(R.id.emptyview);
		if(likeidarr.size()==0)
			emptyview.setVisibility(View.VISIBLE);
		else
			emptyview.setVisibility(View.INVISIBLE);
	}
	
	ListObserver listob=new ListObserver(){

		@Override
		public void IListObserver_updateMusic(MusicList list) {
			// Compared by reference, so only a change reported for the exact list object shown
			// causes a reload.
			if(curlist==list)
			{
				reloaddata();	
			}
		}
		};
		
	
	  /**
	   * Checks run in order: the VIP gate for downloads, then the ad click, then edit-mode
	   * selection, then opening the player for the song already playing, and otherwise playback
	   * from the clicked row.
	   */
	  AdapterView.OnItemClickListener listener= new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if("down".equals(key)){
		    		  // The config value defaults to true when it is absent, so the gate is on
		    		  // unless it is turned off. Any vipStatus other than 1 gets the dialog.
		    		  boolean bvip1play=ConfMgr.getBoolValue("appconfig","playdownvip1", true);
					  if(true==bvip1play)
					  {
						   int status=ModMgr.getUserMgr().vipStatus();
						   if(status!=1)
					       {
							   AlertDialog.Builder build=new AlertDialog.Builder(view.getContext()).
							    		setMessage("下载歌曲的播放暂时只对VIP用户开放，现在开通会员还有更多福利哦").
							    		setPositiveButton("开通会员",mLsn1 ).setNegativeButton("取消",null);
							    		build.show();	
								return;
					       }						   
					   }
		    	  }
		    	  MusicItem  itemdata=(MusicItem) m_xListView.getItemAtPosition(position);
		    	  // A true result means the click belonged to an ad and has been handled, so
		    	  // nothing further happens.
		    	  if( LocalADMgr.getInstance().doADClick(itemdata, view))
		    	  {
		    		  return;  
		    	  }
		    	  if(mbEditMode)
		    	  {
					adapter.selectItem(itemdata);		    		  
		    	  }
		    	  else
		    	  {
		    		  MusicItem playmusic=MusicControl.getInstance().getPlayMusic();
		    		  // Matched by id, not by reference. Tapping the song already playing opens
		    		  // the player screen instead of restarting it.
		    		  if(playmusic!=null && itemdata.id==playmusic.id)
		    		  {
		    			  Intent i = new Intent(view.getContext(), MusicPlayActivity.class);				
		    			  MyMusicFragment.this.getActivity().startActivity(i);
		    			  return;
		    		  }
		    		 // Converts the list-view position to an index into likeidarr before playback
		    		 // starts there.
		    		 position=adapter.getRealPos(position);
			    	 MusicControl.getInstance().playList(likeidarr,position,"mymusic");
		    	   
		    	  }
			}
	    }; 
	    
		/**
		 * Opens the VIP info screen from the download gate dialog.
		 */
		DialogInterface.OnClickListener mLsn1=new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent1=new Intent(MyMusicFragment.this.getActivity(),com.zenbedor.ui.setting.VipInfoActivity.class);
				MyMusicFragment.this.getActivity().startActivity(intent1);	
			}
		};	

	    /**
	     * Only start and pause redraw the rows; the other callbacks are left empty. The adapter
	     * null check guards against callbacks arriving before onCreateView has created it.
	     */
	    MusicObserver ob=new MusicObserver()
	    {
			@Override
			public void IMusicObserver_ChangeMusic() {
				
			}
			@Override
			public void IMusicObserver_PlayStart() {
				if(adapter!=null)
					adapter.notifyDataSetChanged();
			}
			@Override
			public void IMusicObserver_PlayPause(boolean pause) {
				if(adapter!=null)   
					adapter.notifyDataSetChanged();
			}
			@Override
			public void IMusicObserver_PlayRealStart() {
				
			}
			@Override
			public void IMusicObserver_PlayProgress(int pos) {
				
			}
			@Override
			public void IMusicObserver_PlayComplete() {
			
			}
			@Override
			public void IMusicObserver_SeekComplete() {
				
			}
			@Override
			public void IMusicObserver_VideoComplete() {
				
			}
	    	
	    };
   
	/**
	 * onCreateView replaces this value whenever the fragment has arguments.
	 */
	public void setKey(String strKey) {
		key=strKey;
		
	}
	
	
	public void close()
	{
		super.close();
	}
	
	public  void Resume()
	{
		super.Resume();
	}
	public  void Pause()
	{
		super.Pause();
	}
	
	
}
