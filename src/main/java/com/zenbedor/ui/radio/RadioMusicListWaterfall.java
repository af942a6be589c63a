/*
 * Shows the paged song list of one radio and plays a tapped song through UploadRadioMgr.
 * createView must run first; it builds the dispatcher keyed by the radio's id, wires the list and
 * adapter, and turns pull-to-refresh off, so loads start from the load-more footer,
 * onHeaderViewGlobalLayout or refresh(). Replies reach onGaoNetResponseComplete, where a first
 * page is prepended and later pages are appended. destroy clears the dispatcher's delegate and
 * drops the list and adapter.
 */
package com.zenbedor.ui.radio;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.zenbedor.base.bean.MusicItem;
import com.zenbedor.base.bean.RadioItem;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.KwDate;
import com.zenbedor.konking.R;
import com.zenbedor.ui.emojinet.GaoINet;
import com.zenbedor.ui.emojinet.RequestDispatcher;
import com.zenbedor.ui.emojinet.RequestUtils;
import com.zenbedor.ui.emojinet.RequestorFactory;
import com.zenbedor.ui.emojinet.base.MusicResponse;
import com.zenbedor.ui.radio.up.UploadRadioMgr;
import com.huewu.pla.lib.internal.PLA_AbsListView;
import com.huewu.pla.lib.internal.PLA_AdapterView;

import me.maxwin.view.XListView;

public class RadioMusicListWaterfall implements XListView.IXListViewListener ,
										  GaoINet.Delegate
{
	XListView								m_xListView;
	StaggeredRadioMusicAdapter				m_catAdapter;	
	KwDate									m_refreshDate;	
	
	RequestDispatcher						m_dispatcher;		
	Activity						mActivity;
	String							strSource;
	protected int                                		status = 0;
	RadioItem									radioItem;

	public void createView(View view,Activity activity, RadioItem curradioItem){
	    mActivity = activity;
	    this.radioItem = curradioItem;
		// The radio's numeric id is turned into the dispatcher's string key, e.g. id 42 becomes
		// "42".
		m_dispatcher = RequestorFactory.createRequest(RequestorFactory.RequestType.RADIO_MUSICLIST, "" + curradioItem.id, this);

		m_xListView = (XListView)view.findViewById(R.id.musiclist);
        m_xListView.setPullLoadEnable(true);
        // With pull-down off, the footer and refresh() are the only ways to load.
        m_xListView.setPullRefreshEnable(false);
        PLA_AdapterView.OnItemClickListener l = new PLA_AdapterView.OnItemClickListener() {			
			@Override
			public void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id) {
				MusicItem item = (MusicItem) m_xListView.getItemAtPosition(position);
				if (item != null)
				{
				    // A song with stat 1 shows a deleted-source toast and is not played.
				    if (item.stat == 1)
				    {
				        BaseToast.show("该歌曲源被删除，请从列表中删除");
				        return;
				    }
				    
		            // play the selected song of this radio
		            UploadRadioMgr.getInstance().playRadioMusic(radioItem, item, null);
				}
			}
		};
		m_xListView.setOnItemClickListener(l);
		m_xListView.setXListViewListener(this);
		// The adapter also receives the radio item, together with its rows.
		m_catAdapter = new StaggeredRadioMusicAdapter(view.getContext(), radioItem);
		m_xListView.setAdapter(m_catAdapter);    
		m_xListView.setCustomOnScrollListener(new PLA_AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(PLA_AbsListView view, int scrollState) {				
			}
			
			@Override
			public void onScroll(PLA_AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}
		
	public void destroy()
	{
		m_xListView = null;
		m_catAdapter = null;
		if (m_dispatcher != null)
		{
			m_dispatcher.setDelegate(null);
		}
		m_dispatcher = null;
	}	

	
	@Override
	public void onHeaderViewGlobalLayout() {
		m_xListView.startRefresh(true);
	}
	
	@Override
	public void onRefresh(boolean ifHeaderRefresh) {
		if (m_dispatcher == null) {
			return;
		}
		m_xListView.setRefreshTime(getRefreshTime());
		m_dispatcher.refresh(false);
	}

	@Override
	public void onLoadMore() {
		if (m_dispatcher != null && !m_dispatcher.isRequesting()) {
			// With an empty adapter, a full refresh is started instead of a next-page request.
			if (m_catAdapter.getCount() == 0) {
				m_xListView.startRefresh(false);
			} else {
				m_dispatcher.requestNextPage();
			}
		}
	}
	
	/**
	 * Reloads through the dispatcher and does nothing after destroy.
	 */
	public void refresh()
	{
		if (m_dispatcher != null)
		{
			m_dispatcher.refresh(false);
		}
	} 
	
	/**
	 * Redraws the rows from the adapter's current data without fetching.
	 */
	public void updatelist()
	{
	    m_catAdapter.notifyDataSetChanged();
	}
	
	public void executeScrollTop()
	{
		m_xListView.smoothScrollToPosition(0);
	}

	@Override
	public void onGaoNetResponseComplete(String response)
	{
		m_xListView.stopRefresh();
		m_xListView.stopLoadMore();

		// A null dispatcher (after destroy) or an empty body clears the footer and shows a failure
		// toast.
		if (m_dispatcher == null || TextUtils.isEmpty(response)) {
			m_xListView. setFootViewNull();
			BaseToast.show("搜索失败，请稍后再试");
			return;
		}

		// parse result
		MusicResponse musciResponse = RequestUtils.parseMusicJson(response);
		
		// An empty page clears the footer and leaves the existing rows and paging state unchanged.
		if (musciResponse.videoList.isEmpty()) {
			m_xListView. setFootViewNull();
			return;
		}

		// save total page count of result
		m_dispatcher.setTotalPage(musciResponse.iTotalPage);
		
		// A first page records the refresh time, selects position 1 and is prepended; later pages
		// are appended.
		if (m_dispatcher.curIsFirstPage()) {
			rememberRefreshTime();
			m_xListView.setSelection(1);
			m_catAdapter.addItemTop(musciResponse.videoList);
		} else {
			m_catAdapter.addItemLast(musciResponse.videoList);
		}
		m_catAdapter.notifyDataSetChanged();
		
		// Load-more stays enabled only while the dispatcher reports more pages.
		m_xListView.setPullLoadEnable(m_dispatcher.hasMorePage());
	}	

	private void rememberRefreshTime() {
		m_refreshDate = new KwDate();
	}

	private String getRefreshTime() {
		return m_refreshDate != null ? m_refreshDate
				.toFormatString("MM-dd HH:mm") : "╮(╯▽╰)╭";
	}
}
