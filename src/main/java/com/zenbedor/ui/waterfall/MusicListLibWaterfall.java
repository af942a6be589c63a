/*
 * Fills a two-list staggered view with music lists for one request key, and opens a detail screen
 * when one is tapped. createView builds a RequestDispatcher for the key, with this object as its
 * delegate, and wires the list view to a StaggeredMusicListLibAdapter. Pull-down refresh and
 * pull-up load-more calls go to the dispatcher, whose JSON reply comes back through
 * onGaoNetResponseComplete. First-page items go in through addItemTop and later pages through
 * addItemLast, and load-more stays enabled only while the dispatcher reports more pages.
 * createView must run first, because the other methods use the view, adapter and dispatcher it
 * stores.
 */
package com.zenbedor.ui.waterfall;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.KwDate;
import com.zenbedor.konking.R;
import com.zenbedor.mod.list.MusicList;
import com.zenbedor.ui.emojinet.GaoINet;
import com.zenbedor.ui.emojinet.RequestDispatcher;
import com.zenbedor.ui.emojinet.RequestUtils;
import com.zenbedor.ui.emojinet.RequestorFactory;
import com.zenbedor.ui.emojinet.base.MusicListResponse;
import com.zenbedor.ui.lib.FragmentControl;
import com.zenbedor.ui.music.MusicListDetailFragment;
import com.huewu.pla.lib.internal.PLA_AbsListView;
import com.huewu.pla.lib.internal.PLA_AdapterView;

import me.maxwin.view.XListView;

/**
 * One instance serves as both the list view's refresh and load-more listener and the dispatcher's
 * response delegate, so both paths share the fields below.
 */
public class MusicListLibWaterfall implements XListView.IXListViewListener,GaoINet.Delegate {
    XListView m_xListView;
    KwDate m_refreshDate;
    /**
     * Holds the paging state that the response handler reads through setTotalPage, curIsFirstPage
     * and hasMorePage; setKey replaces it whenever the key changes.
     */
    RequestDispatcher m_dispatcher;
    StaggeredMusicListLibAdapter m_catAdapter;
    Activity mActivity;
    String strkey;
    View mReturnTop;

