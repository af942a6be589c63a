/*
 * Shows music items for a key in a staggered list, loading them page by page through a
 * RequestDispatcher created for that key. Pull-to-refresh and load-more callbacks from the
 * XListView start dispatcher requests. The dispatcher answers through onGaoNetResponseComplete,
 * which puts a first page at the top of the adapter and appends later pages. createView must run
 * before the other methods, because it assigns the list, adapter and dispatcher that they use;
 * destroy drops them and detaches the dispatcher's delegate.
 */
package com.zenbedor.ui.waterfall;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.zenbedor.base.bean.MusicItem;
import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.base.config.LocalADMgr;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.AppInfo;
import com.zenbedor.base.utils.KwDate;
import com.zenbedor.konking.R;
import com.zenbedor.ui.emojinet.GaoINet;
import com.zenbedor.ui.emojinet.RequestDispatcher;
import com.zenbedor.ui.emojinet.RequestUtils;
import com.zenbedor.ui.emojinet.RequestorFactory;
import com.zenbedor.ui.emojinet.base.MusicResponse;
import com.zenbedor.ui.music.MusicPlayActivity;
import com.zenbedor.ui.music.service.MusicControl;
import com.huewu.pla.lib.internal.PLA_AbsListView;
import com.huewu.pla.lib.internal.PLA_AdapterView;

import java.util.ArrayList;

import me.maxwin.view.XListView;

//瀑布流视图
public class MusicLibWaterfall implements XListView.IXListViewListener, GaoINet.Delegate {

    XListView m_xListView;
    StaggeredMusicAdapter m_catAdapter;
    protected int lvIndext;
    KwDate m_refreshDate;
    Activity mActivity;
    RequestDispatcher m_dispatcher;

    String strSource;

    boolean bshowreturntop = false;

    protected int status = 0;
    View mReturnTop;
    
    protected boolean bzone = false;
    MusicResponse totalresponse = new MusicResponse();
    String strkey;
    TextView tipview;
    
    public MusicLibWaterfall( String strkey) {
		this.strkey = strkey;
	}
    
