/*
 * Drives the radio library screen: a paged staggered list of radio items fetched through a
 * RequestDispatcher keyed by strkey, plus a panel showing the list manager's radio list.
 * createView must run first; it wires the list, adapter and click handlers and registers listob
 * with MessageManager, and destroy undoes that registration and clears the dispatcher's delegate.
 * The list's pull callbacks ask the dispatcher for a refresh or the next page.
 * onGaoNetResponseComplete parses each reply, prepends a first page or appends a later one, and
 * enables load-more only while pages remain. Tapping a radio opens PlayRadioActivity with the item
 * bundled under "radioitem" inside the "radio" extra.
 */
package com.zenbedor.ui.radio;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbedor.base.bean.RadioItem;
import com.zenbedor.base.config.LocalADMgr;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.KwDate;
import com.zenbedor.core.messagemgr.MessageID;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.core.observers.ext.ListObserver;
import com.zenbedor.konking.R;
import com.zenbedor.mod.list.RadioList;
import com.zenbedor.ui.emojinet.GaoINet;
import com.zenbedor.ui.emojinet.RequestDispatcher;
import com.zenbedor.ui.emojinet.RequestUtils;
import com.zenbedor.ui.emojinet.RequestorFactory;
import com.zenbedor.ui.emojinet.base.VideoResponse;
import com.zenbedor.ui.waterfall.ImageWorker;
import com.huewu.pla.lib.internal.PLA_AbsListView;
import com.huewu.pla.lib.internal.PLA_AdapterView;

import me.maxwin.view.XListView;

