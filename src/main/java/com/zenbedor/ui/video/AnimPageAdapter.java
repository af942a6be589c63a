/*
 * Feeds a full-screen video pager where each page renders a VideoItem, or a feed ad when the item
 * carries feedad. Items live in vecAnim and are appended by addItemLast or addItemTop; selectPage
 * and clearPreAd later drop ad items lying behind the current page. Page controls report taps to
 * the single listener passed in, and most of them carry the ViewHolder as their tag. The first
 * bind of position 0 hands its holder to VideoControl and starts playback, once until resetInit is
 * called. Background music info is shown from the item or fetched in the background for items with
 * enough likes.
 */
package com.zenbedor.ui.video;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbedor.base.bean.MusicItem;
import com.zenbedor.base.bean.VideoItem;
import com.zenbedor.base.config.FeedAD;
import com.zenbedor.base.config.LocalADMgr;
import com.zenbedor.base.http.HttpSession;
import com.zenbedor.base.log.UrlManagerUtils;
import com.zenbedor.base.utils.KwThreadPool;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.konking.R;
import com.zenbedor.ui.emojinet.RequestUtils;
import com.zenbedor.ui.emojinet.base.MusicResponse;
import com.zenbedor.ui.waterfall.ImageWorker;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class AnimPageAdapter extends
        RecyclerView.Adapter<AnimPageAdapter.ViewHolder> {
    Activity activity;
    Vector<VideoItem> vecAnim = new Vector<VideoItem>();
    /**
     * Records whether page 0 has auto-started; it is set in onBindViewHolder and cleared by
     * resetInit.
     */
    boolean binit = false;
    boolean bStartScroll = false;
    /**
     * A shared image loader for avatars and covers, also passed to each page's
     * HotCommentController.
     */
    ImageWorker m_imgWorker;
    String source;
    View.OnClickListener onclick;


    /**
     * onClick receives the taps from page controls, and strSource is handed to
     * VideoControl.setVideo when playback starts.
     */
    public AnimPageAdapter(Activity activity, String strSource, View.OnClickListener onClick) {
        this.activity = activity;
        this.m_imgWorker = new ImageWorker(activity, 0, 0);
        source = strSource;
        onclick = onClick;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        View rootview;
        MediaVideoView mVideoView;
        ImageView mAnimCover;
        ImageView returnbtn;
        View morebtn;
        View likebtn;
        View downloadbtn;
        TextView modebtn;
        View commentshowbtn;
        ImageView userpic;
        View userlayer;
        TextView username;
        TextView usercontent;
        View adview;
        View doubleview;
        View floatpanel;
        HotCommentController controller;
        VideoItem animitem;
        View tagbtnpanel;
        View tagpanel;
        TextView tagtv;
        View bgmpanel;
        TextView bgmtext;
        View socialPanel;

        public ViewHolder(View v) {
            super(v);
            rootview = v;
            mVideoView = (MediaVideoView) rootview.findViewById(R.id.player_view);
            mAnimCover = (ImageView) rootview.findViewById(R.id.animcover);
            returnbtn = (ImageView) rootview.findViewById(R.id.returnbtn);
            morebtn = rootview.findViewById(R.id.morebtn);
            likebtn = rootview.findViewById(R.id.likebtn);
            downloadbtn = rootview.findViewById(R.id.downbtn);
            modebtn = (TextView) rootview.findViewById(R.id.animmode);
            commentshowbtn = rootview.findViewById(R.id.commentshowbtn);
            userpic = (ImageView) rootview.findViewById(R.id.userface);
            userlayer = rootview.findViewById(R.id.userlayer);
            username = (TextView) rootview.findViewById(R.id.username);
            usercontent = (TextView) rootview.findViewById(R.id.usercontent);
            adview = rootview.findViewById(R.id.adpanel);
            doubleview = rootview.findViewById(R.id.doublepanel);
            floatpanel = rootview.findViewById(R.id.floatpanel);
            // Each holder owns a hot-comment controller that draws into its floatpanel, and
            // AnimHotCommentMgr is pointed at the playing page's controller.
            controller = new HotCommentController(floatpanel, m_imgWorker);
            tagbtnpanel = rootview.findViewById(R.id.tagbtnpanel);
            tagpanel = rootview.findViewById(R.id.tagpanel);
            tagtv = (TextView) rootview.findViewById(R.id.tagtext);
            bgmpanel = rootview.findViewById(R.id.bgmpanel);
            bgmtext = (TextView) rootview.findViewById(R.id.bgmtext);
            socialPanel = rootview.findViewById(R.id.socialpanel);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.anim_page_item, parent, false);
        ViewHolder vh = new ViewHolder(v);
        // The tags let the shared listener map a tapped view back to its holder and current item;
        // morebtn, downloadbtn, floatpanel and tagbtnpanel get no holder tag here.
        vh.userlayer.setOnClickListener(onclick);
        vh.userlayer.setTag(vh);
        vh.mVideoView.setOnClickListener(onclick);
        vh.mVideoView.setTag(vh);
        vh.morebtn.setOnClickListener(onclick);
        vh.downloadbtn.setOnClickListener(onclick);
        vh.modebtn.setOnClickListener(onclick);
        vh.modebtn.setTag(vh);
        vh.likebtn.setOnClickListener(onclick);
        vh.likebtn.setTag(vh);
        vh.returnbtn.setOnClickListener(onclick);
        vh.returnbtn.setTag(vh);
        vh.commentshowbtn.setOnClickListener(onclick);
        vh.commentshowbtn.setTag(vh);
        vh.floatpanel.setOnClickListener(onclick);
        vh.doubleview.setOnClickListener(onclick);
        vh.tagbtnpanel.setOnClickListener(onclick);
        vh.doubleview.setTag(vh);
        vh.bgmpanel.setTag(vh);
        vh.bgmpanel.setOnClickListener(onclick);
        return vh;
    }
    
    /**
     * A linear scan that matches by id only, so a different object with the same id counts as
     * present.
     */
    public boolean isExistAnim(VideoItem animitem){
    	for(VideoItem item : vecAnim){
    		if(item.id == animitem.id){
    			return true;
    		}
    	}
    	
    	return false;
    }

    /**
     * Holds the index of the first item of the latest append, or -1 once selectPage has used it.
     * Appending 5 items to a list of 10, for example, sets it to 10.
     */
    private int adstartpos = -1;

    public void addItemLast(List<VideoItem> vec) {
        adstartpos = vecAnim.size();
        vecAnim.addAll(vec);
    }

    /**
     * Replaces the whole list, and because clearAll empties it first, adstartpos ends at 0.
     * Neither this method nor addItemLast notifies the RecyclerView.
     */
    public void addItemTop(List<VideoItem> vec) {
        clearAll();
        addItemLast(vec);
    }

    public void resetInit() {
        binit = false;
    }

    /**
     * Removes feed ad items from index pageNum-2 down to 0, keeping the page just before the
     * current one and everything after it; for pageNum 5 it scans indices 3, 2, 1 and 0. Walking
     * downward means a removal never shifts an index still to be visited. It returns at once when
     * page ads are off or pageNum is below 2.
     */
    public void selectPage(int pageNum) {
        if (!LocalADMgr.getInstance().showAnimPageFeedAd()
                || pageNum < 2)
            return;
        int i = pageNum - 2;
        if (i < vecAnim.size()) {
            for (; i >= 0; i--) {
                if (vecAnim.get(i).feedad != null) {
                    vecAnim.remove(i);
                    notifyItemRangeRemoved(i, 1);
                }
            }
            // When the page after the latest append start is reached (adstartpos 10, pageNum 11),
            // items from pageNum+1 to the end are rebound once and the marker is cleared.
            if (adstartpos != -1 && adstartpos + 1 == pageNum) {
                adstartpos = -1;
                notifyItemRangeChanged(pageNum + 1, getItemCount() - pageNum
                        - 1);
            }
        }
    }

    /**
     * Performs the same backward ad removal as selectPage, without the ad-config check or the
     * adstartpos handling.
     */
    public void clearPreAd(int pageNum) {
        if (pageNum < 2)
            return;

        int i = pageNum - 2;
        if (i < vecAnim.size()) {
            for (; i >= 0; i--) {
                if (vecAnim.get(i).feedad != null) {
                    vecAnim.remove(i);
                    notifyItemRangeRemoved(i, 1);
                }
            }
        }
    }

    /**
     * Makes no notify call.
     */
    public void clearAll() {
        vecAnim.clear();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // Ignores binds for positions past the current list size.
        if (position >= vecAnim.size())
            return;

        final VideoItem animitem = vecAnim.get(position);
        renderItem(animitem, holder, position);
        // Auto-plays only the first page and only once; resetInit re-arms this.
        if (position == 0 && !binit) {
            VideoControl.getInstance().setVideo(holder, source);
            VideoControl.getInstance().startplay();
            binit = true;
            AnimHotCommentMgr.getInstance().setCurController(holder.controller, animitem);
            requestBGM(holder, animitem);
        }
    }

    /**
     * Acts only on ad items. The ad's own view goes into the videoad container, the title and
     * description become click views, and the button becomes a creative view for ad.onShow.
     */
    private void initAdViewAndAction(ViewHolder holder) {// 广告
        FeedAD ad = null;
        if (holder.animitem.feedad != null) {
            ad = (FeedAD) holder.animitem.feedad;
        }

        if (ad == null) {
            return;
        }

        ad.setActivityForDownloadApp(activity);

        ViewGroup viewGroup = (ViewGroup) holder.adview.findViewById(R.id.videoad);
        // FeedAD 必须包含广告内容view，先调用 getAdView() 获取广告view，再把广告view添加到容器里面
        View adView = ad.getAdView();
        if (adView != null) {
            viewGroup.addView(adView);
        }

        TextView titleTv = (TextView) holder.adview.findViewById(R.id.adtitle);
        titleTv.setText(ad.getTitle());
        TextView btnTv = (TextView) holder.adview.findViewById(R.id.adbtn);
        btnTv.setText(ad.getButtonText());
        TextView descTv = (TextView) holder.adview.findViewById(R.id.addes);
        descTv.setText(ad.getDesc());

        List<View> clickViews = new ArrayList<>();
        clickViews.add(titleTv);
        clickViews.add(descTv);

        List<View> creativeViews = new ArrayList<>();
        creativeViews.add(btnTv);
        ad.onShow(viewGroup, clickViews, creativeViews);
    }

    void renderItem(VideoItem animitem, final ViewHolder holder, int position) {
        holder.animitem = animitem;
        holder.rootview.setTag(holder);
        // Holders are recycled, so any ad view added by an earlier bind is removed before
        // rendering.
        ViewGroup adpanel = (ViewGroup) holder.adview.findViewById(R.id.videoad);
        adpanel.removeAllViews();
        // Ad pages hide the like, comment and tag buttons and skip the normal video rendering.
        if (animitem.feedad != null) {
            holder.adview.setVisibility(View.VISIBLE);
            holder.commentshowbtn.setVisibility(View.INVISIBLE);
            holder.likebtn.setVisibility(View.INVISIBLE);
            holder.tagbtnpanel.setVisibility(View.INVISIBLE);
            initAdViewAndAction(holder);
            return;
        }

        holder.adview.setVisibility(View.INVISIBLE);
        holder.likebtn.setVisibility(View.VISIBLE);
        holder.commentshowbtn.setVisibility(View.VISIBLE);

        m_imgWorker.loadImage("", animitem.upic, holder.userpic);
        String uname = animitem.uname;
        String submit = animitem.pubtime;

        holder.username.setText(uname + " " + submit);
        // For admin type 4, the name line is replaced with one that includes the item id.
        if (ModMgr.getUserMgr().getAdminType() == 4) {
            holder.username.setText(animitem.uname + "(" + animitem.id + ")"
                    + animitem.pubtime);
        }
        holder.usercontent.setText(animitem.description);

        // The cover scaling follows VideoControl's fill decision for the video's width and height.
        if (VideoControl.getInstance()
                .isFillParent(animitem.width, animitem.height)) {
            holder.mAnimCover.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else {
            holder.mAnimCover.setScaleType(ImageView.ScaleType.FIT_CENTER);// 完全显示，并保留黑边
        }

        m_imgWorker.loadImage("", animitem.thumb, holder.mAnimCover);
        // A top byte of 00 makes this background fully transparent.
        holder.mAnimCover.setBackgroundColor(0x00FF00FF);
        holder.mAnimCover.setVisibility(View.VISIBLE);
        holder.downloadbtn.setVisibility(View.GONE);

        ImageView imgView = (ImageView) holder.likebtn
                .findViewById(R.id.likestatus);
        TextView likeView = (TextView) holder.likebtn
                .findViewById(R.id.likenum);


        // A count of 0 or less shows the word label instead of a number.
        if (animitem.prefer > 0)
            likeView.setText("" + animitem.prefer);
        else
            likeView.setText("喜欢");

        // A locally liked item shows one more than the server count, so a prefer of 7 is displayed
        // as 8.
        if (AnimLikeMgr.getInst().isAnimLiked(animitem)) {
            imgView.setImageResource(R.drawable.fav_mark_sel);
            likeView.setText("" + (animitem.prefer + 1));
        } else
            imgView.setImageResource(R.drawable.fav_markdark);

        TextView commentView = (TextView) holder.commentshowbtn.findViewById(R.id.showcomment);
        if (animitem.commentnum == 0)
            commentView.setText("评论");
        else
            commentView.setText("" + animitem.commentnum);

        // With a tag, the tag title is shown only when AnimTagMgr returns an item for the id;
        // without a tag, the tag-setting button is shown instead of the tag panel.
        if (animitem.tagid != 0) {
            holder.tagpanel.setVisibility(View.VISIBLE);
            AnimTagMgr.TagItem tagItem = AnimTagMgr.getInstance().getTagItem(animitem.tagid);
            if (tagItem != null) {
                holder.tagtv.setText("#" + tagItem.title);
            }
        } else {
            holder.tagbtnpanel.setVisibility(View.VISIBLE);
            holder.tagpanel.setVisibility(View.INVISIBLE);
        }
        // The music panel is hidden on every bind, and requestBGM shows it again when music is
        // known.
        holder.bgmpanel.setVisibility(View.INVISIBLE);
    }

    @Override
    public int getItemCount() {
        return vecAnim.size();
    }

    public void showProgress(boolean binit) {
    }

    public void updateTime() {
    }

    /**
     * Music already stored on the item is shown at once. Otherwise only items with a prefer of at
     * least 10 trigger a request, so a prefer of 9 returns without fetching.
     */
    public void requestBGM(final ViewHolder viewHolder, final VideoItem item) {
        viewHolder.bgmpanel.setVisibility(View.INVISIBLE);
        if (item.relatemusic != null) {
            viewHolder.bgmpanel.setVisibility(View.VISIBLE);
            String name = item.relatemusic.name;
            viewHolder.bgmtext.setText(name + "->" + "点击可收听");
            return;
        }

        if (item.prefer < 10)
            return;
        MessageManager.Runner runner = new MessageManager.Runner() {
            @Override
            public void call() {
                // The HTTP call runs on a NET pool thread, and the result is handled through
                // syncRun.
                final String ret = HttpSession.getString("http://music.example/musicphp/getmusiclist.php?act=getrelatemusic&aid="
                        + item.id + "&" + UrlManagerUtils.getUrlSuffix());

                MessageManager.getInstance().syncRun(new MessageManager.Runner() {
                    @Override
                    public void call() {
                        // An empty response or an empty list leaves the panel hidden. Otherwise
                        // the first song is shown and stored in item.relatemusic, so the next call
                        // displays it without a request.
                        if (TextUtils.isEmpty(ret))
                            return;
                        MusicResponse musicresponse = RequestUtils
                                .parseMusicJson(ret);
                        if (musicresponse.videoList.isEmpty())
                            return;
                        MusicItem musicitem = musicresponse.videoList.get(0);
                        viewHolder.bgmpanel.setVisibility(View.VISIBLE);
                        String name = musicitem.name;
                        viewHolder.bgmtext.setText(name + "->" + "点击可收听");
                        item.relatemusic = musicitem;
                    }
                });
            }
        };
        KwThreadPool.runThread(KwThreadPool.JobType.NET, runner);
    }
}