    //创建视图
    public void createView(View parentView, String strSource, Activity activity) {
    	
    	this.mActivity = activity;
    	this.strSource = strSource;
    	
    	// The dispatcher gets this object as its delegate, so each response it fetches comes back
    	// to onGaoNetResponseComplete.
    	m_dispatcher = RequestorFactory.createRequest(RequestorFactory.RequestType.MUSIC_LIB,
    			strkey,this);
		
		//列表视图
        m_xListView = (XListView) parentView.findViewById(R.id.waterfall_list);
        m_xListView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@SuppressWarnings("deprecation")
			public void onGlobalLayout() {
				// The listener removes itself, so the measured width reaches the adapter only
				// after the first layout; m_catAdapter is assigned later in createView, before
				// that layout callback runs.
				m_xListView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				int w =m_xListView.getMeasuredWidth();   
				m_catAdapter.setParentWidth(w);
	    	}
		});
        tipview  = (TextView)parentView.findViewById(R.id.returntoptip);

        m_xListView.setPullLoadEnable(true);
        
        // 设置列表项的点击响应函数
        m_xListView.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {
            public void onItemClick(PLA_AdapterView<?> parent, View view, int pos, long id) {
            	
            	
             	MusicItem item = (MusicItem) m_xListView.getItemAtPosition(pos);
             	if (item == null){    		
             		return;
             	}
             	
             	// LocalADMgr handles clicks on ad items; returning here keeps them from being
             	// played.
             	if (LocalADMgr.getInstance().doADClick(item, view)){
            		return;
            	}
             	
             	ArrayList<MusicItem> playmusiclist = m_catAdapter.getMusicArr(); 
             	// The adapter turns the list position into an index into the array that
             	// getMusicArr returns, so the player starts on the tapped track.
             	int curpos = m_catAdapter.getRealPos(pos);
             	
            	MusicControl.getInstance().playList(playmusiclist,curpos,strkey);
            	Intent intent = new Intent(view.getContext(), MusicPlayActivity.class);
             	mActivity.startActivity(intent);
                
            }
        });
        
        //设置下拉刷新监听
        m_xListView.setXListViewListener(this);
        //设置列表适配器
        m_catAdapter = new StaggeredMusicAdapter(parentView.getContext());
        m_xListView.setAdapter(m_catAdapter);
        
        mReturnTop = parentView.findViewById(R.id.returntop);
        if (mReturnTop != null){
        	mReturnTop.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Stores -1 under "returntoptip" in "appconfig" before scrolling back to the
					// first item.
					ConfMgr.setIntValue("appconfig", "returntoptip", -1, false);
					m_xListView.smoothScrollToPosition(0);
				}
			});
        }

    	//设置一个滑动监听
    	m_xListView.setCustomOnScrollListener(new PLA_AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(PLA_AbsListView view, int scrollState) {
				// The scroll direction is tracked only after setzone(true) has been called.
				if(bzone){

					switch(scrollState)
					{
						case 0: // 停止滑动
							// status ends up 1 only when the drag moved the list forward; for
							// example, if the last visible position is 10 when dragging starts and
							// 15 when scrolling stops, status is 1, and if it is still 10, status
							// is 0.
							if (view.getLastVisiblePosition() > lvIndext) 
							{
								status = 1;
							} else 
							{
								status = 0;
							}
							break;

						case 1: // 手指拖动
							lvIndext = view.getLastVisiblePosition();
							break;

						case 2: // 惯性滑动
							break;
					}
				}
			}

			@Override
			public void onScroll(PLA_AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				   // For example, firstVisibleItem 4 passes true and 3 passes false.
				   if (firstVisibleItem > 3) {
					   showReturnTip( true);
				   }else{
					   showReturnTip( false);
				   }
			}
        });
       
    }
    
    public void setKey(String newkey){

    	if(newkey == strkey ){
    		return;
    	}
    	strkey = newkey;
    	
    	// Old items are cleared at once, so the list is empty until the new key's first page
    	// arrives.
    	m_catAdapter.clearAll();
    	m_catAdapter.notifyDataSetChanged();
    	if (m_dispatcher != null){
    		// The old dispatcher is detached, so a late response for the previous key no longer
    		// reaches this object.
    		m_dispatcher.setDelegate(null);
    	}
    	
    	m_dispatcher = RequestorFactory.createRequest(RequestorFactory.RequestType.MUSIC_LIB, strkey,this);
    	m_dispatcher.refresh(true);
    }
    
    
    //对象销毁
    public void destroy() {
    	m_xListView = null;
    	m_catAdapter = null;
    	if (m_dispatcher != null){
    		m_dispatcher.setDelegate(null);
    	}
    	m_dispatcher = null;
    }
    
    //头视图创建完毕
    public void onHeaderViewGlobalLayout() {
    	//触发下拉刷新
    	m_xListView.startRefresh(true);
    }
    
    //下拉刷新触发函数
    public void onRefresh(boolean isFullRefresh) {
    	if (m_dispatcher == null){
    		return;
    	}
    		
		m_xListView.setRefreshTime(getRefreshTime());
		// When AppInfo.isForbIP() is false, refreshRand(false) is used; otherwise plain
		// refresh(false).
		if (!AppInfo.isForbIP()){
	    	m_dispatcher.refreshRand(false);
		}else{
			m_dispatcher.refresh(false);
		}
    }
    
    //上拉加载更多触发函数
    public void onLoadMore() {
    	// While a request is in flight, further load-more triggers are ignored, so no page is
    	// requested twice.
    	if (m_dispatcher ==null || m_dispatcher.isRequesting()){
    		return;
    	}
    	
    	// With nothing loaded yet there is no page to follow, so a refresh is started instead.
    	if (m_catAdapter.getCount() == 0){
        	m_xListView.startRefresh(false);
    		return;
    	}
    	
    	m_dispatcher.requestNextPage();
    	
    }
    
    public void showReturnTip(boolean show){
    }

    public void setzone(boolean newbzone)
    {
    	bzone = newbzone;
    	// Before createView the adapter is null, but bzone is still stored for the scroll
    	// listener.
    	if (m_catAdapter != null){
    		m_catAdapter.setzone(newbzone);
    	}
    }

	
	public void executeScrollTop() {
    	m_xListView.smoothScrollToPosition(0);
	}
    
    public void onGaoNetResponseComplete(String data) {
    	
    	// Both indicators are stopped first, whatever the outcome.
    	m_xListView.stopRefresh();
    	m_xListView.stopLoadMore();
    	
    	if (m_dispatcher == null || TextUtils.isEmpty(data)) {
    		m_xListView.setFootViewNull();
    		BaseToast.show("搜索失败，请稍后再试");
    		return;
    	}

  
    	MusicResponse response = RequestUtils.parseMusicJson(data);
    	// An empty page removes the footer and returns early, leaving the adapter and the
    	// pull-load setting unchanged.
    	if (response.videoList.isEmpty())
    	{
    		m_xListView.setFootViewNull();
    		return;
    	}

    	// The page total must be set before curIsFirstPage and hasMorePage are asked.
    	m_dispatcher.setTotalPage(response.iTotalPage);
    	if (m_dispatcher.curIsFirstPage()) {
			//刷新
			rememberRefreshTime();
			m_xListView.setSelection(1);
			
			m_catAdapter.addItemTop( response.videoList);
			// totalresponse is replaced on a first page and extended on later ones, so it holds
			// every item loaded since the last refresh.
			totalresponse = response;
		} else {
			//加载更多
			m_catAdapter.addItemLast( response.videoList);
			totalresponse.videoList.addAll(response.videoList);
    	}
    	m_catAdapter.notifyDataSetChanged();

    	//设置是否有下一页
		m_xListView.setPullLoadEnable(m_dispatcher.hasMorePage());

    }
    
    private void rememberRefreshTime() {
		m_refreshDate = new KwDate();
	}
    
    private String getRefreshTime() {
		if (m_refreshDate != null) {
			// Formats the last first-page load time as month-day hour:minute; before any such load
			// the fixed fallback text below is shown.
			return m_refreshDate.toFormatString("MM-dd HH:mm");
		}
		return "╮(╯▽╰)╭";
	}
        
}