public class RadioLibWaterfall implements XListView.IXListViewListener ,
										  GaoINet.Delegate
{
	XListView								m_xListView;
	StaggeredRadioAdapter				m_catAdapter;	
	View 									mReturnTop;
	/**
	 * Set only when a first page arrives; while null, getRefreshTime returns its fixed fallback
	 * text.
	 */
	KwDate									m_refreshDate;	
	
	RequestDispatcher						m_dispatcher;		
	Activity						mActivity;
	String							strSource;
	protected int                                		status = 0;
	String                              	strkey;
	VideoResponse							totalresponse = new VideoResponse();
	
	protected int   lvIndext;
	TextView tipview;
	
	View recentview;
	LinearLayout recenttvpanel;

	ImageWorker		m_imgWorker;
	public RadioLibWaterfall(String key) {
	    this.strkey = key;
	}
	
	/**
	 * Keeps the recent panel in step with list changes, using the same show-or-hide rule as
	 * createView.
	 */
	private ListObserver listob = new ListObserver()
	{
		@Override
		public void IListObserver_updateRadio(RadioList rlist)
		{			
			// The rlist argument is ignored; the current list is reread from the list manager.
			RadioList list = ModMgr.getListMgr().getRadioList();
			if (list.size() > 0)
			{
				recentview.setVisibility(View.VISIBLE);
				renderlist(list);
			}else{
				recentview.setVisibility(View.GONE);
			}			
		}
	};
	
	/**
	 * Reads the RadioItem from the clicked view's tag, which renderlist sets on each item panel.
	 */
	View.OnClickListener onrecentclick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v)
		{
			RadioItem item = (RadioItem) v.getTag();
			
			Intent intent = new Intent(v.getContext(), PlayRadioActivity.class);
			Bundle mBundle = new Bundle();		
			mBundle.putSerializable("radioitem", item);  						
			intent.putExtra("radio",mBundle);
			mActivity.startActivity(intent);
		}
	};
	
	public void createView(View view,String source,Activity activity){
	    mActivity = activity;
		this.strSource = source;
		m_dispatcher = RequestorFactory.createRequest(RequestorFactory.RequestType.RADIO_LIB, strkey, this);
	
		m_xListView = (XListView)view.findViewById(R.id.waterfall_list); 
		
		// Thumbnails for the recent panel are loaded through this worker, which is built with a
		// 200 by 200 size and a placeholder drawable.
		m_imgWorker = new ImageWorker(view.getContext(), 200, 200);
		m_imgWorker.setLoadingImage(R.drawable.imageloading);
		
		recentview = view.findViewById(R.id.recentlist);
		recentview.setOnClickListener(onrecentclick);
		recenttvpanel = (LinearLayout) view.findViewById(R.id.recenttvlist);
		
		RadioList list = ModMgr.getListMgr().getRadioList();
		if (list.size() > 0)
		{
			recentview.setVisibility(View.VISIBLE);
			renderlist(list);
		}else{
			recentview.setVisibility(View.GONE);
		}
		
		// The list width is only known after layout, so the adapter's parent width is set in a
		// later layout pass; by then m_catAdapter, created further down, is assigned.
		m_xListView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			
			@Override
			public void onGlobalLayout() {
				
				// Unregistering first makes this run once, so later layouts do not reset the
				// width.
				m_xListView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				
				int width = m_xListView.getMeasuredWidth();
				m_catAdapter.setParentWidth(width);						
			}
		});
		 
		tipview = (TextView) view.findViewById(R.id.returntoptip);
		
        m_xListView.setPullLoadEnable(true);
        PLA_AdapterView.OnItemClickListener l = new PLA_AdapterView.OnItemClickListener() {			
			@Override
			public void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id) {
				RadioItem item = (RadioItem) m_xListView.getItemAtPosition(position);
				// A position with no item is ignored.
				if (item == null)
				{
					return;
				}
				// If the ad manager handles the click, the radio player is not opened.
				if (LocalADMgr.getInstance().doADClick(item, view))
				{
					return;
				}

	        	Intent intent = new Intent(view.getContext(), PlayRadioActivity.class);
	        	
				Bundle mBundle = new Bundle();		
				mBundle.putSerializable("radioitem", item);  						
				intent.putExtra("radio",mBundle);
				mActivity.startActivity(intent);
			}
		};
		m_xListView.setOnItemClickListener(l);
		m_xListView.setXListViewListener(this);
		m_catAdapter = new StaggeredRadioAdapter(view.getContext());
		m_xListView.setAdapter(m_catAdapter);		
		mReturnTop = view.findViewById(R.id.returntop);
		m_xListView.setCustomOnScrollListener(new PLA_AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(PLA_AbsListView view, int scrollState) {				
			}
			
			@Override
			public void onScroll(PLA_AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		// Registered last; destroy must detach listob, or the manager keeps calling into this
		// object.
		MessageManager.getInstance().attachMessage(MessageID.OBSERVER_LIST, listob);
	}
	
	public void renderlist(RadioList list)
	{
		// Cleared first so repeated updates do not stack duplicate entries.
		recenttvpanel.removeAllViews();
		// Walks backwards, so a list of A, B, C shows C, B, A from left to top.
		for (int i = list.size()-1;i>=0;i--)
		{
			RadioItem item = list.get(i);
			View itemview =  LayoutInflater.from(recenttvpanel.getContext()).inflate(R.layout.recenttvitem, null);
			View videoPanel = itemview.findViewById(R.id.tvitem);
			videoPanel.setTag(item);
			videoPanel.setOnClickListener(onrecentclick);
			ImageView imgview = (ImageView) itemview.findViewById(R.id.cover);						
			m_imgWorker.loadImage("", item.thumb, imgview);
			TextView titleview = (TextView) itemview.findViewById(R.id.title);
			titleview.setText(item.title);
			recenttvpanel.addView(itemview);
		}		
	}
	
	public void setKey(String key)
	{    
	    // The same key returns early; otherwise the old results are cleared, the old dispatcher
	    // loses its delegate and a new one for the key starts a refresh.
	    if (key == strkey)
	    {
	        return ;
	    }
	    strkey = key;
	    m_catAdapter.clearAll();
	    m_catAdapter.notifyDataSetChanged();
		if (m_dispatcher != null)
		{
			m_dispatcher.setDelegate(null);
		}
		m_dispatcher = RequestorFactory.createRequest(RequestorFactory.RequestType.RADIO_LIB, this.strkey, this);
		m_dispatcher.refresh(true);
	}
	
	public void destroy()
	{
		// Detaches the observer and the dispatcher's delegate, so neither calls back into this
		// object after teardown.
		MessageManager.getInstance().detachMessage(MessageID.OBSERVER_LIST, listob);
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
		// Guards calls that arrive after destroy.
		if (m_dispatcher == null) {
			return;
		}
		// The label shows when the previous first page arrived, not the current time.
		m_xListView.setRefreshTime(getRefreshTime());
		m_dispatcher.refresh(false);
	}

	@Override
	public void onLoadMore() {
		// Skips while a request is in flight; with an empty adapter it starts a full refresh
		// instead of asking for page 2.
		if (m_dispatcher != null && !m_dispatcher.isRequesting()) {
			if (m_catAdapter.getCount() == 0) {
				m_xListView.startRefresh(false);
			} else {
				m_dispatcher.requestNextPage();
			}
		}
	}
	
	public void executeScrollTop()
	{
		m_xListView.smoothScrollToPosition(0);
	}

	@Override
	public void onGaoNetResponseComplete(String response)
	{
		// Both indicators stop first, so neither spinner is left running whatever the outcome.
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
		RadioLibResponse videoResponse = RequestUtils.parseRadioJson(response);
		
		// An empty page clears the footer and leaves the adapter and paging state unchanged.
		if (videoResponse.dataList.isEmpty()) {
			m_xListView. setFootViewNull();
			return;
		}

		// save total page count of result
		m_dispatcher.setTotalPage(videoResponse.iTotalPage);
		
		// A first page records the refresh time, selects position 1 and goes to the top; later
		// pages are appended.
		if (m_dispatcher.curIsFirstPage()) {
			rememberRefreshTime();
			m_xListView.setSelection(1);
			m_catAdapter.addItemTop(videoResponse.dataList);
		} else {
			m_catAdapter.addItemLast(videoResponse.dataList);
		}
		m_catAdapter.notifyDataSetChanged();
		
		// The footer's load-more stays enabled only while the dispatcher reports more pages.
		m_xListView.setPullLoadEnable(m_dispatcher.hasMorePage());
	}	

	private void rememberRefreshTime() {
		m_refreshDate = new KwDate();
	}

	private String getRefreshTime() {
		// Formats as month-day hour:minute, or the fixed fallback text before any first page has
		// loaded.
		return m_refreshDate != null ? m_refreshDate
				.toFormatString("MM-dd HH:mm") : "╮(╯▽╰)╭";
	}
}
