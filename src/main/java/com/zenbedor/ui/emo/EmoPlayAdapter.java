/*
 * Shows a list of emo items, each a row with a picture pager, like button, uploader info and a
 * spinning music disc, and fills in each item's detail on demand. Binding an item whose detail is
 * not yet loaded starts a background fetch; when it succeeds, the result is parsed into the item
 * and every row is bound again. One row at a time is the current holder. Its music plays through
 * EmoMusicPlayer, its disc spins while music plays, and its pager advances when updateTime is
 * called repeatedly. The IEmoMusicObserver callbacks pause or resume the current holder's disc.
 */
package com.zenbedor.ui.emo;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbedor.base.bean.EmoItem;
import com.zenbedor.base.http.HttpSession;
import com.zenbedor.base.log.UrlManagerUtils;
import com.zenbedor.base.utils.KwThreadPool;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.observers.IEmoMusicObserver;
import com.zenbedor.konking.R;
import com.zenbedor.ui.common.ViewPagerCompat;
import com.zenbedor.ui.emojinet.RequestUtils;
import com.zenbedor.ui.music.service.MusicControl;
import com.zenbedor.ui.waterfall.ImageWorker;
import com.zenbedor.umengkit.UmengEventTracker;

import java.util.List;

/**
 * Adapter for the emo play list. An item is only bound once its detail has loaded (nloadstat
 * 2). One current holder at a time auto-advances its pager and spins its music disc.
 */
public class EmoPlayAdapter extends RecyclerView.Adapter<EmoPlayAdapter.ViewHolder> implements IEmoMusicObserver {
    /**
     * Backing list, used as passed in; positions index straight into it.
     */
    private List<EmoItem> dataList;
    ImageWorker m_imgWorker;
    /**
     * The one row whose music plays and whose pager auto-advances; null until the first loaded
     * item at position 0 is bound.
     */
    ViewHolder curHolder;
    /**
     * Counts updateTime calls since the current holder was last set.
     */
    int timer = 0;
    /**
     * Set once position 0 has been made current, so later rebinds of that row do not restart its
     * music.
     */
    boolean binit = false;
    public EmoPlayAdapter(Context context, List<EmoItem> dataList) {
        this.dataList = dataList;
        m_imgWorker = new ImageWorker(context,0,0);
    }
    /**
     * Makes a row current: rewinds its pager to the first page and, if the item has music, starts
     * that music and records a play event. Resetting timer gives the new row a full four ticks
     * before its first auto-advance.
     */
    public void setCurrentHolder(ViewHolder holder) {
        timer = 0;
        curHolder = holder;
        curHolder.pager.setCurrentItem(0,false);
        if(curHolder.emoItem!=null && curHolder.emoItem.musicItem!=null)
        {
            // When MusicControl reports it is playing, PlayOrResume is called on it before
            // EmoMusicPlayer starts the item's music.
            if(MusicControl.getInstance().isPlaying())
            {
                MusicControl.getInstance().PlayOrResume();
            }
            EmoMusicPlayer.getInstance().play(curHolder.emoItem.musicItem);
            UmengEventTracker.trackPlayEmo(curHolder.emoItem);
        }
    }

