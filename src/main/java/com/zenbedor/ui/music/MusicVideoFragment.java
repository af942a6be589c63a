/*
 * Shows the videos for one music item as a vertical list that snaps one page at a time, and keeps
 * the video player in step with the music player. setCurrentMusic stores the item and clears old
 * pages. loadData then asks a RequestDispatcher for that item's videos, and
 * onGaoNetResponseComplete appends the parsed list to the adapter. When a scroll settles, the snap
 * helper marks that page as current and hands its holder to the shared MusicVideoControl. The
 * music observer mutes the video and resumes it whenever music starts, and loadData does nothing
 * until onCreateView has run and a music item is set.
 */
package com.zenbedor.ui.music;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbedor.base.bean.MusicItem;
import com.zenbedor.base.bean.VideoItem;
import com.zenbedor.core.messagemgr.MessageID;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.observers.ext.MusicObserver;
import com.zenbedor.konking.R;
import com.zenbedor.ui.emojinet.GaoINet;
import com.zenbedor.ui.emojinet.RequestDispatcher;
import com.zenbedor.ui.emojinet.RequestUtils;
import com.zenbedor.ui.emojinet.RequestorFactory;
import com.zenbedor.ui.emojinet.base.VideoResponse;
import com.zenbedor.ui.music.service.MusicControl;

