/*
 * Shows hot search words in a MultipleTextView and passes a tapped word to the SearchDelegate.
 * onCreateView sets the click listener and requests the word list through RequestorFactory. The
 * response callback parses the JSON and stores the list that click positions index into. onDestroy
 * drops the delegate, so later clicks reach no one.
 */
package com.zenbedor.ui.search;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.zenbedor.base.uilib.MultipleTextView;
import com.zenbedor.base.utils.JsonUtils;
import com.zenbedor.konking.R;
import com.zenbedor.ui.emojinet.GaoINet;
import com.zenbedor.ui.emojinet.RequestorFactory;
import com.zenbedor.ui.lib.BaseFragment;
import com.zenbedor.ui.lib.FragmentControl;
import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.Map;

public class SearchFragment extends BaseFragment implements MultipleTextView.OnMultipleTVItemClickListener, GaoINet.Delegate{
	public static final String Tag="SearchFragment";
	SearchDelegate delegate;
	View rootview;
	List<String> m_searchArr;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
	    rootview=inflater.inflate(R.layout.search_fragment, container, false);
		MultipleTextView mtv = (MultipleTextView) rootview.findViewById(R.id.search_hot_words_tv);
		mtv.setOnMultipleTVItemClickListener(this);
		
		// The response comes back through onGaoNetResponseComplete because this fragment is passed
		// as the delegate. Until it arrives, m_searchArr stays null and clicks are ignored.
		RequestorFactory.createRequest(RequestorFactory.RequestType.SEARCH_TIP, null, this).requestNextPage();

		return rootview;
	}
	public void setDelegate(SearchDelegate delegate) {
		this.delegate = delegate;
	}

	private View.OnTouchListener touchListener=new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) { {
			if(v!=null){
				switch (v.getId()) {
				case R.id.searchbar:
                        FragmentControl.getInstance().showMainFrag(SearchOtherFragment.newInstance(null,0), "SearchOtherFragment");
					
					return true;
				}
			}
		}
		return false;
		}
	};

	@Override
	public void onGaoNetResponseComplete(String json) 
	{
		MultipleTextView mtv = (MultipleTextView)rootview.findViewById(R.id.search_hot_words_tv);
		Map<String, String> map = JsonUtils.jsonToMap(json);
		// Only a response whose "success" value is "ok" updates the list. A null map or any other
		// value leaves the words shown before.
		if (map != null && "ok".equals(map.get("success")))
		{
			// The "list" entry is itself JSON text, parsed into strings. Position i in the view
			// later maps to m_searchArr.get(i).
			List<String> arrList = JsonUtils.jsonToList(map.get("list"));
			m_searchArr = arrList;
			if(m_searchArr!=null){
				mtv.setTextViews(m_searchArr);
			}
		}
	}
	@Override
	public void onMultipleTVItemClick(View view, int position) 
	{
		if(m_searchArr==null)
			return;
		// Positions outside the stored list are ignored.
		if(position<0 || position>=m_searchArr.size())return;
		if(delegate!=null){
			delegate.search(m_searchArr.get(position));
		}
	}
	@Override
	public void Resume() {
		super.Resume();
		MobclickAgent.onPageStart(Tag);
	}
	
	@Override
	public void Pause() {
		super.Pause();
		MobclickAgent.onPageEnd(Tag);
	}
	
	@Override
	public void onDestroy() {
		// Cleared before the base teardown, so no click after destruction can reach the old
		// delegate.
		delegate=null;
		super.onDestroy();
	}
}
