/*
 * Shows a staggered grid of songs for one request key, and plays the tapped song within the whole
 * loaded list. Tapping the song that is already playing opens the player screen instead.
 * createView builds a MUSIC_LIB dispatcher and wires the list view and adapter. It also registers
 * two observers with MessageManager, which redraw the adapter when playback or a list changes, and
 * destroy unregisters them. Replies come back through onGaoNetResponseComplete: the first page is
 * added at the top, with either a music-list block or a role list, and later pages are added at
 * the end. totalresponse gathers every page received since the last first page.
 */
package com.zenbedor.ui.waterfall;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zenbedor.base.bean.MusicItem;
import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.base.config.LocalADMgr;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.KwDate;
import com.zenbedor.core.messagemgr.MessageID;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.observers.ext.ListObserver;
import com.zenbedor.core.observers.ext.MusicObserver;
import com.zenbedor.konking.R;
import com.zenbedor.mod.list.MusicList;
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

/**
 * A single instance acts as the list view's refresh and load-more listener, as the dispatcher's
 * delegate, and, through ob and oblist, as a playback observer.
 */
public class MusicListWaterfall implements XListView.IXListViewListener,GaoINet.Delegate {
    XListView m_xListView;
    KwDate m_refreshDate;
    RequestDispatcher m_dispatcher;
    StaggeredMusicListAdapter m_catAdapter;
    Activity mActivity;
    String strkey;
    View mReturnTop;