public class MusicVideoFragment extends Fragment
        implements GaoINet.Delegate {

    /**
     * Inflated layout. loadData and the response callback treat null here as meaning the view is
     * not created yet, and return early.
     */
    View rootview;
    RecyclerView mRecyclerView;
    VideoPageAdapter mAdapter;
    /**
     * True once a request has been sent for the current music item. Only setCurrentMusic clears
     * it, so repeated loadData calls send one request per item.
     */
    boolean bload;

    VideoItem animitem;
    MusicItem musicItem;


    TextView playtip;
    TextView emptytip;

    View muteshowbtn;


    RequestDispatcher m_dispatcher;
    /**
     * Starts false so that the setMute(true) call in onCreateView is not skipped by setMute's
     * equal-value check.
     */
    boolean bmute = false;

    /**
     * Page index of the last snapped page. Before any snap it stays 0.
     */
    int curpos = 0;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.musicvideo_fragment, container, false);

        rootview = view;


        playtip = (TextView)view.findViewById(R.id.playtip);
        emptytip = (TextView)view.findViewById(R.id.emptytip);


        playtip.setVisibility(View.INVISIBLE);

        //创建默认的线性LayoutManager
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        mAdapter = new VideoPageAdapter(getActivity(),"");
        //设置layoutManager
        mRecyclerView.setLayoutManager(layoutManager);
        //设置Adapter
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setNestedScrollingEnabled(false);

        // When scrolling settles, the snap helper below records the page, updates the counter and
        // starts that page's video.
        snapHelper.attachToRecyclerView(mRecyclerView);


        muteshowbtn = rootview.findViewById(R.id.muteshowbtn);
        muteshowbtn.setOnClickListener(onclick);

        muteshowbtn.setVisibility(View.INVISIBLE);

        // Video sound starts muted so it does not overlap the music, and the observer attached
        // next mutes it again whenever music starts.
        setMute(true);

        MessageManager.getInstance().attachMessage(MessageID.OBSERVER_MUSIC, ob );
        return view;
    }

    View.OnClickListener onclick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Tapping while muted unmutes the video and pauses the music, so only one sound plays.
            // Tapping while unmuted mutes again without restarting the music.
            if(view.getId() == R.id.muteshowbtn){
                if(bmute){
                    setMute(false);

                    MusicControl.getInstance().Pause();
                }
                else
                    setMute(true);
            }
        }
    };
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();


    }

    @Override
    public void onDestroy() {
        // Stops the shared video player before the fragment goes, and the observer is then
        // detached so music events no longer reach this fragment.
        MusicVideoControl.getInstance().stop();

        super.onDestroy();

        MessageManager.getInstance().detachMessage(MessageID.OBSERVER_MUSIC, ob );
    }

    void setMute(boolean bm){
        // Returns early on an unchanged value, so the player and the mute icon are only touched on
        // a real change.
        if(bmute == bm)
            return;

        bmute = bm;
        MusicVideoControl.getInstance().setMute(bmute);

        ImageView iv = (ImageView)rootview.findViewById(R.id.mutetip);
        if(bmute) {
            iv.setImageResource(R.drawable.mutetip);
        }
        else{
            iv.setImageResource(R.drawable.muteuntip);
        }
    }



    public void setCurrentMusic(MusicItem item){

        // Compared by reference: passing the same object again keeps the loaded pages, while a
        // different object resets them even if its fields are equal.
        if(musicItem == item)
            return;

        musicItem = item;
        bload = false;
        // Before onCreateView the adapter is null, so only the item is stored and nothing is
        // cleared.
        if(mAdapter != null) {
            MusicVideoControl.getInstance().stop();
            mAdapter.clearAll();
            mAdapter.notifyDataSetChanged();
            playtip.setVisibility(View.INVISIBLE);

            muteshowbtn.setVisibility(View.INVISIBLE);
        }
    }


    PagerSnapHelper snapHelper = new PagerSnapHelper(){
        @Override
        public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
            // Records the page the fling is heading to, so curpos is set even before findSnapView
            // runs once scrolling stops.
            int position = super.findTargetSnapPosition(layoutManager, velocityX, velocityY);
            curpos = position;
            return position;
        }


        //画面静止后，找到 snap方向的view
        @Override
        public View findSnapView(RecyclerView.LayoutManager layoutManager) {
            //snapView 最终找到的那个view
            View snapView = super.findSnapView(layoutManager);
            // Views without a holder tag are returned untouched and do not change playback.
            if (snapView == null ||snapView.getTag() == null) {
                return snapView;
            }

            curpos = layoutManager.getPosition(snapView);
            VideoPageAdapter.ViewHolder holder = (VideoPageAdapter.ViewHolder)snapView.getTag();
            MusicVideoControl.getInstance().setVideo(holder,"");

            animitem = holder.animitem;
            // With music stopped and the video muted, the page is hidden instead of played. In
            // every other case its video starts.
            if(!MusicControl.getInstance().isPlaying() && bmute){
                holder.rootview.setVisibility(View.INVISIBLE);
            }
            else{
                MusicVideoControl.getInstance().startplay();
            }
            int total = mAdapter.getItemCount();

            // Shown one-based: settling on position 2 with 7 items loaded displays "3/7".
            playtip.setText(""+(curpos + 1) + "/" + total );
            mAdapter.selectPage(curpos);
            return snapView;

        }
    };
    public void release()
    {
        MusicVideoControl.getInstance().stop();

    }
    public void loadData() {
        if(rootview == null || musicItem == null)
            return;

        if (bload)
            return;

        // Items with a duration above 900 get the no-video text and send no request.
        if (musicItem.duration > 900) {
            emptytip.setText("暂无视频");
            return;
        }

        emptytip.setText("正在加载视频");
        // Set before the request is sent, so a second call while it is pending returns early.
        bload = true;
        m_dispatcher = RequestorFactory.createRequest(RequestorFactory.RequestType.MUSIC_VIDEO,
                "" + musicItem.id, this);
        m_dispatcher.refresh(true);
    }



    @Override
    public void onGaoNetResponseComplete(String strInfo) {
        // Empty replies are dropped, and so are replies that arrive before the view exists.
        if(TextUtils.isEmpty(strInfo))
            return;

        if(rootview == null)
            return;


        VideoResponse response = RequestUtils.parseAnimJson(strInfo);

        // Only an empty first page shows the no-video text. An empty later page falls through and
        // appends nothing.
        if(m_dispatcher.curIsFirstPage() && response.videoList.size() == 0)
        {
            emptytip.setText("暂无视频");
            return;
        }
        m_dispatcher.setTotalPage(response.iTotalPage);

        int count = mAdapter.getItemCount();
        playtip.setVisibility(View.VISIBLE);
        muteshowbtn.setVisibility(View.VISIBLE);
        playtip.setText("1/"+ response.videoList.size() );
        emptytip.setText("");

        mAdapter.addItemLast(response.videoList);
        // Only the new rows are announced: with 3 rows loaded and 5 returned, positions 3 to 7 are
        // inserted.
        mAdapter.notifyItemRangeInserted(count, mAdapter.getItemCount() -count);

    }

    MusicObserver ob = new MusicObserver(){

        @Override
        public void IMusicObserver_PlayRealStart() {
            // Music events are ignored while the fragment is not resumed.
            if (!isResumed())
                return;

            setMute(true);
            // Starting music mutes the video and starts the video player if it is idle, so the
            // video plays silently alongside the music.
            if(!MusicVideoControl.getInstance().isPlaying()) {
                MusicVideoControl.getInstance().startplay();
            }
        }
        @Override
        public void IMusicObserver_PlayPause(boolean bplay) {
            if (!isResumed())
                return;

            if(bplay){
                setMute(true);
                MusicVideoControl.getInstance().resume();
            }
            else {
                // When the music pauses, the video is paused only if it is muted. An unmuted video
                // keeps playing with its own sound.
                if(bmute)
                    MusicVideoControl.getInstance().pause();
            }
        }

        @Override
        public void IMusicObserver_VideoComplete(){
        }
    };
}
