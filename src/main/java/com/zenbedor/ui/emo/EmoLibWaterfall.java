/*
 * Shows the emoticons for one key in a staggered pull-to-refresh list, fetched page by page
 * through a RequestDispatcher that calls back into onGaoNetResponseComplete. Pulling the header
 * refreshes, reaching the footer requests the next page, and each parsed page goes to the top when
 * it is the first page or is appended otherwise. createView must run before the other methods,
 * since it builds the dispatcher, list and adapter; destroy drops them and detaches this object as
 * delegate.
 */
package com.zenbedor.ui.emo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zenbedor.base.bean.EmoItem;
import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.KwDate;
import com.zenbedor.konking.R;
import com.zenbedor.ui.emojinet.GaoINet;
import com.zenbedor.ui.emojinet.RequestDispatcher;
import com.zenbedor.ui.emojinet.RequestUtils;
import com.zenbedor.ui.emojinet.RequestorFactory;
import com.zenbedor.ui.emojinet.base.EmoListResponse;
import com.huewu.pla.lib.internal.PLA_AbsListView;
import com.huewu.pla.lib.internal.PLA_AdapterView;

import java.util.ArrayList;

import me.maxwin.view.XListView;

public class EmoLibWaterfall implements XListView.IXListViewListener, GaoINet.Delegate
{
	RequestDispatcher m_dispatcher;
	
	XListView m_xListView;
	StaggeredEmoLibAdapter m_catAdapter;
	Activity mActivity;
	TextView tipview;
	
	KwDate m_refreshDate;
	
	View mReturnTop;
	protected int lvIndext;
	boolean bshowreturntop = false;
	boolean bvisible = false;
	
	protected int status =0;
	
	String strkey;
	String strSource;

	public EmoLibWaterfall(String key)
	{
		strkey = key;
		
	}
	public void createView(View root, String source, Activity activity)
	{
		mActivity = activity;
		strSource = source;
		
		m_dispatcher = RequestorFactory.createRequest(RequestorFactory.RequestType.EMO_LIB, strkey, this);
		
		m_xListView = (XListView)root.findViewById(R.id.waterfall_list);
		tipview = (TextView) root.findViewById(R.id.returntoptip);
		m_xListView.setPullLoadEnable(true);
		
		PLA_AdapterView.OnItemClickListener lsn = new PLA_AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(PLA_AdapterView<?> parent, View view,
					int position, long id)
			{
				Intent intent = new Intent(view.getContext(),EmoPlayActivity.class);
				
				Bundle bundle = new Bundle();
				
				// pass the clicked item and everything after it (position 0 is the header)
				ArrayList<EmoItem> emoarr = new ArrayList<EmoItem>();
				int len = m_catAdapter.getCount();
				// For example, with 10 items a click on position 3 passes adapter items 2 to 9,
				// eight in all; a click on the header or past the last item passes an empty list.
				if(position>0 && position<=len)
				{
					emoarr.addAll(m_catAdapter.getEmoArr().subList(position-1, len));
				}

				bundle.putSerializable("emoarr", emoarr);
				
				intent.putExtra("emo", bundle);
				
				mActivity.startActivity(intent);
			}
			
		};
		m_xListView.setOnItemClickListener(lsn);
		
		m_xListView.setXListViewListener(this);
		m_catAdapter = new StaggeredEmoLibAdapter(mActivity);
		m_xListView.setAdapter(m_catAdapter);
		
		mReturnTop = root.findViewById(R.id.returntop);
		if(null != mReturnTop)
		{
			mReturnTop.setOnClickListener(new View.OnClickListener(){
	
				@Override
				public void onClick(View v)
				{
					ConfMgr.setIntValue("appconfig", "returntoptip", -1, false);
					m_xListView.smoothScrollToPosition(0);
				}
				
			});
		}
		
