/*
 * Shows a vertically paged, full-screen video player where each page holds one video and a snap
 * gesture moves playback to the next one. The fragment starts from either one video or a passed
 * list, then keeps adding pages as the user nears the end. New pages come from a random feed or
 * from a paged requestor, depending on bRandAnim. The snap helper is the hub: on each settled page
 * it updates animitem and curpos, restarts VideoControl and resets the comment panel. The click,
 * comment, like, download, wallpaper and music handlers all act on that current animitem.
 */
package com.zenbedor.ui.video;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zenbedor.base.bean.CommentInfo;
import com.zenbedor.base.bean.FollowItem;
import com.zenbedor.base.bean.MusicItem;
import com.zenbedor.base.bean.UserItem;
import com.zenbedor.base.bean.VideoItem;
import com.zenbedor.base.cache.CacheMgr;
import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.base.config.LocalADMgr;
import com.zenbedor.base.http.HttpResult;
import com.zenbedor.base.http.HttpSession;
import com.zenbedor.base.http.IHttpNotify;
import com.zenbedor.base.log.UrlManagerUtils;
import com.zenbedor.base.uilib.AlertDialog;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.AppInfo;
import com.zenbedor.base.utils.KwFileUtils;
import com.zenbedor.base.utils.KwThreadPool;
import com.zenbedor.base.utils.KwTimer;
import com.zenbedor.base.utils.UIUtils;
import com.zenbedor.core.messagemgr.MessageID;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.core.observers.IVideoObserver;
import com.zenbedor.konking.MainActivity;
import com.zenbedor.konking.R;
import com.zenbedor.ui.common.CommentLikeMgr;
import com.zenbedor.ui.common.CommentListAdapter;
import com.zenbedor.ui.common.ResultDelegate;
import com.zenbedor.ui.emojinet.GaoINet;
import com.zenbedor.ui.emojinet.RequestDispatcher;
import com.zenbedor.ui.emojinet.RequestUtils;
import com.zenbedor.ui.emojinet.RequestorFactory;
import com.zenbedor.ui.emojinet.base.CommentResponse;
import com.zenbedor.ui.emojinet.base.VideoResponse;
import com.zenbedor.ui.lib.BaseSwipeFragment;
import com.zenbedor.ui.music.MusicPlayActivity;
import com.zenbedor.ui.music.service.MusicControl;
import com.zenbedor.ui.setting.VipInfoActivity;
import com.zenbedor.ui.social.CommentMoreDialog;
import com.zenbedor.ui.user.SocialMgr;
import com.zenbedor.ui.wallpaper.LiveWallpaperService;
import com.zenbedor.ui.wallpaper.utils.WallpaperUtil;
import com.zenbedor.umengkit.UmengEventTracker;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Vector;

public class AnimPageFragment extends BaseSwipeFragment implements IVideoObserver {
    public static final String MESSAGE_CACHE_CATEGORY = "MESSAGE_CACHE";
    public static final String Tag ="AnimPageFragment";

    /**
     * Root of the inflated layout; most handlers look their views up through it rather than
     * keeping fields.
     */
    View rootview;
    private RecyclerView mRecyclerView;
    private AnimPageAdapter mAdapter;
    /**
     * Adapter position of the page that is currently snapped; requestMoreAnim compares it against
     * the item count to decide whether to fetch more.
     */
    int curpos;
    /**
     * Video on the current page; every like, comment, download, wallpaper and music action reads
     * this field, so it must be updated whenever the page changes.
     */
    VideoItem animitem;
    /**
     * Holder last tapped on its double-tap panel; showProgress uses it to hide or show that page's
     * social panel.
     */
    AnimPageAdapter.ViewHolder curholder;
    ProgressBar progressBar;
    SeekBar mSeekBar;
    KwTimer timer;
    View progresspanel;
    Button playbtn;

    View commentpanel;
    ListView commentlist;
    View commentheadview;
    CommentListAdapter commentAdapter;
    private RequestDispatcher m_commentdispatcher;

    HotCommentController curController;

    /**
     * Holds the comment paging state: the reply target, whether a page load is running, whether
     * more pages exist, and whether the user has dragged the list since the last load.
     */
    int curpage;
    boolean bshowprogress;
    /**
     * commentpagesize keeps the list row count from before a page is added, so the list can be
     * repositioned after the add.
     */
    boolean bcurShowCommentView;

    String source;
    String replyID="";
    String replyName="";
    boolean bloadMoreComment=false;
    boolean bneedMoreComment=false;
    boolean binitscroll=false;
    int commentpagesize=0;

    /**
     * Tip state: 0 = not decided yet, 1 = show the swipe hint when playback completes, -1 =
     * already shown or suppressed.
     */
    int nshowmoretip = 0;
    /**
     * Initial videos copied from the "animarr" argument.
     */
    ArrayList<VideoItem> videoList =new ArrayList();

    /**
     * brequestingmore guards the random feed request so only one runs at a time. bUseAnimArr means
     * the fragment started from a list. bRandAnim picks the random feed over the reqpara-based
     * requestor.
     */
    boolean brequestingmore;
    boolean bUseAnimArr=false;
    boolean bRandAnim=true;
    RequestDispatcher m_moredispatcher;
    /**
     * Requestor type, parameter and start page passed in with a list, used to page in more videos
     * when not in random mode.
     */
    RequestorFactory.RequestPara reqpara;
    /**
     * Page counter for the random feed; it is saved to config before each request so the next
     * session continues from there.
     */
    int morepara;
    boolean bShowArrTip=false;

    /**
     * Builds a fragment whose arguments are read later by setIntent in onCreateView.
     */
    public static final AnimPageFragment newInstance(Bundle para){
        AnimPageFragment f = new AnimPageFragment();
        f.setArguments(para);
        return f;
    }