    /**
     * Throttles pager advancing to every fourth call: calls 1 to 3 return early and call 4
     * advances the current holder, then 8, 12 and so on.
     */
    public void updateTime() {
        timer++;
        if(timer%4!=0)
        {
            return;
        }
        if(curHolder!=null)
        {
            curHolder.updateTime();
        }
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.emoplay_item, parent, false);
        ViewHolder viewholder = new ViewHolder(v,parent.getContext());
        v.setTag(viewholder);
        return viewholder;
    }
    /**
     * Shared click handler for every row's like panel; the panel's tag holds the item it was bound
     * to.
     */
    View.OnClickListener onclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v.getId() == R.id.likepanel) {
                EmoItem emo = (EmoItem)v.getTag();
                // Toggles the like and moves the displayed count by one to match, then rebinds all
                // rows so the heart and count redraw.
                if(EmoLikeMgr.getInst().isEmoLiked(emo)) {
                    EmoLikeMgr.getInst().removeEmoLiked(emo);
                    emo.prefer--;
                }
                else
                {
                    EmoLikeMgr.getInst().addEmoLiked(emo);
                    emo.prefer++;
                }
                notifyDataSetChanged();
            }
        }
    };

    /**
     * Spins or pauses a row's music disc. The animator is created and started on the first play
     * only; later plays resume it, and pausing keeps its angle so the disc continues from where it
     * stopped.
     */
    void setPlayStatus(ViewHolder holder,boolean bplay)
    {
        if(holder == null)
        {
            return;
        }
        if(bplay)
        {
            ImageView v = holder.musicpic;
            if (holder.animator==null) {
                holder.animator = ObjectAnimator.ofFloat(v, "rotation", 0f, 360f);
                holder.animator.setDuration(4000);//动画旋转一周的时间为4秒
                holder.animator.setInterpolator(new LinearInterpolator());//线性速率
                holder.animator.setRepeatCount(-1);//-1表示一直重复
                holder.animator.setRepeatMode(ValueAnimator.RESTART);//每次从头开始
                holder.animator.start();
            }
            if(holder.animator!=null)
            {
                holder.animator.resume();
            }
        }
        else
        {
            if(holder.animator!=null)
            {
                holder.animator.pause();
            }
        }
    }
    @Override
    public void onBindViewHolder(final EmoPlayAdapter.ViewHolder holder, int position) {
        final EmoItem emo = dataList.get(position);
        // Detail not fetched yet or still loading. The fetch is started if needed and binding
        // stops here. When the fetch succeeds, notifyDataSetChanged binds the row again.
        if(emo.nloadstat==0||emo.nloadstat==1) {
            holder.emoItem = emo;
            getEmoDetail(emo);
            return;
        }
        else
        {
            holder.emoItem = emo;
            // The first loaded position 0 becomes the current holder, which starts its music as
            // soon as the list shows.
            if(position == 0 && !binit)
            {
                binit=true;
                setCurrentHolder(holder);
            }
        }
        // Counter text is the pager's page plus one over the picture count, e.g. page 0 of 3
        // pictures shows "1/3".
        int idx = holder.pager.getCurrentItem()+1;
        int lenidx = emo.arrPics.size();
        holder.datacount.setText(idx+"/"+lenidx);
        holder.pageAdapter.setEmoItem(emo);
        // Auto-scroll is switched on only when there is more than one picture; it is never
        // switched off here.
        if(emo.arrPics.size()>1) {
            holder.pageAdapter.setAutoScroll(true);
        }
        holder.username.setText(emo.uname);
        holder.usercontent.setText(emo.des);
        if(!TextUtils.isEmpty(emo.upic)) {
            m_imgWorker.loadImage("",emo.upic,holder.userpic);
        }
        else
        {
            holder.userpic.setImageResource(R.drawable.userdefault);
        }
        if(emo.musicItem!=null && !TextUtils.isEmpty(emo.musicItem.thumb)) {
            m_imgWorker.loadImage("",emo.musicItem.thumb,holder.musicpic);
        }
        else
        {
            holder.musicpic.setImageResource(R.drawable.playingbk);
        }
        holder.likepanel.setOnClickListener(onclick);
        holder.likepanel.setTag(emo);
        // A count of zero or below shows a text label in place of the number.
        if(emo.prefer<=0) {
            holder.likenum.setText("点赞");
        }else {
            holder.likenum.setText((emo.prefer)+"");
        }

        if(EmoLikeMgr.getInst().isEmoLiked(emo))
        {
            holder.likebtn.setImageResource(R.drawable.heartselect);
        }
        else
        {
            holder.likebtn.setImageResource(R.drawable.heartnormal);
        }
        // Only the current holder spins, and only while EmoMusicPlayer is playing; every other row
        // has its animator paused, which also covers recycled holders.
        if(EmoMusicPlayer.getInstance().isPlaying() && curHolder == holder)
        {
            setPlayStatus(holder,true);
        }
        else
        {
            setPlayStatus(holder,false);
        }
    }

    /**
     * Loads an item's detail once, with nloadstat as the guard: 0 means not fetched, 1 means in
     * flight, 2 means loaded. Setting 1 before the thread starts stops repeated binds from firing
     * duplicate requests.
     */
    void getEmoDetail(final EmoItem emo) {
        if(emo.nloadstat==1||emo.nloadstat==2)
        {
            return;
        }
        emo.nloadstat = 1;
        MessageManager.Runner runner =  new MessageManager.Runner() {
            @Override
            public void call() {
                // Builds the detail request from the item id plus the shared URL suffix and
                // fetches it on a pool thread.
                StringBuilder sburl = new StringBuilder();
                sburl.append("http://api.example/emo/getmusiclist.php?act=");
                sburl.append("getemodetail&rid=");
                sburl.append(emo.id);
                sburl.append("&");
                sburl.append(UrlManagerUtils.getUrlSuffix());
                String strret = HttpSession.getString(sburl.toString());
                // 请求失败时重试一次
                if(TextUtils.isEmpty(strret)) {
                    strret = HttpSession.getString(sburl.toString());
                }
                final String ret = strret;
                // Parsing, the state change and the rebind are handed to MessageManager.syncRun
                // rather than run on the pool thread.
                MessageManager.getInstance().syncRun(new MessageManager.Runner() {
                    @Override
                    public void call() {
                        if(!TextUtils.isEmpty(ret))
                        {
                            RequestUtils.parseOneEmoInfo(ret,emo);
                            emo.nloadstat = 2;
                            // If the current holder was set before this item's detail arrived, it
                            // is made current again so the music found in the new detail starts.
                            if(curHolder!=null && emo == curHolder.emoItem) {
                                setCurrentHolder(curHolder);
                            }
                            notifyDataSetChanged();
                        }
                    }
                });
            }
        };
        KwThreadPool.runThread(KwThreadPool.JobType.IMMEDIATELY,runner);
    }
    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /**
     * One row's views, plus the page listener that keeps the "n/total" counter and auto-scroll
     * wrap in step with its pager.
     */
    static class ViewHolder extends RecyclerView.ViewHolder implements ViewPager.OnPageChangeListener {
        ViewPagerCompat pager;
        EmoPageAdapter pageAdapter;
        TextView likenum;
        ImageView likebtn;
        TextView commentnum;
        ImageView musicpic;
        ImageView userpic;
        TextView username;
        TextView usercontent;
        TextView datacount;
        private ObjectAnimator animator;
        View likepanel;
        EmoItem emoItem;
        public ViewHolder(View itemView,Context c) {
            super(itemView);
            pager = itemView.findViewById(R.id.pager);
            pageAdapter = new EmoPageAdapter(c);
            pager.init();
            pager.setAdapter(pageAdapter);
            pager.addOnPageChangeListener(this);
            likenum = itemView.findViewById(R.id.likenum);
            likebtn = itemView.findViewById(R.id.likebtn);
            commentnum = itemView.findViewById(R.id.commentnum);
            musicpic = itemView.findViewById(R.id.musicpic);
            userpic = itemView.findViewById(R.id.userface);
            username = itemView.findViewById(R.id.username);
            usercontent = itemView.findViewById(R.id.usercontent);
            datacount = itemView.findViewById(R.id.piccount);
            likepanel = itemView.findViewById(R.id.likepanel);
        }
        /**
         * Advances one page. At the last real page it animates forward to index ncount rather than
         * back to 0; onPageScrollStateChanged then snaps to 0 once the pager stops there. Example:
         * 3 pictures, page 2 gives nowidx 3, which exceeds 2, so the pager scrolls to 3.
         */
        public void updateTime() {
            if(!pageAdapter.isAutoScroll())
            {
                return;
            }
            if(pager==null) {
                return;
            }
            int nowidx = pager.getCurrentItem();
            int ncount = pageAdapter.getItemCount();
            if(ncount==0) {
                return;
            }
            nowidx++;
            if(nowidx>ncount-1) {
                nowidx = 0;
            }
            if(nowidx==0)
            {
                pager.setCurrentItem(ncount,true);
            }
            else
            {
                pager.setCurrentItem(nowidx,true);
            }
        }
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            if(datacount!=null) {
                int idx = position + 1;
                // Wraps a page past the picture count to 1, e.g. page 3 of 3 pictures shows "1/3".
                if(idx>pageAdapter.getItemCount()) {
                    idx=1;
                }
                int idxlen = pageAdapter.getItemCount();
                datacount.setText(idx + "/" + idxlen);
            }
            // Page 1 counts as the midpoint event, and the end event fires one page earlier with
            // auto-scroll on, since the extra wrap page sits last.
            if(position==1) {
                UmengEventTracker.trackPlayMidEmo(emoItem);
            }
            if(pageAdapter.isAutoScroll()) {
                if (position == pageAdapter.getCount() - 2) {
                    UmengEventTracker.trackPlayEndEmo(emoItem);
                    System.out.print("emo trackPlayEndEmo");
                }
            }
            else
            {
                if (position == pageAdapter.getCount() - 1) {
                    UmengEventTracker.trackPlayEndEmo(emoItem);
                    System.out.print("emo trackPlayEndEmo");
                }
            }

        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if(state==ViewPager.SCROLL_STATE_IDLE)
            {
                // Once an auto-scrolled pager stops on its last page, it jumps to page 0 without
                // animation, so a forward scroll wraps to the first picture.
                if(pageAdapter.isAutoScroll() && pager.getCurrentItem()==pageAdapter.getCount()-1) {
                    pager.setCurrentItem(0,false);
                }
            }
            else if(state ==  ViewPager.SCROLL_STATE_DRAGGING)
            {
                // A user drag turns auto-scroll off for this row until onBindViewHolder switches
                // it back on.
                pageAdapter.setAutoScroll(false);
            }
        }
    }
    @Override
    public void IEmoMusicObserver_PlayStart() {

    }

    @Override
    public void IEmoMusicObserver_PlayPause(boolean pause) {
        if(curHolder!=null) {
            if(pause) {
                setPlayStatus(curHolder,true);
            }
            else
            {
                setPlayStatus(curHolder,false);
            }
        }
    }

    @Override
    public void IEmoMusicObserver_PlayRealStart() {
        if(curHolder!=null) {
            setPlayStatus(curHolder,true);
        }
    }

    @Override
    public void IEmoMusicObserver_PlayComplete() {

    }
}