		m_xListView.setCustomOnScrollListener(new PLA_AbsListView.OnScrollListener(){

			@Override
			public void onScrollStateChanged(PLA_AbsListView view, int scrollState)
			{
			}

			@Override
			public void onScroll(PLA_AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount)
			{
				// Runs on every scroll event: the tip is requested from first visible index 4 on
				// and withdrawn for indexes 0 to 3.
				if(firstVisibleItem>3)
				{
					showReturnTip(true);
				}else
				{
					showReturnTip(false);
				}
			}
			
		});

	}

	public void setVisible(boolean bvisible)
	{
		this.bvisible = bvisible;
	}
	
	public void setKey(String key)
	{
		if(key==strkey)
			return;
		
		strkey = key;
		// The old items are cleared and the old dispatcher loses this delegate before a new
		// dispatcher is made for the new key and refreshed at once.
		m_catAdapter.clearAll();
		m_catAdapter.notifyDataSetChanged();
		
		if (m_dispatcher != null)
			m_dispatcher.setDelegate(null);
		m_dispatcher = RequestorFactory.createRequest(RequestorFactory.RequestType.EMO_LIB, strkey, this);
		m_dispatcher.refresh(true);
	}

	public void destroy()
	{
		m_xListView = null;
		m_catAdapter = null;
		if(null!=m_dispatcher)
			m_dispatcher.setDelegate(null);
		m_dispatcher = null;
	}
	
	@Override
	public void onHeaderViewGlobalLayout()
	{
		m_xListView.startRefresh(true);
	}
	
	@Override
	public void onRefresh(boolean bHeaderRefresh)
	{
		if (null == m_dispatcher)
		{
			return;
		}
		// The header shows the time of the last first-page load, set before the new request is
		// sent.
		m_xListView.setRefreshTime(getRefreshTime());
		m_dispatcher.refresh(false);
		
	}
	
	@Override
	public void onLoadMore()
	{
		if(null != m_dispatcher && !m_dispatcher.isRequesting())
		{
			// With nothing loaded yet, load-more becomes a full refresh instead of a next-page
			// request; while a request is running the call does nothing.
			if(m_catAdapter.getCount()==0)
			{
				m_xListView.startRefresh(false);
			}
			else
			{
				m_dispatcher.requestNextPage();
			}
		}
	}
	
	
	public void executeScrollTop()
	{
		m_xListView.smoothScrollToPosition(0);
	}
	
	@Override
	public void onGaoNetResponseComplete(String json)
	{
		// Both indicators are stopped before anything else, so they end on every path below.
		m_xListView.stopRefresh();
		m_xListView.stopLoadMore();
		if(null != m_dispatcher && !TextUtils.isEmpty(json))
		{
			EmoListResponse rsp = RequestUtils.parseEmoListJson(json);
			// An empty page removes the footer and returns without touching the page count or the
			// adapter.
			if(rsp.dataList.isEmpty())
			{
				m_xListView.setFootViewNull();
				return ;
			}

			m_dispatcher.setTotalPage(rsp.iTotalPage);
			
			// Only the first page records the refresh time and goes to the top of the adapter;
			// later pages are appended.
			if(m_dispatcher.curIsFirstPage()){
				rememberRefreshTime();
				
				m_xListView.setSelection(1);
				m_catAdapter.addItemTop(rsp.dataList);
			}else{
				m_catAdapter.addItemLast(rsp.dataList);
			}
			m_catAdapter.notifyDataSetChanged();
			m_xListView.setPullLoadEnable(m_dispatcher.hasMorePage());
			
		}else
		{
			m_xListView.setFootViewNull();
			
			// An empty reply shows a failure message on the first page and a no-more message on
			// later pages.
			if(m_dispatcher.curIsFirstPage()){
				BaseToast.show("搜索失败，请稍后再试");
			}else{
				BaseToast.show("没有更多了");
			}
			
		}
	}
				
	public void showReturnTip(boolean bshow)
	{
	}
	
	private void rememberRefreshTime(){
		m_refreshDate = new KwDate();
	}
	
	private String getRefreshTime(){
		// Before any first page has loaded, a fixed fallback text is shown instead of a time.
		if(m_refreshDate!=null){
			return m_refreshDate.toFormatString("MM-dd HH:mm");
		}else{
			return "╮(╯▽╰)╭";
		}
	}
}