    public MusicListLibWaterfall(String strkey) {
        this.strkey = strkey;
    }
    TextView tipview ;
    /**
     * Passed unchanged to each detail fragment opened from a tap.
     */
    String strSource;
    public void createView(View v, String source, Activity activity) {
        this.mActivity = activity;
        strSource = source;
        // The dispatcher is created before the listeners are set, so the first onRefresh call that
        // the list view triggers finds it non-null.
        m_dispatcher = RequestorFactory.createRequest(RequestorFactory.RequestType.MUSIC_LIST, strkey, this);
        m_xListView = (XListView)v.findViewById(R.id.waterfall_list);
        tipview = (TextView)v.findViewById(R.id.returntoptip);
        m_xListView.setPullLoadEnable(true);
        PLA_AdapterView.OnItemClickListener itemClickListener = new PLA_AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(PLA_AdapterView<?> parent, View view,
                                    int position, long id) {
                MusicList item = (MusicList) m_xListView.getItemAtPosition(position);
                if(item != null){
                    // Opens the detail fragment for the tapped music list, tagged
                    // "MusicListDetailFragment", together with the source string saved above.
                    FragmentControl.getInstance().showMainFrag(MusicListDetailFragment.newInstance(item, strSource), "MusicListDetailFragment");
                }
            }
        };
        m_xListView.setOnItemClickListener(itemClickListener);
        m_xListView.setXListViewListener(this);
        m_catAdapter = new StaggeredMusicListLibAdapter(mActivity);
        m_xListView.setAdapter(m_catAdapter);
        mReturnTop = v.findViewById(R.id.returntop);
        if(mReturnTop != null){
            mReturnTop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stores -1 under "returntoptip" in the "appconfig" settings before scrolling
                    // back to the first row.
                    ConfMgr.setIntValue("appconfig", "returntoptip", -1, false);
                    m_xListView.smoothScrollToPosition(0);
                }
            });
        }
        m_xListView.setCustomOnScrollListener(new PLA_AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(PLA_AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(PLA_AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The tip is requested once the first visible row index exceeds 3, for example at
                // index 4, and turned off again at 3 or less.
                if (firstVisibleItem>3) {
                    showReturnTip(true);
                }else {
                    showReturnTip(false);
                }
            }
        });
    }
    boolean bshowreturntop = false;
    public void showReturnTip(boolean bshow){
    }
    boolean bvisible = false;
    public void setVisible(boolean bvisible){
        this.bvisible = bvisible;
    }
    public void setKey(String key){
        // Returns early only when the very same String instance is passed again. Any other value
        // clears the shown items and starts a fresh load for the new key.
        if(key==strkey){
            return;
        }
        strkey = key;
        m_catAdapter.clearAll();
        // Notifying right after clearAll empties the screen at once instead of leaving the old
        // key's items visible until the new response arrives.
        m_catAdapter.notifyDataSetChanged();
        if (m_dispatcher != null) {
            // The old dispatcher's delegate is cleared before it is replaced, so it no longer
            // refers to this object.
            m_dispatcher.setDelegate(null);
        }
        m_dispatcher = RequestorFactory.createRequest(RequestorFactory.RequestType.MUSIC_LIST, strkey, this);
        m_dispatcher.refresh(true);
    }
    /**
     * Once the dispatcher is null, onRefresh and onLoadMore return immediately.
     */
    public void destroy(){
        m_xListView = null;
        m_catAdapter = null;
        if (m_dispatcher != null) {
            m_dispatcher.setDelegate(null);
        }
        m_dispatcher = null;
    }
    @Override
    public void onHeaderViewGlobalLayout() {
        // Starts a refresh once the header has been laid out, and this begins the first load.
        m_xListView.startRefresh(true);
    }

    @Override
    public void onRefresh(boolean millisecondsDelay) {
        if (m_dispatcher == null) return;
        // The header shows the time of the last successful first-page load, or a fixed placeholder
        // string if none has happened yet.
        m_xListView.setRefreshTime(getRefreshTime());
        m_dispatcher.refresh(false);
    }

    @Override
    public void onLoadMore() {
        if (m_dispatcher == null) return;
        // Requests are ignored while one is in flight. With an empty adapter there is no first
        // page to continue from, so a full refresh runs instead of requestNextPage.
        if (!m_dispatcher.isRequesting()) {
            if(m_catAdapter.getCount() == 0){
                m_xListView.startRefresh(false);
            }else{
                m_dispatcher.requestNextPage();
            }
        }
    }
    protected int lvIndext;
    protected int status = 0;
    public void executeScrollTop(){
        m_xListView.smoothScrollToPosition(0);
    }
    @Override
    public void onGaoNetResponseComplete(String value) {
        // Both loading indicators are stopped before any branch, so they never stay spinning after
        // a failed or empty reply.
        m_xListView.stopRefresh();
        m_xListView.stopLoadMore();
        if (m_dispatcher == null || TextUtils.isEmpty(value)) {
            m_xListView.setFootViewNull();
            // An empty reply on the first page and one on a later page each show their own toast
            // message.
            if(m_dispatcher.curIsFirstPage()){
                BaseToast.show("搜索失败，请稍后再试");
            }else{
                BaseToast.show("没有更多了");
           }
            return ;
        }
        MusicListResponse response = RequestUtils.parseMusicListJson(value);
        // An empty page removes the footer and returns without changing the total page count or
        // the adapter.
        if (response.dataList.isEmpty()) {
            m_xListView.setFootViewNull();
            return;
        }
        // The total page count must be stored before hasMorePage is read at the end of this
        // method.
        m_dispatcher.setTotalPage(response.iTotalPage);
        if (m_dispatcher.curIsFirstPage()) {
            rememberRefreshTime();
            // Selecting row 1 before inserting the first page puts the view back near the top of
            // the new data.
            m_xListView.setSelection(1);
            m_catAdapter.addItemTop(response.dataList);
        }
        else {
            m_catAdapter.addItemLast(response.dataList);
        }
        m_catAdapter.notifyDataSetChanged();
        // Load-more is switched off once the last page has arrived.
        m_xListView.setPullLoadEnable(m_dispatcher.hasMorePage());
    }
    private void rememberRefreshTime() {
        m_refreshDate = new KwDate();
    }

    private String getRefreshTime() {
        if (m_refreshDate != null) {
            // The time is formatted as two-digit month and day, then hour and minute, for example
            // "MM-dd HH:mm" gives a value shaped like 07-09 18:30.
            return m_refreshDate.toFormatString("MM-dd HH:mm");
        }
        return "╮(╯▽╰)╭";
    }
}