    /**
     * Wraps one video and its source into arguments. With a null item no arguments are set, so
     * setIntent does nothing and animitem stays null.
     */
    public static final AnimPageFragment newInstance(VideoItem item,String source){
        AnimPageFragment f = new AnimPageFragment();
        if(item!=null) {
            Bundle bundle = new Bundle(1);
            bundle.putSerializable("anim", item);
            bundle.putSerializable("source" , source);
            f.setArguments(bundle);
        }
        return f;
    }

    // Switches the playing video to whichever page the pager snapped to
    PagerSnapHelper snapHelper=new PagerSnapHelper(){
        // Records the target page of a fling; the base class can return RecyclerView.NO_POSITION
        // here, and findSnapView overwrites curpos once a page actually settles.
        @Override
        public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
            int pos= super.findTargetSnapPosition(layoutManager,velocityX,velocityY);
            curpos =pos;
            return pos;
        }
        @Override
        public View findSnapView(RecyclerView.LayoutManager layoutManager) {
            // Only views tagged with a holder are treated as pages; untagged views just pass
            // through.
            View v=super.findSnapView(layoutManager);
            if(v!=null) {
                if (v.getTag() != null) {
                    curpos = layoutManager.getPosition(v);
                    AnimPageAdapter.ViewHolder holder = (AnimPageAdapter.ViewHolder) v.getTag();
                    // Every newly settled page starts with its resolution label reset.
                    holder.modebtn.setText("标清" );
                    AnimHotCommentMgr.getInstance().setCurController(holder.controller,holder.animitem);
                    // Hides the seek panel; if it is already hidden, showProgress returns at once.
                    showProgress(false);
                    // Ad pages stop playback and return early, so animitem, comments and the
                    // "more" request keep the previous video's state.
                    if(holder.animitem.feedad!=null) {
                        AnimLikeMgr.getInst().closeanim(animitem);
                        VideoControl.getInstance().stop();
                        return v;
                    }
                    // The order matters. The old item's like animation is closed before animitem
                    // is replaced. The comment dispatcher is cleared and the list emptied so that
                    // showCommentView builds a new request for the new video. Only then does
                    // playback start.
                    VideoControl.getInstance().setVideo(holder,source);
                    AnimLikeMgr.getInst().closeanim(animitem);
                    animitem = holder.animitem;
                    m_commentdispatcher=null;
                    commentAdapter.clearItem();
                    VideoControl.getInstance().startplay();
                    mAdapter.selectPage(curpos);
                    mAdapter.requestBGM(holder,animitem);
                    // A manual swipe proves the user knows pages exist, so the swipe hint is
                    // turned off.
                    nshowmoretip=-1;
                    if(!"myanim".equals(source)) {
                        UmengEventTracker.trackPlayAnim(animitem);
                    }else{
                        // Videos opened from "myanim" reload their details instead of being
                        // tracked; requestAnimDetail then calls initAnim when done.
                        requestAnimDetail(animitem.id);
                    }
                    // Each settled page checks whether fewer than three pages remain ahead and
                    // fetches more if so.
                    requestMoreAnim();
                }
            }
            return v;
        }
    };

    /**
     * Handles pages from the reqpara requestor. Empty results are ignored. Otherwise the total
     * page count is set and videos already in the adapter are skipped. The rest are appended, and
     * only the new range from the old count onward is refreshed.
     */
    GaoINet.Delegate moredel=new GaoINet.Delegate() {
        @Override
        public void onGaoNetResponseComplete(String strData) {
            VideoResponse result= RequestUtils.parseAnimJson(strData);
            if(result.videoList.isEmpty())
                return;
            m_moredispatcher.setTotalPage(result.iTotalPage);
            int nMark=mAdapter.getItemCount();
            ArrayList<VideoItem> datalist=new ArrayList<>();
            for(VideoItem item:result.videoList){
                if(mAdapter.isExistAnim(item))
                    continue;
              datalist.add(item);
            }
            // The first successful load arms the swipe hint, unless it was already shown or turned
            // off.
            if(nshowmoretip==0)
                nshowmoretip = 1;
            mAdapter.addItemLast(datalist);
            mAdapter.notifyItemRangeChanged(nMark, mAdapter.getItemCount()-nMark);
        }
    };

    /**
     * Reply actions from the comment menu route into replycomment; delete has no effect here.
     */
    CommentMoreDialog.commentdelegate comDialogdelegate=new CommentMoreDialog.commentdelegate() {
        @Override
        public void replyComment(CommentInfo info) {
            replycomment(info);
        }

        @Override
        public void deleteComment(CommentInfo info) {
        }
    };
    /**
     * Time of the last tap on a double-tap panel, or 0 once a double tap has been consumed.
     */
    private long mLastClickTime=0;
    View.OnClickListener onclick=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Two taps within 500 ms count as a like, and the time is reset to 0. A single tap
            // stores its time instead. The runner queued with the same 500 value then toggles the
            // seek panel only if the time is still non-zero. So a double tap likes without also
            // toggling the panel, and a single tap toggles it after the delay.
            if(view.getId()==R.id.doublepanel) {
                AnimPageAdapter.ViewHolder holder=(AnimPageAdapter.ViewHolder)view.getTag();
                if(System.currentTimeMillis() - mLastClickTime < 500) {
                    likeAnim(animitem,true,holder);
                    mLastClickTime=0;
                }else{
                    mLastClickTime = System.currentTimeMillis();
                }
                // Stored before the delayed toggle because showProgress reads curholder.
                curholder =holder;
                MessageManager.getInstance().asyncRun(500, new MessageManager.Runner() {
                    @Override
                    public void call() {
                        if(mLastClickTime!=0) {
                            showProgress(!bshowprogress);
                        }
                    }
                });
            }else if(view.getId()==R.id.playbtn) {
                pauseorplayVideo();
            }else if(view.getId()==R.id.player_view) {
                showProgress(false);
            }else if(view.getId()==R.id.likebtn) {
                boolean bLike=AnimLikeMgr.getInst().isAnimLiked(animitem);
                AnimPageAdapter.ViewHolder holder=(AnimPageAdapter.ViewHolder)view.getTag();
                likeAnim(animitem,!bLike,holder);
            }else if(view.getId()==R.id.returnbtn){
                close();
            }else if(view.getId()==R.id.sendbtn){
                EditText editText=rootview.findViewById(R.id.commentbar);
                String szContent=editText.getText().toString();
                postcomment(szContent);
            }else if(view.getId()==R.id.commentshowbtn||view.getId()==R.id.floatpanel) {
                showCommentView(true);
            }else if(view.getId()==R.id.commentreturnbtn) {
                showCommentView(false);
            }else if(view.getId()==R.id.userlayer){
                // A uid of 0 means there is no author profile to open.
                if(animitem.uid==0){
                    return;
                }
                UserItem item=new UserItem();
                item.id= animitem.uid;
                item.upic= animitem.upic;
                item.name= animitem.uname;
                SocialMgr.getInstance().showUserActivity(item,1);
            }else if(view.getId()==R.id.sharebtn){
            }else if(view.getId()==R.id.morebtn){
                AnimMoreDialog dialog=new AnimMoreDialog(getActivity());
                dialog.setAnim(animitem);
                dialog.show();
            }else if(view.getId()==R.id.downbtn){
                downloadVideo(animitem);
            }else if(view.getId()==R.id.adbtn){
                AnimPageAdapter.ViewHolder holder=(AnimPageAdapter.ViewHolder)view.getTag();
                if(holder.animitem.feedad != null) {
                    LocalADMgr.getInstance().doADClick(holder.animitem,holder.rootview);
                }
            }else if(view.getId()==R.id.hotcommentbtn){
                TextView hotcommentbtn=(TextView)rootview.findViewById(R.id.hotcommentbtn);
                if(AnimHotCommentMgr.getInstance().isShowHotComment()){
                    AnimHotCommentMgr.getInstance().showHotComment(false);
                    hotcommentbtn.setText("打开评论字幕");
                }else{
                    AnimHotCommentMgr.getInstance().showHotComment(true);
                    hotcommentbtn.setText("关闭评论字幕");
                }
            }else if(view.getId()==R.id.tagbtnpanel) {
                // The wallpaper dialog shows a mute switch only when the live wallpaper service is
                // already running. Otherwise the switch is hidden and treated as muted. The switch
                // is selected when sound is on, so its state is !isMute.
                LinearLayout linearLayout = (LinearLayout) (LayoutInflater.from(getActivity())).inflate(R.layout.wallpaperdialog, null);

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                        .setView(linearLayout)
                        .setTitle("将此视频设置为动态壁纸")
                        .setPositiveButton("设置", mLsn3)
                        .setNegativeButton("取消", null);

                View mutepanel=linearLayout.findViewById(R.id.mutepanel);
                TextView mutebtn = linearLayout.findViewById(R.id.mutebtn);
                mutebtn.setOnClickListener(onclick);
                boolean isMute = true;
                if (!WallpaperUtil.isWallpaperServiceRunning(getActivity(), LiveWallpaperService.class.getName())) {
                    mutepanel.setVisibility(View.INVISIBLE);
                }else{
                    isMute = WallpaperUtil.isWallpaperMute(getActivity());
                }
                mutebtn.setSelected(!isMute);
                AlertDialog alertDialog = builder.show();
                alertDialog.setCancelable(true);
                alertDialog.setCanceledOnTouchOutside(true);
            }else if(view.getId()==R.id.mutebtn) {
                // Toggles the saved mute flag. When it is currently muted, the switch becomes
                // selected and "wp_mute" is written as "false", and the reverse when it is not
                // muted.
                boolean isMute = getMute();
                view.setSelected(isMute);
                WallpaperUtil.updateWallpaperSetting(getActivity(), "wp_mute", "" + (isMute ? "false" : "true"));
            }else if(view.getId()==R.id.animmode){
                // Switches to the other resolution; the label is then set from the old value, so
                // it names the mode now in use.
                boolean bres= VideoControl.getInstance().isHighres();
                VideoControl.getInstance().changeresolution(!bres);
                AnimPageAdapter.ViewHolder holder=(AnimPageAdapter.ViewHolder)view.getTag();
                if(bres) {
                    holder.modebtn.setText("标清");
                }else{
                    holder.modebtn.setText("原画" );
                }
            }else if(view.getId() == R.id.bgmpanel) {
                // Plays the video's background music. If that track is already playing, only the
                // music screen is opened.
                MusicItem bgm = animitem.relatemusic;
                if (bgm == null)
                    return;
                MusicItem cur = MusicControl.getInstance().getPlayMusic();
                if(cur !=null && bgm.id == cur.id){ //当前正在播放这首音乐
                    Intent intent = new Intent(view.getContext(), MusicPlayActivity.class);
                    getActivity().startActivity(intent);
                    return;
                }
                // The current playlist is cloned so that editing it here does not change the list
                // MusicControl holds.
                ArrayList<MusicItem> oldlist = MusicControl.getInstance().getPlayList();
                ArrayList<MusicItem> arr = new ArrayList<>();
                for (MusicItem m : oldlist) {
                    arr.add(m.clone()); //拷贝一份，不影响原来的
                }
                int index=-1;
                // The loop stops at the first entry matching the track and plays that index
                // without opening the player screen. While scanning, it also remembers where the
                // current track sits.
                for (int i=0; i<arr.size(); i++) {
                    MusicItem m = arr.get(i);
                    if(cur != null && m.id == cur.id)
                        index = i;
                    if (bgm.id == m.id) {
                        MusicControl.getInstance().playList(arr, i, "bgm"); //list中有，直接传下标
                        return;
                    }
                }
                // When the track is not in the list, it goes right after the current track. With
                // [A,B,C] and B playing, index 1 becomes 2. With nothing playing, index -1 becomes
                // 0, so the track goes first.
                index++;
                arr.add(index, bgm);
                MusicControl.getInstance().playList(arr, index, "bgm");
                Intent intent = new Intent(view.getContext(), MusicPlayActivity.class);
                getActivity().startActivity(intent);
            }
        }
    };
    /**
     * Confirms setting the wallpaper. Without storage permission it only asks for it, and the user
     * must confirm again after granting it.
     */
    DialogInterface.OnClickListener mLsn3=new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (!AppInfo.hasStoragePermissions(getActivity())) {
                AppInfo.requestStoragePermissions(getActivity());
            } else {
                UmengEventTracker.trackWallPaper(animitem);
                setWallPaper();
            }
        }
    };
    /**
     * mLsn0 opens the membership page, mLsn1 the reward-ad screen and mLsn2 the login flow; they
     * are used by the download and login dialogs.
     */
    DialogInterface.OnClickListener mLsn0=new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            Intent intent = new Intent(getActivity(), VipInfoActivity.class);
            getActivity().startActivity(intent);
        }
    };
    DialogInterface.OnClickListener mLsn1=new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            LocalADMgr.getInstance().showRewardAdActivity(getActivity());
        }
    };
    DialogInterface.OnClickListener mLsn2=new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            ModMgr.getUserMgr().Login(getActivity());
        }
    };

    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Both the send action and a plain enter post the comment. Returning true always
            // consumes the editor event.
            if (actionId == EditorInfo.IME_ACTION_NONE || actionId == EditorInfo.IME_ACTION_SEND) {
                EditText editText=rootview.findViewById(R.id.commentbar);
                String szContent=editText.getText().toString();
                postcomment(szContent);
            }
            return true;
        }
    };
    /**
     * Handles comment pages. It always clears the loading flag and header spinner first. Responses
     * that arrive after the dispatcher was cleared by a page change are then dropped.
     */
    GaoINet.Delegate commentdel=new GaoINet.Delegate() {
        @Override
        public void onGaoNetResponseComplete(String strData) {
            bloadMoreComment=false;
            commentheadview.setVisibility(View.GONE);
            if(m_commentdispatcher==null)
                return;
            if(!TextUtils.isEmpty(strData)){
                TextView textView=(TextView)commentpanel.findViewById(R.id.commenttitle);
                CommentResponse result= RequestUtils.parseCommentJson(strData);
                // An empty page only resets the title, leaving bneedMoreComment unchanged.
                if(result.commentList.isEmpty()) {
                    textView.setText(" 评论" );
                    return;
                }
                commentpagesize=commentlist.getCount();
                // The first page sets the total page count, shows the comment total in the title
                // and fills the list from the top. Later pages are added after the rows already
                // shown.
                if(m_commentdispatcher.curIsFirstPage()) {
                    m_commentdispatcher.setTotalPage(result.iTotalPage);
                    if (result.iTotalNum != 0) {
                        textView.setText(" 评论(" + result.iTotalNum + "条)" );
                        commentAdapter.setTotalNum(result.iTotalNum);
                    } else {
                        textView.setText(" 评论" );
                    }
                    commentAdapter.addItemTop(result.commentList);
                }else{
                    commentAdapter.addItemLast(result.commentList);
                }
                bneedMoreComment=m_commentdispatcher.hasMorePage();
                commentAdapter.notifyDataSetChanged();
                // After the first page the list scrolls to its last row, and binitscroll is
                // cleared so loading more waits for a real drag. After later pages, the selection
                // moves to the row count minus the old count. For example, 21 rows before and 41
                // after selects row 20.
                if(m_commentdispatcher.curIsFirstPage()) {
                    binitscroll=false;
                    commentlist.smoothScrollToPosition(commentlist.getCount() - 1);
                }else{
                    commentlist.setSelection(commentlist.getCount()-commentpagesize);
                }
            }
        }
    };

    /**
     * Shuts down playback, resumes music that video playback had stopped, stops the progress timer
     * and detaches the video observer.
     */
    @Override
    public void onDestroy() {
        mAdapter.clearAll();
        AnimLikeMgr.getInst().closeanim(animitem);
        VideoControl.getInstance().stop();
        if(VideoControl.getInstance().isStopMusic()) {
            MusicControl.getInstance().Resume();
        }
        super.onDestroy();
        if(timer!=null)
            timer.stop();
        MessageManager.getInstance().detachMessage(MessageID.OBSERVER_VIDEO, this);
        m_commentdispatcher=null;
        System.gc();
    }

    /**
     * Reads the arguments. A single "anim" video starts the one-item mode. Otherwise "animarr"
     * supplies a list, "source" decides random mode, and "requestpara" gives the paging parameters
     * for fetching more.
     */
    public void setIntent(Bundle intent) {
        if(intent!=null) {
            Serializable obj= intent.getSerializable("anim");
            if(obj!=null) {
                animitem= (VideoItem) obj;
                source = (String) intent.getSerializable("source");
            }else{
                 bUseAnimArr=true;
                 obj = intent.getSerializable("animarr");
                 if(obj!=null) {
                     source = (String) intent.getSerializable("source");
                     if(!TextUtils.isEmpty(source)){
                         // These sources and every "tag_" source use the requestor instead of the
                         // random feed.
                         if(source.startsWith("tag_")||"mine".equals(source)||"classic".equals(source)||"search".equals(source)||"wallpaper".equals(source)){
                             bRandAnim=false;
                         }
                     }
                     bRandAnim=false;
                     ArrayList<VideoItem> arr=(ArrayList)obj;
                     // Copies the passed videos, stopping after the second one when bRandAnim is
                     // set. The first becomes the current video, and the swipe hint is armed once
                     // there is a second page.
                     for(int i=0;i<arr.size();i++) {
                         videoList.add(arr.get(i));
                         if(bRandAnim && i==1)
                             break;
                     }
                     animitem=videoList.get(0);
                     if(videoList.size()>1)
                         nshowmoretip=1;
                     obj = intent.getSerializable("requestpara");
                     if(obj!=null) {
                         reqpara = (RequestorFactory.RequestPara) obj;
                     }
                 }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // setIntent must run before the adapter is built, because the adapter takes source.
        super.onCreateView(inflater, container, savedInstanceState);

        Bundle intent=this.getArguments();
        if(intent!=null){
            setIntent(intent);
        }
        rootview = inflater.inflate(R.layout.animpage_fragment, container,false);
        mRecyclerView = (RecyclerView) rootview.findViewById(R.id.recycler);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        mAdapter = new AnimPageAdapter(getActivity(),source,onclick);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mAdapter);

        // Nested scrolling is turned off and the pager snap helper attached, so each fling lands
        // on exactly one full page.
        mRecyclerView.setNestedScrollingEnabled(false);
        snapHelper.attachToRecyclerView(mRecyclerView);

        progresspanel=rootview.findViewById(R.id.progresspanel);
        rootview.findViewById(R.id.commentreturnbtn).setOnClickListener(onclick);
        rootview.findViewById(R.id.sendbtn).setOnClickListener(onclick);
        TextView hotcommentbtn=(TextView)rootview.findViewById(R.id.hotcommentbtn);
        hotcommentbtn.setOnClickListener(onclick);
        if(AnimHotCommentMgr.getInstance().isShowHotComment()){
            hotcommentbtn.setText("关闭视频评论");
        }else{
            hotcommentbtn.setText("打开视频评论");
        }

        commentAdapter=new CommentListAdapter(getActivity(),comDialogdelegate);
        commentpanel=rootview.findViewById(R.id.comment_panel);
        commentlist=(ListView)rootview.findViewById(R.id.comment_list);

        // The header row holds a loading indicator shown while an older comment page loads; it
        // stays in the list and is only shown or hidden.
        View head=LayoutInflater.from(getActivity()).inflate(R.layout.commenthead, null);
        commentheadview=head.findViewById(R.id.container);
        commentlist.addHeaderView(head);
        commentlist.setAdapter(commentAdapter);
        commentlist.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int state) {
                // Only a real finger drag marks the list as user-scrolled, so programmatic scrolls
                // do not trigger loading.
                if(state==AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL){
                    binitscroll=true;
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
                // Reaching the top row (the header) requests the next comment page. This only
                // happens when no load is running, a dispatcher exists, more pages remain and the
                // user has dragged since the last load.
                if (i == 0) {
                    if (!bloadMoreComment && m_commentdispatcher != null && bneedMoreComment && binitscroll) {
                        bloadMoreComment = true;
                        m_commentdispatcher.requestNextPage();
                        binitscroll=false;
                        commentheadview.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        // Restores the saved random-feed page counter, restarting from 1 once it passes 200000.
        morepara = ConfMgr.getIntValue("appconfig", "animmorepara",1);
        if(morepara > 200000)
            morepara = 1;

        EditText commentTxt=(EditText)rootview.findViewById(R.id.commentbar);
        commentTxt.setOnEditorActionListener(editorActionListener);
        commentTxt.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // On finger-up a logged-out user gets a login prompt. The touch is consumed so the
                // field does not focus or raise the keyboard.
                if(motionEvent.getAction()==MotionEvent.ACTION_UP) {
                    if(!ModMgr.getUserMgr().isLogin()) {
                        new AlertDialog.Builder(getActivity())
                                .setMessage("您还没有登录，是否现在登录？")
                                .setPositiveButton("确定", mLsn2)
                                .setNegativeButton("取消", null)
                                .show();
                        return true;
                    }
                }
                return false;
            }
        });

        playbtn=(Button)rootview.findViewById(R.id.playbtn);
        playbtn.setOnClickListener(onclick);

        mSeekBar=(SeekBar)rootview.findViewById(R.id.playseek);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // While dragging, the time label shows the seek target. The bar is a 0–100
                // percentage of the duration in milliseconds. For example, 50 on a 125000 ms video
                // gives 62 s ("01:02") of "02:05".
                if (fromUser) {
                    int duration = VideoControl.getInstance().getDuration();
                    if (duration != 0) {
                        int progresstime = progress * duration / 100;
                        progresstime /= 1000;
                        String min = String.format("%02d", progresstime / 60);
                        String sec = String.format("%02d", progresstime % 60);
                        int fullduration = duration / 1000;
                        String min2 = String.format("%02d", fullduration / 60);
                        String sec2 = String.format("%02d", fullduration % 60);
                        TextView textView = (TextView) rootview.findViewById(R.id.time);
                        textView.setText(min + ":" + sec + "|" + min2 + ":" + sec2);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // On release, the percentage is converted back to milliseconds and the player
                // seeks there.
                if(seekBar != null) { //拖动
                    int progress = seekBar.getProgress() * VideoControl.getInstance().getDuration() / 100;
                    VideoControl.getInstance().seek(progress);
                }
            }
        });
        progressBar=(ProgressBar)rootview.findViewById(R.id.progress);

        // On each tick (interval 1000), hot comments advance only while the seek panel is hidden.
        // The thin bar shows position × 100 / duration, so 30000 of 120000 ms gives 25. The seek
        // bar and time label follow it only while the panel is shown.
        timer=new KwTimer(new KwTimer.Listener() {
            @Override
            public void onTimer(KwTimer timer) {
                if(!bshowprogress) {
                    AnimHotCommentMgr.getInstance().updateTime();
                }
                if(progressBar!=null) {
                    int duration = VideoControl.getInstance().getDuration();
                    if (duration != 0) {
                        int progress = VideoControl.getInstance().getCurrentPosition() * 100 / duration;
                        progressBar.setProgress(progress);
                        if(bshowprogress) {
                            mSeekBar.setProgress(progress);
                            setSeekProgress();
                        }
                    } else {
                        progressBar.setProgress(0);
                    }
                }
            }
        });
        timer.start(1000);

        // In list mode the passed pages are shown at once, and more are fetched when there is only
        // one. In single mode a "myanim" video first loads its details, and initAnim runs when
        // they arrive.
        if(bUseAnimArr){
            mAdapter.addItemTop(videoList);
            mAdapter.resetInit();
            if(videoList.size()<2)
                requestMoreAnim();
            if("myanim".equals(source)){
                requestAnimDetail(animitem.id);
            }
            mAdapter.notifyDataSetChanged();
        }else{
            if("myanim".equals(source)){
                requestAnimDetail(animitem.id);
            }else
                initAnim();
        }
        if(!"myanim".equals(source)) {
            UmengEventTracker.trackPlayAnim(animitem);
        }
        // Registers for video events such as IVideoObserver_PlayComplete; onDestroy detaches it.
        MessageManager.getInstance().attachMessage(MessageID.OBSERVER_VIDEO, this);
        return rootview;
    }

    @Override
    public void IVideoObserver_PlayComplete() {
        // Shows the swipe hint once, at the end of the first video, and only while the state is 1.
        // The wording depends on whether the fragment started from a list.
        if(nshowmoretip ==1) {
            if(bUseAnimArr) {
                BaseToast.show("上滑观看下一个视频");
            }else{
                BaseToast.show("上滑可以看更多精彩视频哦");
            }
            nshowmoretip = -1;
        }
    }

    /**
     * Writes the current and total time as "mm:ss|mm:ss"; nothing is written while the duration is
     * 0.
     */
    void setSeekProgress(){
        int duration=VideoControl.getInstance().getDuration();
        if(duration!=0){
            int curplaytime=VideoControl.getInstance().getCurrentPosition()/1000;
            String curmin=String.format("%02d",curplaytime/60);
            String cursec=String.format("%02d",curplaytime%60);
            String fullmin=String.format("%02d",(duration/1000)/60);
            String fullsec=String.format("%02d",(duration/1000)%60);
            TextView textView=(TextView)rootview.findViewById(R.id.time);
            textView.setText(curmin+":"+cursec+"|"+fullmin+":"+fullsec);
        }
    }

    /**
     * Loads one item's details on a worker thread. The cache is tried first, then the network, and
     * the result is handled back through syncRun.
     */
    void requestAnimDetail(final int rid){
        MessageManager.Runner run=new MessageManager.Runner() {
            @Override
            public void call() {
                String urlPrefix = "http://api.example/fuciyuanphp/community/social.php?act=";
                String strURL = urlPrefix + "getonecontent&rid=" + rid + "&type=" + 2
                        + "&" + UrlManagerUtils.getUrlSuffix();
                final String cacheKey = "messagecontent_2_" + rid;
                String ret = CacheMgr.getInstance().read(MESSAGE_CACHE_CATEGORY, cacheKey);
                if (TextUtils.isEmpty(ret)) {
                    ret = HttpSession.getString(strURL);
                }
                final String finalret = ret;
                MessageManager.getInstance().syncRun(new MessageManager.Runner() {
                    @Override
                    public void call() {
                        if (!TextUtils.isEmpty(finalret)) {
                            FollowItem item = RequestUtils.parseOneMessageContent(finalret);
                            if (item != null) {
                                // A type of -1 is cached for 86400 seconds and any other type for
                                // 31536000. Only type 2 replaces animitem with the fetched video.
                                if (item.type == -1) {
                                    CacheMgr.getInstance().cache(MESSAGE_CACHE_CATEGORY, 86400, 1, cacheKey, finalret);
                                } else {
                                    CacheMgr.getInstance().cache(MESSAGE_CACHE_CATEGORY, 31536000, 1, cacheKey, finalret);
                                    if (item.type == 2) {
                                        VideoItem vitem=(VideoItem)item;
                                        animitem=vitem;
                                    }
                                }
                            }
                        }
                        // initAnim runs even when the fetch fails, so the page still shows the
                        // video passed in.
                        initAnim();
                    }
                });
            }
        };
        KwThreadPool.runThread(KwThreadPool.JobType.IMMEDIATELY,run);
    }

    /**
     * Puts the current video as the first page and resets the adapter's initial state.
     */
    void initAnim(){
        Vector<VideoItem> items=new Vector<>();
        items.add(animitem);
        mAdapter.addItemTop(items);
        mAdapter.resetInit();
        mAdapter.notifyDataSetChanged();
        // One video gives no page to swipe to, so the more videos are asked for at once.
        requestMoreAnim();
    }

    /**
     * The early returns keep one random request at a time and stop all fetching when
     * AppInfo.isForbIP() is true.
     */
    void requestMoreAnim() {
        if(brequestingmore)
            return;
        if(AppInfo.isForbIP())
            return;
        // Requestor mode fetches only when fewer than three pages remain past curpos. For example,
        // 5 items with curpos 3 leaves 2, so a fetch starts. The first call creates the dispatcher
        // at reqpara's page; later calls go on only while more pages exist.
        if(!bRandAnim){
            if(mAdapter.getItemCount()-curpos<3){
                if(reqpara!=null) {
                    if(m_moredispatcher==null) {
                        m_moredispatcher = RequestorFactory.createRequest(reqpara.ntype,reqpara.strPara, moredel);
                        m_moredispatcher.setCurpage(reqpara.npage);
                        m_moredispatcher.requestNextPage();
                    }else if(m_moredispatcher.hasMorePage()){
                        m_moredispatcher.requestNextPage();
                    }
                }
            }
            return;
        }
        // Random mode uses the same three-page threshold and saves the counter before the request
        // goes out.
        if(mAdapter.getItemCount()-curpos<3){
            brequestingmore = true;
            ConfMgr.setIntValue("appconfig", "animmorepara",morepara, false);
            MessageManager.Runner run=new MessageManager.Runner() {
                @Override
                public void call() {
                    final String ret = HttpSession.getString("http://api.example/fuciyuanphp/getlist.php?act=getmoreanim&para=" + morepara + "&"+UrlManagerUtils.getUrlSuffix());
                    MessageManager.getInstance().syncRun(new MessageManager.Runner() {
                        @Override
                        public void call() {
                            // The busy flag is cleared before the empty checks so a failed request
                            // does not block later ones. The counter only moves on after a
                            // non-empty reply.
                            brequestingmore = false;
                            if(TextUtils.isEmpty(ret))
                                return;
                            morepara++;
                            VideoResponse result= RequestUtils.parseAnimJson(ret);
                            if(result.videoList.isEmpty())
                                return;
                            int nMark=mAdapter.getItemCount();
                            ArrayList<VideoItem> datalist=new ArrayList<>();
                            for(VideoItem item:result.videoList){
                                if(mAdapter.isExistAnim(item))
                                    continue;
                                datalist.add(item);
                            }
                            mAdapter.addItemLast(datalist);
                            mAdapter.notifyItemRangeChanged(nMark, mAdapter.getItemCount()-nMark);
                            if(nshowmoretip==0)
                                nshowmoretip =1;
                        }
                    });
                }
            };
           KwThreadPool.runThread(KwThreadPool.JobType.NET,run);
        }
    }
    void replycomment(CommentInfo info){
        if(ModMgr.getUserMgr().isLogin()) {
            replyID = info.rid;
            replyName = info.username;
            EditText Itext = (EditText) rootview.findViewById(R.id.commentbar);
            Itext.setFocusable(true);
            Itext.setFocusableInTouchMode(true);
            Itext.requestFocus();
            Itext.setHint("回复" + info.username + ":");
            UIUtils.showKeyboard(Itext);
        }else{
            ModMgr.getUserMgr().Login(getActivity());
        }
    }

    /**
     * The play button's image always shows the action the next tap will take.
     */
    void pauseorplayVideo(){
        if(VideoControl.getInstance().isPlaying()) {
            VideoControl.getInstance().pause();
            playbtn.setBackgroundResource(R.drawable.play);
        }else{
            VideoControl.getInstance().resume();
            playbtn.setBackgroundResource(R.drawable.pause);
        }
    }

    /**
     * Does nothing when the state is unchanged. Showing the panel hides the social panel and thin
     * bar, then syncs the seek bar to the current position right away instead of waiting for the
     * next timer tick.
     */
    void showProgress(boolean bshow){
        if(bshowprogress==bshow)
            return;
        bshowprogress=bshow;
        if(bshow) {
            curholder.socialPanel.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.INVISIBLE);
            progresspanel.setVisibility(View.VISIBLE);
            int duration=VideoControl.getInstance().getDuration();
            if(duration!=0) {
                int progress = VideoControl.getInstance().getCurrentPosition() * 100 / duration;
                progressBar.setProgress(progress);
                if(bshowprogress){
                    mSeekBar.setProgress(progress);
                    setSeekProgress();
                }
            }
        }else{
            progressBar.setVisibility(View.VISIBLE);
            curholder.socialPanel.setVisibility(View.VISIBLE);
            progresspanel.setVisibility(View.INVISIBLE);
        }
    }

    private boolean getMute(){
        return WallpaperUtil.isWallpaperMute(getActivity());
    }
    /**
     * Builds the wallpaper file path under the public DCIM folder, creating the "wallpaper" folder
     * if needed. Video id 42 gives .../DCIM/wallpaper/42.mp4.
     */
    public String getWallRestorePath(VideoItem item) {
        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
        path += File.separator + "wallpaper";
        if (!KwFileUtils.isExist(path)) {
            KwFileUtils.mkdir(path);
        }
        path += File.separator + "" + item.id + ".mp4";
        return path;
    }
    public void setWallPaper() {
        String url = animitem.url;
        String path=getWallRestorePath(animitem);
        // In high resolution, a file name containing "mp4" and ending in "V" has its last five
        // characters replaced by ".mp4" before download.
        if(VideoControl.getInstance().isHighres()) {
            String fn = KwFileUtils.getFileNameByPath(animitem.url);
            if (!TextUtils.isEmpty(fn) && fn.indexOf("mp4") != -1 && fn.endsWith("V"))
                url = url.substring(0, url.length() - 5) + ".mp4";
        }
        View loadingview=rootview.findViewById(R.id.loading);
        loadingview.setVisibility(View.VISIBLE);
        // Downloads to the fixed path with a loading view shown. When done, the path is saved as
        // "wp_data", and the system preview opens only if the live wallpaper service is not
        // already running.
        new HttpSession().asyncDownload(url, path, new IHttpNotify() {
            @Override
            public void IHttpNotifyStart(HttpSession session, int totallen, HttpResult pResult) {

            }

            @Override
            public void IHttpNotifyProgress(HttpSession session, int total, int loaded, byte[] data, int datalen) {

            }

            @Override
            public void IHttpNotifyFinish(HttpSession session, HttpResult pResult) {
                // The fragment may be detached by the time the download ends, so nothing is done
                // then.
                if(getActivity()==null){
                    return;
                }
                loadingview.setVisibility(View.INVISIBLE);
                WallpaperUtil.updateWallpaperSetting(getActivity(), "wp_data", path);
                if (!WallpaperUtil.isWallpaperServiceRunning(getActivity(), LiveWallpaperService.class.getName())) {
                    WallpaperUtil.startWallpaperPreview(getActivity(), getActivity().getPackageName(),
                                LiveWallpaperService.class.getName());
                }
            }

            @Override
            public void IHttpNotifyFailed(HttpSession session, HttpResult pResult) {
                loadingview.setVisibility(View.INVISIBLE);
                BaseToast.show("加载失败");
            }
        });
    }
    void downloadVideo(VideoItem item){
        // Members, the ad-delay state and one specific channel save for free. Otherwise the
        // account score (logged in) or the local score (guest) must be above 0. With no score, a
        // dialog offers the reward ad or membership.
        if(ModMgr.getUserMgr().vipStatus()==1 || LocalADMgr.getInstance().isDelayShowAD() || "huawei".equals(AppInfo.CHANNEL)) {
            AnimLikeMgr.getInst().saveAnim(item);
        }else {
            if(ModMgr.getUserMgr().isLogin()) {
                if(ModMgr.getUserMgr().getUserItem().score>0) {
                    AnimLikeMgr.getInst().saveAnim(item);
                }else {
                    new AlertDialog.Builder(getActivity())
                            .setMessage("非会员下载视频需消耗5个金币，您的金币不足，观看一个广告视频可以获得5个金币，是否观看立即广告视频")
                            .setNeutralButton("立即观看", mLsn1)
                            .setPositiveButton("开通会员", mLsn0)
                            .setNegativeButton("取消", null)
                            .show();
                }
            }else{
                if(SocialMgr.getInstance().mOwnScore>0) {
                    AnimLikeMgr.getInst().saveAnim(item);
                }else {
                    new AlertDialog.Builder(getActivity())
                            .setMessage("非会员下载视频需消耗5个金币，您的金币不足，观看一个广告视频可以获得5个金币，是否立即观看广告视频")
                            .setNeutralButton("立即观看", mLsn1)
                            .setPositiveButton("开通会员", mLsn0)
                            .setNegativeButton("取消", null)
                            .show();
                }
            }
        }
    }
    void postcomment(String content){
        if(!TextUtils.isEmpty(replyID)){
            content = "@"+replyName+" "+content;
        }
        ResultDelegate delegate=new ResultDelegate() {
            @Override
            public void onResult(boolean success) {
                if(success){
                    EditText editText=(EditText)rootview.findViewById(R.id.commentbar);
                    editText.setText("");
                    editText.clearFocus();
                    editText.setHint("说点什么吧");
                    UIUtils.hideKeyboard(editText);
                    replyID="";
                    replyName="";
                    if(m_commentdispatcher!=null)
                        m_commentdispatcher.refresh(false);
                }
            }
        };
        CommentLikeMgr.getInst().postAnimComment(content, replyID, animitem,null,delegate);
    }
    public void clearreply(){
        replyID="";
        replyName="";
        EditText Itext=(EditText)rootview.findViewById(R.id.commentbar);
        Itext.setHint("说点什么吧");
    }
    /**
     * Does nothing if the panel is already in that state. Opening clears any reply target and
     * creates the comment request for animitem on first use after a page change. Each open
     * refreshes the list.
     */
    void showCommentView(boolean bshow){
        if(bcurShowCommentView==bshow){
            return;
        }
        if(bshow) {

            clearreply();
            commentpanel.setVisibility(View.VISIBLE);
            if(m_commentdispatcher==null) {
                commentAdapter.setVideo(animitem);
                m_commentdispatcher = RequestorFactory.createRequest(RequestorFactory.RequestType.ANIM_COMMENT, "" + animitem.id, commentdel);
            }
            m_commentdispatcher.refresh(false);
        }else{
            commentpanel.setVisibility(View.INVISIBLE);
        }
        bcurShowCommentView=bshow;
    }

    private void likeAnim(VideoItem item,boolean bLike,AnimPageAdapter.ViewHolder holder) {
        ImageView imgview = (ImageView) rootview.findViewById(R.id.heartanim);
        // Liking plays the heart animation before the own-video check, so even a rejected
        // self-like shows it. The label is refreshed only when the like or unlike went through.
        if (!bLike) {
            AnimLikeMgr.getInst().removelike(animitem);
        } else {
            sendFlowerAnim(imgview);
            if (item.uid == ModMgr.getUserMgr().getUserID()) {
                BaseToast.show("自己不能给自己赞哦");
                return;
            }
            AnimLikeMgr.getInst().postLike(animitem,null);
        }
        setLikeStatus(holder);
    }
    /**
     * Shows prefer + 1 while liked, so a video with 10 likes reads 11 after the user's own like.
     */
    void setLikeStatus(AnimPageAdapter.ViewHolder holder){
        ImageView likefaitv=(ImageView)holder.likebtn.findViewById(R.id.likestatus);
        TextView likenum=(TextView)holder.likebtn.findViewById(R.id.likenum);
        likenum.setText(""+animitem.prefer);
        if(AnimLikeMgr.getInst().isAnimLiked(animitem)) {
            likefaitv.setImageResource(R.drawable.fav_mark_sel);
            likenum.setText(""+(animitem.prefer+1));
        }else{
            likefaitv.setImageResource(R.drawable.fav_markdark);
        }
    }

    /**
     * Grows the heart from 1× to 2× around its centre while fading it out over 500 ms, then hides
     * it.
     */
    void sendFlowerAnim(final ImageView img){
        img.setVisibility(View.VISIBLE);
        AnimationSet set=new AnimationSet(true);
        ScaleAnimation scale=new ScaleAnimation(1,2,1,2,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
        AlphaAnimation alpha=new AlphaAnimation(1,0);
        set.setDuration(500);
        set.addAnimation(alpha);
        set.addAnimation(scale);
        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                img.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        img.startAnimation(set);
    }

    /**
     * Resume and Pause leave the video alone when it is set to play in the background.
     */
    @Override
    public void Resume() {
        if(!VideoControl.getInstance().isPlayBackgroud()){
            VideoControl.getInstance().resume();
        }
    }
    @Override
    public void Pause() {
        if(!VideoControl.getInstance().isPlayBackgroud()){
            VideoControl.getInstance().pause();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open comment panel and consumes the key. Otherwise it stops the
        // video and returns false so the host goes on handling back.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(bcurShowCommentView) {
                showCommentView(false);
                return true;
            }
            VideoControl.getInstance().stop();
        }
        return false;
    }

    @Override
    public void close() {
        // When hosted in a separate activity, the video is stopped and that activity finished.
        // Inside the main activity the base class closes the fragment.
        if(getActivity()!=MainActivity.getInstance()){
            VideoControl.getInstance().stop();
            getActivity().finish();
        }else {
            super.close();
        }
    }
}
