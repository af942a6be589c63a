/*
 * Shows hot search terms as numbered pairs in two columns and passes a tapped term to a
 * SearchDelegate. onCreateView calls loadData once the root view exists, and loadData requests the
 * list through SearchHistory. The result callback keeps an even-length copy of the list and builds
 * one row per pair in the hotsearch container. Each panel's view id is 1000 plus its term index,
 * and the click listener subtracts 1000 to find the term.
 */
package com.zenbedor.ui.search;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbedor.konking.R;
import com.zenbedor.mod.common.SearchHistory;
import com.zenbedor.ui.common.ResultDelegate;
import com.zenbedor.ui.lib.BaseFragment;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class  HotSearchFragment extends BaseFragment {
	public static final String Tag="HotSearchFragment";
	boolean bload=false;
	View rootview;
	ArrayList<String> arrhotsearch;
	ResultDelegate onHotSearchResult=new ResultDelegate() {
		
		@Override
		public void onResult(boolean bsuc) {
			ArrayList<String> arr=SearchHistory.getInstance().getHotSearchArr();
			if(arr!=null){
				arrhotsearch=new ArrayList<String>();
				// Drops an odd last term so every row has both a left and a right entry: 7 terms
				// give 6.
				int pairntnum=arr.size()/2*2;
				for (int i = 0; i <pairntnum ; i++) {
					if(i<arr.size()){
						arrhotsearch.add(arr.get(i));
					}
				}
				initHotSearchPanel();
			}
		}
	};
	SearchDelegate delegate;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootview=inflater.inflate(R.layout.channellib_fragment, container, false);
		loadData();
		return rootview;
	}
	
	View.OnClickListener onclick=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Reverses the id scheme from initHotSearchPanel: id 1003 is term 3, the right entry
			// of the second row.
			int ind=v.getId()-1000;
			// Ids outside the range of current terms are ignored.
			if(ind<0 || ind>=arrhotsearch.size())return;
			String str=arrhotsearch.get(ind);
			if(delegate!=null){
				delegate.search(str);
			}
		}
	};
	
	
	/**
	 * Appends rows without clearing the container. Pair i shows term 2i on the left and term 2i+1
	 * on the right, numbered from 1: pair 0 shows 1 and 2.
	 */
	void initHotSearchPanel(){
		int pairtnum=arrhotsearch.size()/2;
		LinearLayout ll=(LinearLayout) rootview.findViewById(R.id.hotsearch);
		for (int i = 0; i <pairtnum; i++) {
			View itemroot=LayoutInflater.from(rootview.getContext()).inflate(R.layout.hotsearchitem, null);
			ll.addView(itemroot);
			
			//left
			View item=itemroot.findViewById(R.id.leftpanel);
			item.setOnClickListener(onclick);
			// The id must be set here because onclick recovers the term index as id minus 1000;
			// left panels get even indexes and right panels odd ones.
			item.setId(1000+i*2);
			TextView tv=(TextView) itemroot.findViewById(R.id.lefttip);
			int ind=i*2+1;
			tv.setText(""+ind);
			tv=(TextView) itemroot.findViewById(R.id.lefttv);
			tv.setText(arrhotsearch.get(i*2));

			//right
			item=itemroot.findViewById(R.id.rightpanel);
			item.setOnClickListener(onclick);
			item.setId(1000+1+i*2);
			tv=(TextView) itemroot.findViewById(R.id.righttip);
			ind=i*2+2;
			tv.setText(""+ind);
			tv=(TextView) itemroot.findViewById(R.id.righttv);
			tv.setText(arrhotsearch.get(i*2+1));
		}
	}
	
	@Override
	public void loadData() {
		// The request waits until a root view exists, since the panel cannot be built without it.
		// bload then limits it to a single request.
		if(bload || rootview==null)return;
		bload=true;
		SearchHistory.getInstance().requesthotsearch(onHotSearchResult);
	}
	
	public void setDelegate(SearchDelegate delegate) {
		this.delegate = delegate;
	}
	
	@Override
	public void Resume() {
		super.Resume();
		// Paired with onPageEnd in Pause, so the analytics page time for Tag covers the span
		// between Resume and Pause.
		MobclickAgent.onPageStart(Tag);
	}
	
	@Override
	public void Pause() {
		super.Pause();
		MobclickAgent.onPageEnd(Tag);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
