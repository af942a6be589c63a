/*
 * Loads the current user's comments of one kind into a single-column list, with pull-down refresh
 * disabled. createView reads the user ID, builds a MY_COMMENT dispatcher keyed by the kind and
 * that ID, and picks the adapter type from the kind. Loads start from the header layout callback
 * or from pull-up. Replies arrive in onGaoNetResponseComplete, which adds the first page at the
 * top and later pages at the end, and keeps load-more enabled while more pages remain.
 */
package com.zenbedor.ui.waterfall;

import android.text.TextUtils;
import android.view.View;

import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.KwDate;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.konking.R;
import com.zenbedor.ui.emojinet.GaoINet;
import com.zenbedor.ui.emojinet.RequestDispatcher;
import com.zenbedor.ui.emojinet.RequestUtils;
import com.zenbedor.ui.emojinet.RequestorFactory;
import com.zenbedor.ui.emojinet.base.CommentResponse;
import com.huewu.pla.lib.internal.PLA_AdapterView;

import me.maxwin.view.XListView;

public class MyCommentWaterfall implements XListView.IXListViewListener,GaoINet.Delegate {
    XListView m_xListView;
    KwDate m_refreshDate;
    RequestDispatcher m_dispatcher;
    StaggeredCommentAdapter m_catAdapter;
    String strkey = "";
    public MyCommentWaterfall(String strkey) {
        this.strkey = strkey;
    }

    public void createView(View v) {
        int userid = ModMgr.getUserMgr().getUserID();
        // The key joins the kind and the user ID with an underscore, so "pic" for user 42 becomes
        // "pic_42". The ID is read only once, here.
        m_dispatcher = RequestorFactory.createRequest(RequestorFactory.RequestType.MY_COMMENT, strkey+"_"+userid, this);
        m_xListView = (XListView)v.findViewById(R.id.waterfall_list);

        m_xListView.setPullLoadEnable(true);
        // Pull-down refresh is disabled, so loading starts only through startRefresh calls and
        // pull-up load-more.
        m_xListView.setPullRefreshEnable(false);
        PLA_AdapterView.OnItemClickListener itemClickListener = new PLA_AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(PLA_AdapterView<?> parent, View view,
                                    int position, long id) {
            }
        };
        m_xListView.setColumnCount(1);
        m_xListView.setOnItemClickListener(itemClickListener);
        m_xListView.setXListViewListener(this);
        int type = 0;
        // "pic" maps to adapter type 1 and "anim" to 2, and any other kind, including an empty
        // key, stays 0.
        if(strkey.equals("pic")){
            type = 1;
        }else if(strkey.equals("anim")){
            type = 2;
        }
        m_catAdapter = new StaggeredCommentAdapter(v.getContext(), type);
        m_xListView.setAdapter(m_catAdapter);
    }
    boolean bshowreturntop = false;
    public void showReturnTip(boolean bshow){
        if(mReturnTop == null){
            return;
        }
        // Visibility is changed only when the requested state differs from the last one set.
        // Hiding uses INVISIBLE, so the view keeps its space.
        if(bshowreturntop == bshow){
            return;
        }
        if(bshow)
            mReturnTop.setVisibility(View.VISIBLE);
        else
            mReturnTop.setVisibility(View.INVISIBLE);
        bshowreturntop = bshow;
    }
    View mReturnTop;
    /**
     * A null dispatcher makes onRefresh and onLoadMore return immediately.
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
        m_xListView.startRefresh(true);
    }

    @Override
    public void onRefresh(boolean millisecondsDelay) {
        if (m_dispatcher == null) return;
        m_xListView.setRefreshTime(getRefreshTime());
        // The header time is set before the request, and rememberRefreshTime updates it only after
        // a first page succeeds.
        m_dispatcher.refresh(true);
    }

    @Override
    public void onLoadMore() {
        if (m_dispatcher == null) return;
        if (!m_dispatcher.isRequesting()) {
            // An empty adapter means no first page has loaded yet, so a full refresh runs instead
            // of requesting the next page.
            if(m_catAdapter.getCount() == 0){
                m_xListView.startRefresh(false);
            }else{
                m_dispatcher.requestNextPage();
            }
        }
    }
    public void executeScrollTop(){
        m_xListView.smoothScrollToPosition(0);
    }
    @Override
    public void onGaoNetResponseComplete(String value) {
        m_xListView.stopRefresh();
        m_xListView.stopLoadMore();
        if (m_dispatcher == null || TextUtils.isEmpty(value)) {
            m_xListView.setFootViewNull();
            // The same toast message is shown whichever page failed.
            BaseToast.show("搜索失败，请稍后再试");
            return ;
        }
        CommentResponse response = RequestUtils.parseCommentJson(value);
        // An empty comment list removes the footer and returns without updating the page count.
        if (response.commentList.isEmpty()) {
            m_xListView.setFootViewNull();
            return;
        }
        // The total page count is stored before curIsFirstPage and hasMorePage are read below.
        m_dispatcher.setTotalPage(response.iTotalPage);
        if (m_dispatcher.curIsFirstPage()) {
            rememberRefreshTime();
            m_catAdapter.addItemTop(response.commentList);
        }
        else {
            m_catAdapter.addItemLast(response.commentList);
        }
        m_catAdapter.notifyDataSetChanged();
        m_xListView.setPullLoadEnable(m_dispatcher.hasMorePage());
    }
    private void rememberRefreshTime() {
        m_refreshDate = new KwDate();
    }

    private String getRefreshTime() {
        if (m_refreshDate != null) {
            // The time is formatted as month-day and hour:minute, for example 07-09 18:30, with a
            // fixed placeholder before any successful first load.
            return m_refreshDate.toFormatString("MM-dd HH:mm");
        }
        return "╮(╯▽╰)╭";
    }
}
