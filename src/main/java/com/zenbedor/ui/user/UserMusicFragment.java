/*
 * Shows one user's uploaded music as a paged, single-column list that can be played. loadData
 * builds a request dispatcher once, and each network reply arrives in onGaoNetResponseComplete. A
 * reply for the first page replaces the adapter's items, and a reply for any later page is
 * appended. Pull-to-refresh and load-more go back to the same dispatcher. While the fragment is
 * resumed, a music observer redraws the rows when playback starts or pauses, so the playing row
 * stays marked.
 */
package com.zenbedor.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenbedor.base.bean.MusicItem;
import com.zenbedor.base.config.LocalADMgr;
import com.zenbedor.core.messagemgr.MessageID;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.core.observers.ext.MusicObserver;
import com.zenbedor.ui.emojinet.GaoINet;
import com.zenbedor.ui.emojinet.RequestDispatcher;
import com.zenbedor.ui.emojinet.RequestUtils;
import com.zenbedor.ui.emojinet.RequestorFactory;
import com.zenbedor.ui.emojinet.base.MusicResponse;
import com.zenbedor.ui.music.MusicPlayActivity;
import com.zenbedor.ui.music.service.MusicControl;
import com.zenbedor.ui.user.adapter.MusicRecyclerAdapter;
import com.zenbedor.ui.user.adapter.OnItemClickListener;

import java.util.ArrayList;

public class UserMusicFragment  extends MyFragment implements  GaoINet.Delegate, OnItemClickListener {
    MusicRecyclerAdapter recyclerAdapter;
    RequestDispatcher m_dispatcher;
    boolean bloaded = false;
    /**
     * Only PlayStart and PlayPause refresh the list, because those two change which icon and text
     * colour renderItem picks for the current track; the other callbacks are left empty.
     */
    MusicObserver ob = new MusicObserver(){

        @Override
        public void IMusicObserver_PlayStart() {
            recyclerAdapter.notifyDataSetChanged();
        }
        @Override
        public void IMusicObserver_PlayRealStart() {

        }

        @Override
        public void IMusicObserver_VideoComplete() {

        }
        @Override
        public void IMusicObserver_PlayPause(boolean bPause) {
            recyclerAdapter.notifyDataSetChanged();
        }
        @Override
        public void IMusicObserver_PlayComplete() {

        }

        @Override
        public void IMusicObserver_SeekComplete() {

        }
        @Override
        public void IMusicObserver_ChangeMusic() {

        }
        @Override
        public void IMusicObserver_PlayProgress(int progress) {

        }
    };
    public UserMusicFragment() {
        setmTitle("轻音");
        // A single column gives a vertical list instead of a grid.
        spanCount = 1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = super.onCreateView(inflater, container, savedInstanceState);
        recyclerAdapter = new MusicRecyclerAdapter(getActivity());
        recyclerView.setAdapter(recyclerAdapter);
        recyclerAdapter.setOnItemClick(this);

        // Pull-to-refresh is on only when key is the signed-in user's ID as a string. For example,
        // user ID 42 with key "42" enables it, while an empty key or "43" disables it.
        if (TextUtils.isEmpty(key) || !key.equals(""+ModMgr.getUserMgr().getUserID())) {
            setRefreshEnable(false);
        }else {
            setRefreshEnable(true);
        }
        return view;
    }

    @Override
    public void onResume() {
        // Attached on resume and detached on pause, so list redraws from playback events only
        // happen while the fragment is in the foreground.
        MessageManager.getInstance().attachMessage(MessageID.OBSERVER_MUSIC,ob);
        super.onResume();
    }

    @Override
    public void onPause() {
        MessageManager.getInstance().detachMessage(MessageID.OBSERVER_MUSIC,ob);
        super.onPause();
    }

    @Override
    public void onItemClick(View view, int position) {

        MusicItem item = (MusicItem) recyclerAdapter.getItemAtPosition(position);
        if (item != null) {

            // An ad item may take the click itself, and then no playback starts.
            if (LocalADMgr.getInstance().doADClick(item, view)) {
                return;
            }
            // getItems returns the adapter's own list, so the player gets the same item objects,
            // and renderItem's identity check can then find the playing row.
            ArrayList list = recyclerAdapter.getItems() ;
            MusicControl.getInstance().playList(list, position,"user");
            Intent intent = new Intent(view.getContext(), MusicPlayActivity.class);
            getActivity().startActivity(intent);
        }

    }

    @Override
    public void loadData() {
        // Guards against a second dispatcher and a second first-page request when the fragment
        // becomes visible again.
        if (bloaded) {
            return;
        }
        bloaded = true;
        m_dispatcher = RequestorFactory.createRequest(RequestorFactory.RequestType.MUSIC_LIB,key, this) ;
        m_dispatcher.refresh(false);
    }

    @Override
    public void onGaoNetResponseComplete(String response) {
        // Ignores replies that arrive before loadData has created a dispatcher.
        if (m_dispatcher == null){
            return;
        }
        // Both indicators are stopped before the response is checked, so an empty or failed reply
        // still ends the spinner.
        smartRefreshLayout.finishRefresh();
        smartRefreshLayout.finishLoadMore();
        if (TextUtils.isEmpty(response)) {
            return;
        }
        MusicResponse res = RequestUtils.parseMusicJson(response);
        // An empty first page clears any old rows and shows the empty view. An empty later page
        // skips this branch and just appends nothing.
        if (res.videoList.isEmpty() && m_dispatcher.curIsFirstPage()) {
            recyclerAdapter.clearAll();
            recyclerAdapter.notifyDataSetChanged();
            showEmptyView("");
            return;
        }
        // A total page count of 0 is raised to 1, so the dispatcher always holds at least one page
        // when hasMorePage is evaluated below.
        if (res.iTotalPage == 0) {
            res.iTotalPage = 1;
        }
        m_dispatcher.setTotalPage(res.iTotalPage);
        if (m_dispatcher.curIsFirstPage()) {
            recyclerAdapter.addItemTop(res.videoList);
        }
        else {
            recyclerAdapter.addItemLast(res.videoList);
        }
        recyclerAdapter.notifyDataSetChanged();
        // Load-more stays on only while the dispatcher reports pages beyond the current one.
        smartRefreshLayout.setEnableLoadMore(m_dispatcher.hasMorePage());
    }

    @Override
    public void refresh() {
        m_dispatcher.refresh(false);
    }
    
    @Override
    public void loadmore() {
        m_dispatcher.requestNextPage();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Visibility is the trigger for the first load; loadData's flag makes repeated calls do
        // nothing.
        if (isVisibleToUser) {
            loadData();
        }
    }

}