    public MusicListWaterfall(String strkey) {
        this.strkey = strkey;
    }
    TextView tipview ;
    String strSource;
    public void createView(View v, String source, Activity activity) {
        this.mActivity = activity;
        strSource = source;
        m_dispatcher = RequestorFactory.createRequest(RequestorFactory.RequestType.MUSIC_LIB, strkey, this);
        m_xListView = (XListView)v.findViewById(R.id.waterfall_list);
        // ob and oblist are field initializers, so they already exist when attached here. Each
        // attachMessage needs the matching detachMessage in destroy, or MessageManager keeps
        // calling into this object after it is torn down.
        MessageManager.getInstance().attachMessage(MessageID.OBSERVER_MUSIC, ob);
        MessageManager.getInstance().attachMessage(MessageID.OBSERVER_LIST, oblist);
        tipview = (TextView)v.findViewById(R.id.returntoptip);
        m_xListView.setPullLoadEnable(true);

        PLA_AdapterView.OnItemClickListener itemClickListener = new PLA_AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(PLA_AdapterView<?> parent, View view,
                                    int position, long id) {
                MusicItem item = (MusicItem) m_xListView.getItemAtPosition(position);
                // When doADClick returns true, the tap goes no further.
                if(item != null && !LocalADMgr.getInstance().doADClick(item, view)){
                    ArrayList<MusicItem> liitt = m_catAdapter.getMusicArr();
                    // getRealPos turns the list position into an index into getMusicArr, because
                    // the two can differ when the adapter shows extra rows.
                    int posPlay = m_catAdapter.getRealPos(position);
                    MusicItem itemPlaying = MusicControl.getInstance().getPlayMusic();
                    MusicItem itemRelply = liitt.get(posPlay);
                    // The IDs are compared so that tapping the current song opens the player
                    // rather than restarting playback.
                    if(itemPlaying != null && itemRelply.id == itemPlaying.id){
                        Intent intent = new Intent(view.getContext(), MusicPlayActivity.class);
                        mActivity.startActivity(intent);
                        return;
                    }
                    // The whole loaded array is handed over with the start index and key, so
                    // playback can go on to the following songs.
                    MusicControl.getInstance().playList(liitt, posPlay, strkey);
                    // Only on the first song ever played is "musicctrltip" 0. The flag is then set
                    // to 1 and the player screen opened once, and later taps just play.
                    if(ConfMgr.getIntValue("appconfig", "musicctrltip", 0) == 0){
                        ConfMgr.setIntValue("appconfig", "musicctrltip", 1, false);
                        Intent intent = new Intent(view.getContext(), MusicPlayActivity.class);
                        mActivity.startActivity(intent);
                    }
                }
            }
        };
        m_xListView.setOnItemClickListener(itemClickListener);
        m_xListView.setXListViewListener(this);
        m_catAdapter = new StaggeredMusicListAdapter(mActivity);
        m_xListView.setAdapter(m_catAdapter);
        mReturnTop = v.findViewById(R.id.returntop);
        if(mReturnTop != null){
            mReturnTop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ConfMgr.setIntValue("appconfig", "returntoptip", -1, false);
                    m_xListView.smoothScrollToPosition(0);
                }
            });
        }
        m_xListView.setCustomOnScrollListener(new PLA_AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(PLA_AbsListView view, int scrollState) {
                // Direction tracking only runs while bzone is set. The last visible position is
                // recorded when touch scrolling starts and compared when scrolling stops. For
                // example, 10 at touch and 15 at idle sets status to 1, while 10 and 10 sets it to
                // 0.
                if (bzone) {
                    switch (scrollState) {
                        // 当不滚动时
                        case PLA_AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                            // 判断是否向下滚动
                            if (view.getLastVisiblePosition() > lvIndext) {
                                status = 1;
                            } else {
                                status = 0;
                            }
                            break;
                        case PLA_AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                            // 滚动时
                            lvIndext = view.getLastVisiblePosition();
                            break;
                        case PLA_AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                            // 拖动开，在没结束前状态
                            break;
                    }
                }
            }

            @Override
            public void onScroll(PLA_AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The tip is requested once the first visible row index exceeds 3, and turned off
                // at 3 or less.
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
        // Returns early only when the identical String instance is passed again. Any other value
        // clears the adapter and starts loading with a new dispatcher.
        if(key==strkey){
            return;
        }
        strkey = key;
        m_catAdapter.clearAll();
        m_catAdapter.notifyDataSetChanged();
        // The replaced dispatcher's delegate is cleared first, so it no longer refers to this
        // object.
        if (m_dispatcher != null) {
            m_dispatcher.setDelegate(null);
        }
        m_dispatcher = RequestorFactory.createRequest(RequestorFactory.RequestType.MUSIC_LIB, strkey, this);
        m_dispatcher.refresh(true);
    }
    /**
     * Clears the view, adapter and dispatcher references, and detaches both observers. After this,
     * onRefresh and onLoadMore return early and the observers skip redrawing.
     */
    public void destroy(){
        m_xListView = null;
        m_catAdapter = null;
        if (m_dispatcher != null) {
            m_dispatcher.setDelegate(null);
        }
        m_dispatcher = null;
        MessageManager.getInstance().detachMessage(MessageID.OBSERVER_MUSIC, ob);
        MessageManager.getInstance().detachMessage(MessageID.OBSERVER_LIST, oblist);
    }
    @Override
    public void onHeaderViewGlobalLayout() {
        // Starting a refresh after the header layout triggers the initial load.
        m_xListView.startRefresh(true);
    }

    @Override
    public void onRefresh(boolean millisecondsDelay) {
        if (m_dispatcher == null) return;
        m_xListView.setRefreshTime(getRefreshTime());
        m_dispatcher.refresh(false);
    }

    @Override
    public void onLoadMore() {
        if (m_dispatcher == null) return;
        // Nothing happens while a request is in flight. With no items yet, a full refresh runs
        // because there is no page to follow.
        if (!m_dispatcher.isRequesting()) {
            if(m_catAdapter.getCount() == 0){
                m_xListView.startRefresh(false);
            }else{
                m_dispatcher.requestNextPage();
            }
        }
    }
    protected boolean bzone = false;
    /**
     * The flag is forwarded to the adapter only once createView has created it.
     */
    public void setzone(boolean bzone){
        this.bzone = bzone;
        if(m_catAdapter != null){
            m_catAdapter.setzone(bzone);
        }
    }
    protected int lvIndext;
    public void executeScrollTop(){
        m_xListView.smoothScrollToPosition(0);
    }
    protected int status = 0;
    /**
     * Starts as an empty MusicResponse. It is replaced by each first-page response, and later
     * pages' songs are appended to its videoList.
     */
    MusicResponse totalresponse = new MusicResponse();
    @Override
    public void onGaoNetResponseComplete(String value) {
        // Both indicators are stopped first, so every outcome below leaves them idle.
        m_xListView.stopRefresh();
        m_xListView.stopLoadMore();
        if (m_dispatcher == null || TextUtils.isEmpty(value)) {
            m_xListView.setFootViewNull();
            // An empty first-page reply and an empty later-page reply each show their own toast
            // message.
            if(m_dispatcher.curIsFirstPage()){
                BaseToast.show("搜索失败，请稍后再试");
            }else{
               BaseToast.show("没有更多了");
            }
            return ;
        }
        MusicResponse response = RequestUtils.parseMusicJson(value);
        // An empty song list removes the footer and returns, leaving the page count, adapter and
        // totalresponse unchanged.
        if (response.videoList.isEmpty()) {
            m_xListView.setFootViewNull();
            return;
        }
        // The total page count is stored before hasMorePage is read at the end.
        m_dispatcher.setTotalPage(response.iTotalPage);
        if (m_dispatcher.curIsFirstPage()) {
            rememberRefreshTime();
            // Selecting row 1 before adding the first page moves the view back near the top.
            m_xListView.setSelection(1);
            m_catAdapter.addItemTop(response.videoList);
            // At most one extra block is added: music lists take precedence, and roles are used
            // only when there are none.
            if(response.musiclistarr != null && response.musiclistarr.size()>0){
                m_catAdapter.addMusiclist(response.musiclistarr);
            }else if(response.rolelist != null && !response.rolelist.isEmpty()){
                m_catAdapter.addRolelist(response.rolelist);
            }
            totalresponse = response;
        }
        else {
            m_catAdapter.addItemLast(response.videoList);
            // Keeps totalresponse in step with the adapter by appending the same page of songs.
            totalresponse.videoList.addAll(response.videoList);
        }
        m_catAdapter.notifyDataSetChanged();
        // Load-more turns off once the dispatcher reports no further page.
        m_xListView.setPullLoadEnable(m_dispatcher.hasMorePage());
    }
    private void rememberRefreshTime() {
        m_refreshDate = new KwDate();
    }

    private String getRefreshTime() {
        if (m_refreshDate != null) {
            return m_refreshDate.toFormatString("MM-dd HH:mm");
        }
        // Fixed placeholder shown in the header before any first page has loaded.
        return "╮(╯▽╰)╭";
    }
    /**
     * Redraws the grid whenever a music list update is broadcast. The null check covers calls that
     * arrive after destroy.
     */
    ListObserver oblist = new ListObserver() {

        @Override
        public void IListObserver_updateMusic(MusicList list) {
            if(m_catAdapter != null){
                m_catAdapter.notifyDataSetChanged();
            }

        }
    };
    /**
     * Redraws when the current song changes, starts or pauses, so the playing mark on each item
     * stays current. Completion and progress events are ignored.
     */
    MusicObserver ob = new MusicObserver() {

        @Override
        public void IMusicObserver_ChangeMusic() {
            if(m_catAdapter != null){
                m_catAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void IMusicObserver_PlayRealStart() {
            if(m_catAdapter != null){
                m_catAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void IMusicObserver_PlayStart() {
            if(m_catAdapter != null){
                m_catAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void IMusicObserver_PlayPause(boolean bPause) {
            if(m_catAdapter != null){
                m_catAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void IMusicObserver_PlayComplete() {
        }

        @Override
        public void IMusicObserver_PlayProgress(int progress) {

        }
    };
}
