/*
 * Runs a music playback screen whose buttons drive the shared MusicControl player. A KwTimer ticks
 * once a second to refresh the seek bar and time text, advance the DanMuControl clock and count
 * down the gift banner. Player and list events come in through MessageManager, registered at the
 * end of onCreateView and detached in onDestroy. A comment panel loads pages through a
 * RequestDispatcher, asking for more when its list is scrolled to the top, and posts through
 * CommentLikeMgr. An @-mention watcher on the comment box searches followed users or a typed
 * keyword and inserts AtUserSpan spans, whose user ids go with the comment as JSON.
 */
package com.zenbedor.ui.music;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Path;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.interfaces.DraweeController;
import com.zenbedor.base.bean.CommentInfo;
import com.zenbedor.base.bean.MusicItem;
import com.zenbedor.base.bean.UserItem;
import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.base.http.HttpSession;
import com.zenbedor.base.log.UrlManagerUtils;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.AppInfo;
import com.zenbedor.base.utils.DeviceInfo;
import com.zenbedor.base.utils.JsonUtils;
import com.zenbedor.base.utils.KwThreadPool;
import com.zenbedor.base.utils.KwTimer;
import com.zenbedor.base.utils.UIUtils;
import com.zenbedor.core.messagemgr.MessageID;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.core.observers.IMusicObserver;
import com.zenbedor.core.observers.ext.ListObserver;
import com.zenbedor.konking.App;
import com.zenbedor.konking.MainActivity;
import com.zenbedor.konking.R;
import com.zenbedor.mod.list.MusicList;
import com.zenbedor.mod.user.GiftMgr;
import com.zenbedor.ui.ShareControl;
import com.zenbedor.ui.common.CommentLikeMgr;
import com.zenbedor.ui.common.CommentListAdapter;
import com.zenbedor.ui.common.ConfigConstants;
import com.zenbedor.ui.common.InstrumentedDraweeView;
import com.zenbedor.ui.common.PerfListener;
import com.zenbedor.ui.common.ResultDelegate;
import com.zenbedor.ui.common.ViewPagerCompat;
import com.zenbedor.ui.emojinet.GaoINet;
import com.zenbedor.ui.emojinet.RequestDispatcher;
import com.zenbedor.ui.emojinet.RequestUtils;
import com.zenbedor.ui.emojinet.RequestorFactory;
import com.zenbedor.ui.emojinet.base.CommentResponse;
import com.zenbedor.ui.emojinet.base.UserResponse;
import com.zenbedor.ui.lib.BaseSwipeFragment;
import com.zenbedor.ui.lib.FragmentControl;
import com.zenbedor.ui.music.service.AudioPlayer;
import com.zenbedor.ui.music.service.MusicControl;
import com.zenbedor.ui.social.CommentMoreDialog;
import com.zenbedor.ui.user.CoinInfoActivity;
import com.zenbedor.ui.user.GiftUser;
import com.zenbedor.ui.user.SocialMgr;
import com.zenbedor.ui.waterfall.ImageWorker;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MusicPlayFragment extends BaseSwipeFragment implements IMusicObserver{

    public static final String Tag = "MusicPlayFragment";
    /**
     * Stores the bundle as the fragment arguments; onCreateView reads them back and passes them to
     * setIntent.
     */
    public static final  MusicPlayFragment newInstance(Bundle bundle)
    {
        MusicPlayFragment fragment= new MusicPlayFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Shared loader for the uploader avatar, the background thumbnail and the gift-giver avatars;
     * it is created at the start of onCreateView, before any loadImage call.
     */
    ImageWorker m_imgWorker;

    View rootview;

    /**
     * Set only when the user starts a touch scroll on the comment list. Older comments are
     * requested only while it is true, and it is cleared after each request and after the first
     * page loads, so programmatic scrolling never starts a page load.
     */
    boolean binitscroll=false;
    public void setIntent(Bundle data) {
        if (data==null)
            return;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater,container,savedInstanceState);
        // Must exist before setControlStatus and updategiftcorner run, because both call loadImage
        // on it.
        m_imgWorker = new ImageWorker(getContext(), 0, 0);

        Bundle b = getArguments();
        if (b!=null)
            setIntent(b);

        rootview = inflater.inflate(R.layout.musicplayfragment, container, false);
        RelativeLayout container1=(RelativeLayout)rootview.findViewById(R.id.image_content);
        // The drawee view is built in code rather than inflated, so it gets the fixed id
        // TAG_DRAWEE_V; setControlStatus finds it again by that id to load each track's image.
        InstrumentedDraweeView image=createView();
        image.setId(TAG_DRAWEE_V);
        container1.addView(image);

        // Every button shares the single onclick listener below, which branches on the clicked
        // view's id.
        rootview.findViewById(R.id.returnbtn).setOnClickListener(onclick);
        rootview.findViewById(R.id.userlayer).setOnClickListener(onclick);
        rootview.findViewById(R.id.playbtn).setOnClickListener(onclick);
        rootview.findViewById(R.id.prebtn).setOnClickListener(onclick);
        rootview.findViewById(R.id.nextbtn).setOnClickListener(onclick);
        rootview.findViewById(R.id.likebtn).setOnClickListener(onclick);
        rootview.findViewById(R.id.commentshowbtn).setOnClickListener(onclick);
        rootview.findViewById(R.id.commentreturnbtn).setOnClickListener(onclick);
        rootview.findViewById(R.id.sendbtn).setOnClickListener(onclick);

        rootview.findViewById(R.id.downbtn1).setOnClickListener(onclick);
        rootview.findViewById(R.id.addbtn1).setOnClickListener(onclick);
        rootview.findViewById(R.id.morebtn1).setOnClickListener(onclick);
        rootview.findViewById(R.id.playmode).setOnClickListener(onclick);
        rootview.findViewById(R.id.playlist).setOnClickListener(onclick);


        View dmEditbtn=rootview.findViewById(R.id.danmuedit);
        dmEditbtn.setOnClickListener(onclick);

        rootview.findViewById(R.id.sharepanel).setOnClickListener(onclick);
        rootview.findViewById(R.id.sharebtn).setOnClickListener(onclick);


        rootview.findViewById(R.id.mentionbtn).setOnClickListener(onclick);
        // Builds the mention RecyclerView and its adapter now, because the text watcher and the
        // follow-list and search delegates use adapter and recyclerView as soon as text arrives.
        setupRecyclerView();


        rootview.findViewById(R.id.coinbtn).setOnClickListener(onclick);

        rootview.findViewById(R.id.backbtn).setOnClickListener(onclick);
        rootview.findViewById(R.id.forwardbtn).setOnClickListener(onclick);
        rootview.findViewById(R.id.giftpanel).setOnClickListener(onclick);


        ImageView danmuBtn=rootview.findViewById(R.id.danmubtn);
        danmuBtn.setOnClickListener(onclick);

        TextView hotcommentbtn=(TextView) rootview.findViewById(R.id.hotcommentbtn);
        hotcommentbtn.setOnClickListener(onclick);

        // With binitshowsheet true the pager opens on page 0, otherwise on page 1.
        // setInitShowRelateSheet must be called before this view is created to have any effect.
        int curpage=binitshowsheet?0:1;
        madapter=new MusicPageAdapter(getActivity(),getChildFragmentManager(),rootview,curpage);
        ViewPagerCompat vp=(ViewPagerCompat)rootview.findViewById(R.id.pager);
        vp.setOffscreenPageLimit(3);
        vp.setAdapter(madapter);

        // The same MusicPageAdapter serves as the pager adapter and as its page-change listener.
        vp.addOnPageChangeListener(madapter);
        vp.setCurrentItem(curpage);


        setPlayModeStatus();
        mSeekBar = (SeekBar) rootview.findViewById(R.id.playseek);

        // Snapshot of the track shown. Resume compares it by reference with the player's current
        // track to decide whether the views need a refresh.
        musicItem = MusicControl.getInstance().getPlayMusic();
        madapter.setMusic(musicItem);

        // Each one-second tick updates the seek bar and time text, advances the danmaku clock and
        // counts one tick toward hiding the gift banner.
        timer = new KwTimer(new KwTimer.Listener() {
            @Override
            public void onTimer(KwTimer timer) {
                setSeekProgress();
                if (danMuControl!=null)
                    danMuControl.updateTime();
                updateGiftTimer();
            }
        });

        mSeekBar.setOnSeekBarChangeListener(onseekchange);
        //以下代码为启动播放阶段执行
        timer.start(1000);
        // setControlStatus returns at once for a null track, so with nothing playing the views
        // keep their layout defaults.
        setControlStatus(musicItem);
        setPlayStatus(MusicControl.getInstance().isPlaying());
        setSeekProgress();

        // The adapter's more-dialog reports replies through comDialogdelegate, which leads to
        // replycomment.
        commentAdapter=new CommentListAdapter(getActivity(),comDialogdelegate);
        commentpanel=rootview.findViewById(R.id.comment_panel);
        commentlist=(ListView)rootview.findViewById(R.id.comment_list);

        // The header is inflated with no parent so it can be added to the ListView. Its inner
        // container is the loading row, shown while an older page is requested and hidden in
        // commentdel.
        View  t=LayoutInflater.from(getActivity()).inflate(R.layout.commenthead,null);
        commentheadview=t.findViewById(R.id.container);
        commentlist.addHeaderView(t);
        commentlist.setAdapter(commentAdapter);
        commentlist.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState==AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL)
                    binitscroll=true;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // A new page is fetched only when all of these hold: the header row is at the top,
                // no page is in flight, a dispatcher exists, more pages remain and the user has
                // touch-scrolled since the last request. bloadMoreComment is cleared in
                // commentdel.
                if (firstVisibleItem==0&&!bloadMoreComment&&m_commentdispatcher!=null)
                {
                    if (bneedMoreComment&&binitscroll)
                    {
                        bloadMoreComment=true;
                        m_commentdispatcher.requestNextPage();
                        binitscroll=false;
                        commentheadview.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        // DanMuControl must be initialised before the check below; the icon, the edit button's
        // visibility and the toggle label all follow its current on/off state, matching what the
        // danmubtn branch of onclick sets.
        danMuControl =new DanMuControl();
        danMuControl.initDanMu(rootview);

        if (danMuControl.isShowDM())
        {
            danmuBtn.setImageResource(R.drawable.dmontip);
            dmEditbtn.setVisibility(View.VISIBLE);
            hotcommentbtn.setText("关闭弹幕");
        }
        else
        {
            danmuBtn.setImageResource(R.drawable.dmofftip);
            dmEditbtn.setVisibility(View.INVISIBLE);
            hotcommentbtn.setText("打开弹幕");
        }
        commentEditText= rootview.findViewById(R.id.commentbar);
        commentEditText.addTextChangedListener(new AtMentionTextWatcher());
        // Runs after commentpanel, commentlist and commentAdapter are assigned, because
        // showCommentView uses all three.
        if (binitshowcomment)
            showCommentView(true);
        // Both observers stay attached until onDestroy, so the callbacks can arrive while the
        // fragment is paused; bpause guards that case.
        MessageManager.getInstance().attachMessage(MessageID.OBSERVER_MUSIC, this);
        MessageManager.getInstance().attachMessage(MessageID.OBSERVER_LIST,listob);
        return rootview;
    }

    /**
     * Maps the player's play mode to the playmode icon; a mode matching none of the three
     * constants leaves the icon unchanged.
     */
    void setPlayModeStatus()
    {
        int mode=MusicControl.getInstance().getPlayMode();
        ImageView btn=(ImageView) rootview.findViewById(R.id.playmode);
        if (mode==AudioPlayer.PLAYMODE_CICLELIST)
        {
            btn.setImageResource(R.drawable.cicleplay);
        }
        else if (mode==AudioPlayer.PLAYMODE_SINGLE)
        {
            btn.setImageResource(R.drawable.singleplay);
        }
        else  if (mode==AudioPlayer.PLAYMODE_RAND)
        {
            btn.setImageResource(R.drawable.randplay);
        }
    }
    /**
     * When the music list changes, the like icon is refreshed for the track now playing and the
     * download tip for the shown track.
     */
    ListObserver listob=new ListObserver() {
        @Override
        public void IListObserver_updateMusic(MusicList curList) {
            refreshLikeStatus(MusicControl.getInstance().getPlayMusic());
            setDownStatus();
        }
    };
    void replycomment(CommentInfo item)
    {
        if (ModMgr.getUserMgr().isLogin()==false)
        {
            ModMgr.getUserMgr().Login(getActivity());
            return;
        }
        replyID=item.rid;
        replyName=item.username;
        EditText editText=(EditText)rootview.findViewById(R.id.commentbar);
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        editText.setHint("回复"+item.username+":");
        UIUtils.showKeyboard(editText);
    }
    /**
     * Does nothing when the panel is already in the requested state. Opening it for a different
     * track object than last time drops the dispatcher and clears the adapter, so comments from
     * the previous track never mix in.
     */
    void showCommentView(boolean bshow)
    {
        if (bcurShowCommentView==bshow)
            return;
        if (bshow)
        {
            if (commentMusicItem!=musicItem)
            {
                commentMusicItem=musicItem;
                m_commentdispatcher=null;
                commentAdapter.clearItem();
            }

            // Each opening discards any pending reply target and restores the default hint.
            clearreply();

            commentpanel.setVisibility(View.VISIBLE);
            if (m_commentdispatcher==null)
            {
                commentAdapter.setMusic(commentMusicItem);
                // The track id is the request key; every page for it arrives in commentdel.
                m_commentdispatcher=RequestorFactory.createRequest(RequestorFactory.RequestType.MUSIC_COMMENT, "" +commentMusicItem.id, commentdel);
            }
            // Refreshes on every opening, even when the dispatcher is reused, so the list shows
            // the current first page.
            m_commentdispatcher.refresh(false);
        }
        else
        {
            commentpanel.setVisibility(View.INVISIBLE);
        }
        bcurShowCommentView=bshow;
    }


    void postcomment(String comment)
    {
        if (!TextUtils.isEmpty(replyID))
            comment = "@" + replyName + " " + comment;
        CommentLikeMgr.getInst().postMusicComment(comment, replyID, "", commentMusicItem, new ResultDelegate() {
            @Override
            public void onResult(boolean result) {
                if (result) {
                    EditText editbar= rootview.findViewById(R.id.commentbar);
                    editbar.setText("");
                    editbar.clearFocus();
                    editbar.setHint("说点什么吧");
                    UIUtils.hideKeyboard(editbar);
                    replyID = "";
                    replyName = "";
                    m_commentdispatcher.refresh(false);
                }
            }
        });
    }
    private void submitComment() {
        Editable editable = commentEditText.getText();
        if (editable == null) return;
        // 检测是否有@内容
        int length = editable.length();
        AtUserSpan[] atUserSpans = editable.getSpans(0, length, AtUserSpan.class);
        String comment = editable.toString();
        ArrayList<String> arrayList = new ArrayList<>();
        for (AtUserSpan span : atUserSpans) {
            String atUsername = span.username.trim();
            // The @ is removed only when something follows it, so a bare "@" is kept as it is.
            if (atUsername.indexOf("@") == 0 && atUsername.length() > 1) {
                atUsername = atUsername.substring(1);
            }
            Map<String, String> userMap = new HashMap<>();
            userMap.put("i", span.userId + "");
            userMap.put("n", atUsername);
            String userJson = JsonUtils.mapToJson(userMap);
            arrayList.add(userJson);
        }
        String atUserJson = arrayList.size() > 0 ? JsonUtils.listToJson(arrayList) : "";
        // 普通评论
        if (!TextUtils.isEmpty(replyID))
            comment = "@" + replyName + " " + comment;
        // On success the box is cleared, hidden from the keyboard and reset to the default hint,
        // the reply target is dropped and the first page is reloaded to show the new comment. On
        // failure the text stays in the box so it can be sent again.
        CommentLikeMgr.getInst().postMusicComment(comment, replyID, atUserJson, commentMusicItem, new ResultDelegate() {
            @Override
            public void onResult(boolean b) {
                if (b) {
                    EditText editbar=(EditText) rootview.findViewById(R.id.commentbar);
                    editbar.setText("");
                    editbar.clearFocus();
                    editbar.setHint("说点什么吧");
                    UIUtils.hideKeyboard(editbar);
                    replyID="";
                    replyName="";
                    m_commentdispatcher.refresh(false);
                }
            }
        });
    }
    /**
     * Called each time the comment panel opens, so a reply target set earlier never carries over.
     */
    public void clearreply()
    {
        replyID="";
        replyName="";
        EditText editText=(EditText)rootview.findViewById(R.id.commentbar);
        editText.setHint("说点什么吧");
    }
    /**
     * True between Pause and Resume. IMusicObserver_PlayStart skips the view refresh while it is
     * set, and Resume catches up by comparing tracks.
     */
    boolean  bpause=false;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode== KeyEvent.KEYCODE_BACK)
        {
            if (bcurShowCommentView)
            {
                showCommentView(false);
                return true;
            }
        }
        return false;
    }

    @Override
    public void Resume() {
        super.Resume();
        MobclickAgent.onPageStart("MusicPlayFragment");
        bpause=false;
        // Compared by reference: any change of the player's track since the last refresh triggers
        // a full view refresh.
        if (MusicControl.getInstance().getPlayMusic()!=musicItem)
            setViewStatus();

        if (danMuControl!=null)
        {
            danMuControl.resume();
        }
    }

    @Override
    public void Pause() {
        super.Pause();
        bpause=true;
        MobclickAgent.onPageEnd("MusicPlayFragment");
        if (danMuControl!=null)
        {
            danMuControl.pause();
        }
    }

    private void updateImageLayout(View image,int dwindowHeight,int dWindowWidth,int vwidth,int vheight)
    {
        int dhight;
        if (vwidth!=0)
            dhight=dwindowHeight*vheight/vwidth;
        else
            dhight=dWindowWidth;

        ViewGroup.LayoutParams param = image.getLayoutParams();
        if (param != null && param.height == dhight && param.width == dwindowHeight) {

        } else {
            image.setLayoutParams(new RelativeLayout.LayoutParams(dwindowHeight, dWindowWidth));
        }
    }

    /**
     * Inside MainActivity the fragment is closed through FragmentControl; in any other host
     * activity the whole activity is finished.
     */
    @Override
    public void close() {
        if (MainActivity.getInstance() == getActivity())
            FragmentControl.getInstance().closeFragment();
        else
            getActivity().finish();
    }

    /**
     * A coin view is inflated into the root and moved along a quadratic curve from (0,0) through
     * control point (-150,-650) to (-300,0), an arc up and to the left, while its alpha fades from
     * 1 to 0. The view is removed when the animation ends, so repeated taps do not leave coins
     * behind.
     */
    void showCoinAnim()
    {
        final ViewGroup root=(ViewGroup)rootview;
        LayoutInflater inflater=LayoutInflater.from(getContext());
        final View coinview=inflater.inflate(R.layout.coinanim,root,false);
        root.addView(coinview);


        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator objectAnimator;
        ObjectAnimator alphaanim;

        Path path = new Path();
        path.moveTo(0, 0);
        path.quadTo(-150, -650, -300, 0);
        objectAnimator = ObjectAnimator.ofFloat(coinview, "translationX", "translationY", path);

        objectAnimator.setDuration(1000);
        objectAnimator.setRepeatCount(1);
        objectAnimator.setInterpolator(new LinearInterpolator());

        alphaanim = new ObjectAnimator();
        alphaanim=ObjectAnimator.ofFloat(coinview,"alpha",1,0);

        animatorSet.playTogether(objectAnimator,alphaanim);
        animatorSet.setDuration(1000);
        animatorSet.start();
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                root.removeView(coinview);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

    }

    /**
     * Track whose gift-giver list was last requested; requestgiftlist skips a request when it is
     * handed this same object.
     */
    MusicItem giftmusicitem;
    /**
     * Timer ticks since the last coin; updateGiftPanel resets it and updateGiftTimer counts it up.
     */
    int gifttime;
    /**
     * Coins sent since the banner last appeared, shown in its text; hidegiftanim resets it to 0.
     */
    int giftnum;
    /**
     * Each successful coin adds the configured coin count (10 if the setting is absent) and
     * restarts the hide countdown. The banner slides in only when it is not already showing. Two
     * coins within a few seconds at the default count read 20 after a single slide-in.
     */
    void updateGiftPanel()
    {
        TextView username=(TextView)rootview.findViewById(R.id.giftusername);
        TextView tip=(TextView)rootview.findViewById(R.id.giftname);
        username.setText(ModMgr.getUserMgr().getUserName());
        gifttime=0;
        int coin=ConfMgr.getIntValue("appconfig", "musiccoincount", 10);
        giftnum+=coin;
        tip.setText("送出"+giftnum+"硬币");
        if (!bshowanim)
        {
            bshowanim=true;
            Animation t=null;
            // Moves from minus one of its own widths to zero, sliding in from the left; fillAfter
            // keeps it in place afterwards.
            t=new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);

            t.setDuration(300);
            t.setFillAfter(true);
            View view=rootview.findViewById(R.id.giftanim);
            view.startAnimation(t);
        }
    }
    boolean bshowanim=false;

    /**
     * Fades the banner out over 500 ms. When the fade ends, bshowanim and giftnum are reset, so
     * the next coin starts again from zero and slides the banner back in.
     */
    void hidegiftanim()
    {
        Animation	animation=new AlphaAnimation(1,0);
        animation.setDuration(500);//设置动画持续时间
        animation.setFillAfter(true);
        View view=rootview.findViewById(R.id.giftanim);
        view.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                bshowanim=false;
                giftnum=0;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Called on each timer tick. While the banner shows, the fourth tick after the latest coin
     * (gifttime 4 > 3) starts the fade-out.
     */
    void updateGiftTimer()
    {
        if (bshowanim)
        {
            gifttime++;
            if (gifttime>3)
            {
                hidegiftanim();
            }
        }
    }
    /**
     * Uses the selected favourite icon when MusicLikeMgr reports the track as liked, otherwise the
     * dark one.
     */
    void refreshLikeStatus(MusicItem item)
    {
        ImageView likeview=(ImageView)rootview.findViewById(R.id.likestatus);
        if (MusicLikeMgr.getInst().isMusicLiked(item))
            likeview.setImageResource(R.drawable.fav_mark_sel);
        else
            likeview.setImageResource(R.drawable.fav_markdark);
    }
    /**
     * Fills every per-track view from the item: the gift list, the download tip, the avatar, the
     * background, the name and time line, the description, the title, the counters, the like icon,
     * the large image and the progressadjust view.
     */
    public void setControlStatus(MusicItem item) {
        if (item==null)
            return;
        // Skipped when the same track object was already requested, so calling this again on one
        // track does not refetch gift givers.
        requestgiftlist(item);
        setDownStatus();
        ImageView imageView=(ImageView)rootview.findViewById(R.id.userface);
        if (!TextUtils.isEmpty(item.upic))
        {
            m_imgWorker.loadImage("", item.upic, imageView);
        }
        else
        {
            imageView.setImageResource(R.drawable.userdefault);
        }

        ImageView bkView=(ImageView) rootview.findViewById(R.id.bkview);
        if (!TextUtils.isEmpty(item.thumb))
        {
            m_imgWorker.loadImage("", item.thumb, bkView);
        }

        TextView username=(TextView)rootview.findViewById(R.id.username);
        // Falls back to a default label when uname is empty; a non-empty pubtime is appended after
        // a space.
        String name="无名";
        if (!TextUtils.isEmpty(item.uname))
            name=item.uname;

        if (!TextUtils.isEmpty(item.pubtime)) {
            name+=" "+item.pubtime;
        }
        username.setText(name);


        TextView description=(TextView)rootview.findViewById(R.id.contentview);
        description.setText(item.description);

        TextView name1=(TextView) rootview.findViewById(R.id.infotv);

        StringBuilder builder=new StringBuilder();
        // infotv is set only when the title is non-empty, giving "name-artist" or just the name.
        // For example "Song" and "Band" give "Song-Band". With an empty title the previous track's
        // text stays.
        if (!TextUtils.isEmpty(item.name))
        {
            builder.append(item.name);
            if (!TextUtils.isEmpty(item.artist))
            {
                builder.append("-");
                builder.append(item.artist);
            }
            name1.setText(builder.toString());
        }
        TextView likenum=(TextView) rootview.findViewById(R.id.likenum);

        // Counts are shown only when above zero; otherwise a text label takes their place.
        if (item.prefer>0)
            likenum.setText(""+item.prefer);
        else
            likenum.setText("收藏");

        TextView commentnum=(TextView) rootview.findViewById(R.id.showcomment);
        if (item.commentnum>0)
            commentnum.setText(""+item.commentnum);
        else
            commentnum.setText("评论");

        refreshLikeStatus(item);

        // Everything from the last '?' on is cut off before the URL is used for instrumentation
        // and the image request, so "a.jpg?x=1" becomes "a.jpg".
        String imageurl=item.thumb;
        int index=item.thumb.lastIndexOf("?");
        if (index>=0)
        {
            imageurl=item.thumb.substring(0,index);
        }

        InstrumentedDraweeView  view=(InstrumentedDraweeView)rootview.findViewById(TAG_DRAWEE_V);
        view.initInstrumentation(imageurl, mPerfListener);

        ViewGroup.LayoutParams params=view.getLayoutParams();
        if (params==null||params.height!=DeviceInfo.WIDTH||params.width!=DeviceInfo.HEIGHT)
            view.setLayoutParams(new RelativeLayout.LayoutParams(DeviceInfo.WIDTH, DeviceInfo.HEIGHT));
        // The controller comes from the shared ConfigConstants request settings, and center-crop
        // fills the view without changing the image's aspect ratio.
        DraweeController controller = ConfigConstants.getDraweeController(ConfigConstants.getImageRequest(view, imageurl), view);
        view.setController(controller);

        view.setScaleType(ImageView.ScaleType.CENTER_CROP);


        View ps=rootview.findViewById(R.id.progressadjust);
        // The progressadjust view appears only for tracks whose duration exceeds 10*60; shorter
        // tracks keep it invisible.
        if (item.duration>10*60)
        {
            ps.setVisibility(View.VISIBLE);
        }
        else
        {
            ps.setVisibility(View.INVISIBLE);
        }
    }
    /**
     * Gift givers for giftmusicitem; requestgiftlist fills it and updategiftcorner shows its first
     * three entries.
     */
    ArrayList<GiftUser>  giftusers=new ArrayList<>();

    /**
     * The list is cleared and the corner hidden at once, then the HTTP call runs on the thread
     * pool. Its result is applied on the message thread through syncRun only if the playing
     * track's id still matches and the response is non-empty, so replies for a skipped track are
     * dropped.
     */
    void requestgiftlist(MusicItem item)
    {
        if (giftmusicitem==item)
            return;
        giftmusicitem=item;
        giftusers.clear();
        updategiftcorner();
        MessageManager.Runner r= new MessageManager.Runner() {
            @Override
            public void call() {
                String requesturl= "http://server.example/community/giftserver.php?act=getgiftuserlist&type="+1+"&tid="+
                        giftmusicitem.id+"&"+ UrlManagerUtils.getUrlSuffix();
                final String ret= HttpSession.getString(requesturl);
                MessageManager.getInstance().syncRun(new MessageManager.Runner() {
                    @Override
                    public void call() {
                        MusicItem item=MusicControl.getInstance().getPlayMusic();
                        if (item!=null&&giftmusicitem!=null&&item.id==giftmusicitem.id&&
                                TextUtils.isEmpty(ret)==false)
                        {
                            ArrayList<GiftUser> dd=RequestUtils.parseGiftUserJson(ret);
                            if (dd!=null&&dd.size()>0)
                            {
                                giftusers.addAll(dd);
                                updategiftcorner();
                            }
                        }
                    }
                });
            }
        };
        // A successful coin sets giftmusicitem to null before calling this, which forces the list
        // to be fetched again.
        KwThreadPool.runThread(KwThreadPool.JobType.IMMEDIATELY,r);
    }

    /**
     * Shows up to three avatars in slots giftuser1 to giftuser3. With two givers the third slot is
     * GONE; with none the whole panel becomes invisible.
     */
    void updategiftcorner()
    {
        View giftpanel=rootview.findViewById(R.id.giftpanel);
        if (giftusers.size()>0)
        {
            giftpanel.setVisibility(View.VISIBLE);
            ImageView[] vs={(ImageView)rootview.findViewById(R.id.giftuser1),(ImageView)rootview.findViewById(R.id.giftuser2),(ImageView)rootview.findViewById(R.id.giftuser3)};
            for( int i=0;i<3;i++)
            {
                if (i<giftusers.size())
                {
                    vs[i].setVisibility(View.VISIBLE);
                    m_imgWorker.loadImage("", giftusers.get(i).upic, vs[i]);
                }
                else
                    vs[i].setVisibility(View.GONE);
            }

        }
        else
            giftpanel.setVisibility(View.INVISIBLE);
    }

    /**
     * Shows the downloading or downloaded tip as DownMusicMgr reports for the shown track, and
     * hides it for any other status.
     */
    public void setDownStatus() {
        if (musicItem==null)
            return;
        int status = DownMusicMgr.getInst().getDownStatus(musicItem);
        ImageView tip = (ImageView) rootview.findViewById(R.id.downedtip);
        if (status == DownMusicMgr.DownStatusDowning) {
            tip.setVisibility(View.VISIBLE);
            tip.setImageResource(R.drawable.downingtip);
        } else if (status == DownMusicMgr.DownStatusDowned) {
            tip.setVisibility(View.VISIBLE);
            tip.setImageResource(R.drawable.downedtip);
        } else {
            tip.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * The play button is selected when the argument is false and unselected when it is true; the
     * drawable's selected state decides which icon appears.
     */
    public void setPlayStatus(boolean playOrPause) {
        Button playBtn=(Button)rootview.findViewById(R.id.playbtn);
        if (playOrPause){
            playBtn.setSelected(false);
        }
        else {
            playBtn.setSelected(true);
        }
    }

    /**
     * Returns early when the duration is 0, which also avoids a division by zero. The bar runs
     * from 0 to 1000. For example, position 90500 with duration 180000 gives progress 502 and text
     * "01:30|03:00", because dividing by 1000 turns both values into whole seconds.
     */
    void setSeekProgress()
    {
        int total=MusicControl.getInstance().getDuration();
        if (total==0)
            return;
        int curent=MusicControl.getInstance().getCurrentPosition();
        int progress=(int) (((double)curent/total)*1000);
        mSeekBar.setProgress(progress);

        int cur=curent/1000;
        int min=cur/60;
        int sec=cur%60;
        String strmin=String.format("%02d",min);
        String strsec=String.format("%02d",sec);

        int allsec=total/1000;
        int amin=allsec/60;
        int asec=allsec%60;
        String strallmin=String.format("%02d",amin);
        String strallsec=String.format("%02d",asec);

        TextView timeview= (TextView)rootview.findViewById(R.id.time);
        String text=strmin+":"+strsec+"|"+strallmin+":"+strallsec;
        timeview.setText(text);

    }

    private HorizontalAdapter   adapter;
    private RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    /**
     * Comment row count taken just before a new page is added, so the list can be kept in position
     * after a later page.
     */
    int commentpagesize=0;
    /**
     * Guards the mention user requests so that only one follow-list or search page is in flight at
     * a time.
     */
    private boolean isLoading = false;
    private boolean isLastPage = false;

    ArrayList<UserItem> followusers=new ArrayList<>();

    MusicItem musicItem;
    MusicPageAdapter madapter;
    SeekBar mSeekBar;
    /**
     * Fixed view id given to the drawee view built in createView.
     */
    final int TAG_DRAWEE_V = 10000;
    KwTimer timer;

    /**
     * While the user drags, only the time text changes; the player is seeked once the finger
     * lifts. Progress 250 on a 180-second track gives cur 45 and "00:45|03:00".
     */
    SeekBar.OnSeekBarChangeListener onseekchange=new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (!fromUser)
                return;
            int total=MusicControl.getInstance().getDuration();
            if (total==0)
                return;
            // 拖动时按进度显示对应的时间
            int allsec=total/1000;
            int cur=progress*allsec/1000;
            String strmin=String.format("%02d",cur/60);
            String strsec=String.format("%02d",cur%60);
            String strallmin=String.format("%02d",allsec/60);
            String strallsec=String.format("%02d",allsec%60);

            TextView timeview= (TextView)rootview.findViewById(R.id.time);
            timeview.setText(strmin+":"+strsec+"|"+strallmin+":"+strallsec);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (seekBar!=null)
            {
                // Progress is out of 1000, so progress times whole seconds equals milliseconds.
                // For example progress 500 on 180000 ms gives 500*180 = 90000, the midpoint. Any
                // fraction of a second in the duration is dropped first.
                int pos=seekBar.getProgress()*(MusicControl.getInstance().getDuration()/1000);
                MusicControl.getInstance().seek(pos);
            }
        }
    };

    /**
     * Tapping a candidate in the mention list does nothing when the box already holds an
     * AtUserSpan with that user id, so each user is mentioned at most once.
     */
    HorizontalAdapter.ItemDelegate delegate =new HorizontalAdapter.ItemDelegate() {
        @Override
        public void onItemClick(UserItem item) {
            // 获取文本框中已有的文本内容
            Editable editable = commentEditText.getText();
            int length = editable.length();
            AtUserSpan[] atUserSpans = editable.getSpans(0, length, AtUserSpan.class);
            if (atUserSpans.length > 0) {
                for (AtUserSpan span : atUserSpans) {
                    if (span.userId == item.id) {
                        return;
                    }
                }
            }
            addMention(item);
        }
    };


    /**
     * Comment input; its spans carry the mentions that submitComment sends.
     */
    private AtMentionEditText commentEditText;
    private static final String SPLIT_STR = "@";
    private boolean isProgrammaticChange = false; // 是否程序自动删除span
    /**
     * Index of the @ that began the keyword now being searched, or -1 when no keyword search is
     * active.
     */
    private int mentionStartIndex = -1;
    private boolean isUserSelection = false; // 是否用户通过@选择好友
    /**
     * @参加人Data
     */
    RequestDispatcher m_followdispatcher;
    /**
     * Keyword search dispatcher, replaced for each new keyword; its delegate is cleared before it
     * is dropped, so a late reply from an old search is ignored.
     */
    RequestDispatcher m_searchuserdispatcher;
    RequestorFactory.RequestPara requestPara;
    /**
     * Current search keyword. When it is empty, loadMoreItems pages the follow list instead of
     * search results.
     */
    String struserkey;
    /**
     * The mention panel opens only when the page has results. The first page goes through
     * addTopItems and scrolls to the start; later pages are appended with addItems.
     */
    GaoINet.Delegate usersearchdelegate= new GaoINet.Delegate() {
        @Override
        public void onGaoNetResponseComplete(String ret) {

            isLoading=false;
            UserResponse mResult= RequestUtils.parseUserJson(ret);
            if (mResult.arrList.size()>0)
                showMentionPanel(true);
            if (m_searchuserdispatcher.curIsFirstPage())
            {
                adapter.addTopItems(mResult.arrList);
                recyclerView.scrollToPosition(0);
            }
            else{
                adapter.addItems(mResult.arrList);
            }
        }
    };
    /**
     * The loading flag and header are always cleared first. An empty reply or a missing dispatcher
     * is ignored. A page with no comments sets the plain title and stops. The first page sets the
     * total page count, hot comments, the count title and the top items; later pages go through
     * addItemLast.
     */
    GaoINet.Delegate commentdel = new GaoINet.Delegate() {
        @Override
        public void onGaoNetResponseComplete(String ret) {
            bloadMoreComment=false;
            commentheadview.setVisibility(View.GONE);
            if (m_commentdispatcher!=null&& !TextUtils.isEmpty(ret)) {

                TextView titleview=(TextView) commentpanel.findViewById(R.id.commenttitle);
                CommentResponse CommentResponse = RequestUtils.parseCommentJson(ret);
                if (CommentResponse.commentList.isEmpty()) {
                    titleview.setText(" 评论");
                    return;
                }

                // Measured before the adapter changes, so the difference after adding is the
                // number of new rows.
                commentpagesize = commentlist.getCount();
                if (m_commentdispatcher.curIsFirstPage()) {
                    m_commentdispatcher.setTotalPage(CommentResponse.iTotalPage);
                    //热门评论刷新
                    if (CommentResponse.hotcommentList.size() > 0)
                        commentAdapter.addItemHot(CommentResponse.hotcommentList);
                    if (CommentResponse.iTotalNum!=0)
                    {
                        String num=" 评论(" + CommentResponse.iTotalNum+"条)";
                        titleview.setText(num);
                        commentAdapter.setTotalNum(CommentResponse.iTotalNum);
                    }
                    else
                    {
                        titleview.setText(" 评论");
                    }
                    //普通评论刷新
                    commentAdapter.addItemTop(CommentResponse.commentList);
                } else {
                    commentAdapter.addItemLast(CommentResponse.commentList);
                }
                //判断是否有更多的数据
                bneedMoreComment=m_commentdispatcher.hasMorePage();
                commentAdapter.notifyDataSetChanged();

                // 首页时滚到底部，否则保持在新加载内容之后的位置
                if (m_commentdispatcher.curIsFirstPage())
                {
                    binitscroll=false;
                    commentlist.smoothScrollToPosition((commentlist.getCount() - 1));
                }
                else
                    commentlist.setSelection((commentlist.getCount() - commentpagesize));
            }
        }
    };

    MusicItem commentMusicItem;
    String replyID="";
    String replyName="";
    boolean bloadMoreComment=false;
    boolean bneedMoreComment=false;
    DialogInterface.OnClickListener mLsn1=new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            Intent t = new Intent(getActivity(), CoinInfoActivity.class);
            getActivity().startActivity(t);
        }
    };
    /**
     * Dispatches every click on the view id.
     */
    View.OnClickListener onclick=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId()==R.id.returnbtn) {
                close();
            } else if (v.getId() == R.id.userlayer) {
                // No uploader profile opens when the track has no uid (0) or when no track is
                // shown.
                if (musicItem==null || musicItem.uid == 0)
                    return;
                UserItem item = new UserItem();
                item.id = musicItem.uid;
                item.upic = musicItem.upic;
                item.name=musicItem.uname;
                SocialMgr.getInstance().showUserActivity(item, 2);
            } else if (v.getId() == R.id.playbtn) {
                MusicControl.getInstance().PlayOrResume();
            } else if (v.getId() == R.id.prebtn) {
                MusicControl.getInstance().preMusic();
            } else if (v.getId() == R.id.nextbtn) {
                MusicControl.getInstance().nextMusic();
            }
            else if (v.getId() == R.id.likebtn)
            {
                // Toggles the favourite state of the shown track; a toast is shown only when it is
                // added.
                if (MusicLikeMgr.getInst().isMusicLiked(musicItem))
                {
                    MusicLikeMgr.getInst().removeLike(musicItem);
                }
                else
                {
                    MusicLikeMgr.getInst().addMusicLiked(musicItem);
                    BaseToast.show("收藏歌曲可以在“我的”中找到");
                }
            }
            else if (v.getId()==R.id.sendbtn)
            {
                // Sending requires a logged-in user; otherwise login starts and the text stays in
                // the box.
                if (!ModMgr.getUserMgr().isLogin()) {
                    ModMgr.getUserMgr().Login(getActivity());
                    return;
                }
                submitComment();
            }
            else if (v.getId()==R.id.commentshowbtn||v.getId()==R.id.floatpanel)
            {
                showCommentView(true);
            }
            else if (v.getId()==R.id.commentreturnbtn)
            {
                showCommentView(false);
            }
            else if (v.getId()==R.id.downbtn)
            {
                if (!AppInfo.hasStoragePermissions(getActivity())) {
                    AppInfo.requestStoragePermissions(getActivity());
                    return;
                }
                DownMusicMgr.getInst().saveMusic(MusicControl.getInstance().getPlayMusic(), getActivity());
                setDownStatus();
            }
            else if (v.getId()==R.id.morebtn1)
            {
                MusicMoreDialog dialog=new MusicMoreDialog(getActivity());
                dialog.setMusic(MusicControl.getInstance().getPlayMusic());
                dialog.show();
            }
            else if (v.getId()==R.id.addbtn1)
            {
                MusicListMgr.getInst().showAddMusicView(getActivity(),MusicControl.getInstance().getPlayMusic(),null);
            }
            else if (v.getId()==R.id.downbtn1)
            {
                // Without storage permission the request dialog is shown and nothing is saved, so
                // the user has to tap again after granting it. The tip is refreshed right after
                // saving.
                if (!AppInfo.hasStoragePermissions(getActivity())) {
                    AppInfo.requestStoragePermissions(getActivity());
                    return;
                }
                DownMusicMgr.getInst().saveMusic(MusicControl.getInstance().getPlayMusic(), getActivity());
                setDownStatus();
            }
            else if (v.getId()==R.id.playmode)
            {
                // Cycles list loop to single repeat, single repeat to random, and random back to
                // list loop. Any other mode is passed back to the player unchanged.
                int mode=MusicControl.getInstance().getPlayMode();
                if (mode==AudioPlayer.PLAYMODE_CICLELIST)
                {
                    mode=AudioPlayer.PLAYMODE_SINGLE;
                    BaseToast.show("单曲循环");
                }
                else if (mode==AudioPlayer.PLAYMODE_SINGLE)
                {
                    mode=AudioPlayer.PLAYMODE_RAND;
                    BaseToast.show("随机播放");
                }
                else if (mode==AudioPlayer.PLAYMODE_RAND)
                {
                    mode=AudioPlayer.PLAYMODE_CICLELIST;
                    BaseToast.show("列表循环");
                }
                MusicControl.getInstance().setPlayMode(mode);
                setPlayModeStatus();
            }
            else if (v.getId()==R.id.playlist)
            {
                PlaylistControl p=new PlaylistControl(getActivity());
                p.show();
            }
            else if (v.getId()==R.id.danmubtn||v.getId()==R.id.hotcommentbtn)
            {
                // Flips the danmaku state and keeps the icon, the edit button's visibility and the
                // toggle label in step, the same way onCreateView sets them.
                ImageView danmuBtn=(ImageView) rootview.findViewById(R.id.danmubtn);
                TextView inposcommentbtn=(TextView) rootview.findViewById(R.id.hotcommentbtn);
                View dmEditbtn=rootview.findViewById(R.id.danmuedit);
                if (danMuControl.isShowDM())
                {
                    danmuBtn.setImageResource(R.drawable.dmofftip);
                    danMuControl.showDM(false);
                    BaseToast.show("弹幕已关闭");
                    dmEditbtn.setVisibility(View.INVISIBLE);
                    inposcommentbtn.setText("打开弹幕");
                }
                else
                {
                    danmuBtn.setImageResource(R.drawable.dmontip);
                    danMuControl.showDM(true);
                    BaseToast.show("弹幕已打开");
                    dmEditbtn.setVisibility(View.VISIBLE);
                    inposcommentbtn.setText("关闭弹幕");
                }
            }
            else if (v.getId()==R.id.danmuedit)
            {
                DanmuEditDialog d=new DanmuEditDialog(getActivity());
                d.setControl(danMuControl);
                d.show();
            }
            else if (v.getId() == R.id.coinbtn)
            {
                //去赠送硬币
                if (!ModMgr.getUserMgr().isLogin()) {
                    ModMgr.getUserMgr().Login(getActivity());
                    return;
                }
                // Each tap sends the configured number of coins (10 by default). If the balance is
                // too low, a toast explains why and the coin info activity opens instead.
                final int coin = ConfMgr.getIntValue("appconfig", "musiccoincount", 10);
                if (ModMgr.getUserMgr().getUserItem().coin < coin) {
                    BaseToast.show("一次投币为" + coin + "个硬币，您的硬币不足");
                    Intent t = new Intent(getActivity(), CoinInfoActivity.class);
                    getActivity().startActivity(t);
                    return;
                }

                GiftMgr.getInstance().sendCoin(coin, musicItem.uid, musicItem.id, 1, new ResultDelegate() {
                    @Override
                    public void onResult(boolean result) {
                        if (result) {
                            showCoinAnim();
                            updateGiftPanel();
                            // Clearing the cached track makes requestgiftlist fetch again, so the
                            // new giver shows up in the corner.
                            giftmusicitem=null;
                            requestgiftlist(musicItem);
                        } else {
                            BaseToast.show("投币失败，请检查网络");
                        }
                    }
                });

            }
            else if (v.getId()==R.id.backbtn)
            {
                // Jumps back 15000 ms and stops at the start: 40000 becomes 25000, and 9000
                // becomes 0.
                int pos=MusicControl.getInstance().getCurrentPosition();
                if (pos>=15000)
                    pos-=15000;
                else
                    pos=0;
                MusicControl.getInstance().seek(pos);
                BaseToast.show("后退15秒");
            }
            else if (v.getId()==R.id.forwardbtn)
            {
                // Jumps ahead 15000 ms and stops at the duration: 170000 on a 180000 track becomes
                // 180000.
                int pos=MusicControl.getInstance().getCurrentPosition();
                pos+=15000;
                if (pos>MusicControl.getInstance().getDuration())
                    pos=MusicControl.getInstance().getDuration();
                MusicControl.getInstance().seek(pos);
                BaseToast.show("前进15秒");
            }
            else if (v.getId()==R.id.giftpanel)
            {
                GiftPanelControl g=new GiftPanelControl(getActivity());
                g.show();
            }
            else if (v.getId()==R.id.mentionbtn) {

                if (!ModMgr.getUserMgr().isLogin()) {
                    ModMgr.getUserMgr().Login(getActivity());
                    return;
                }
                // Inserts "@" at the cursor; the text watcher then sees "@" just before the cursor
                // and loads the follow list.
                int inputStart = commentEditText.getSelectionStart();
                commentEditText.getText().insert(inputStart, SPLIT_STR);
            }
            else if (v.getId() == R.id.sharepanel||v.getId() == R.id.sharebtn) {
                ShareControl.getInstance().showBottomPopupWindow(getActivity(), MusicControl.getInstance().getPlayMusic());
            }
        }
    };
    /**
     * Horizontal list of mention candidates; taps go to delegate and scrolling can page in more
     * users.
     */
    private void setupRecyclerView() {
        recyclerView = (RecyclerView) rootview.findViewById(R.id.recycler_view);
        adapter = new HorizontalAdapter(getContext(), delegate);
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        addScrollListener();
    }

    private void addScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                //向左
                if (dx<=0)
                    return;
                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

                if (!isLoading && !isLastPage) {
                    if ((visibleItemCount + firstVisibleItemPosition) >= totalItemCount
                            && firstVisibleItemPosition >= 0) {
                        loadMoreItems();
                    }
                }
            }
        });
    }
    /**
     * Drops any keyword search first, so later paging goes to the follow list. The follow list is
     * requested once per fragment; later calls show the cached followusers. An empty first reply
     * leaves the cache empty and the panel closed.
     */
    private void loadFirstPage() {
        clearUserSearch();
        if (isLoading) return;

        int userId=ModMgr.getUserMgr().getUserID();
        if (m_followdispatcher==null)
        {
            isLoading=true;
            m_followdispatcher=RequestorFactory.createRequest(RequestorFactory.RequestType.FOLLOW_USER, "" +userId, new GaoINet.Delegate() {
                @Override
                public void onGaoNetResponseComplete(String ret) {
                    isLoading=false;
                    UserResponse mResult= RequestUtils.parseUserJson(ret);
                    if (mResult.arrList.size()>0)
                        showMentionPanel(true);
                    // Every page is also appended to followusers, so later calls can show the list
                    // again without a request.
                    if (m_followdispatcher.curIsFirstPage())
                    {
                        followusers.addAll(mResult.arrList);
                        adapter.addTopItems(mResult.arrList);
                        recyclerView.scrollToPosition(0);
                    }
                    else{
                       followusers.addAll(mResult.arrList);
                        adapter.addItems(mResult.arrList);
                    }
                }
            });
            m_followdispatcher.refresh(true);

        }
        else
        {
            if (followusers.size()>0)
            {
                adapter.addTopItems(followusers);
                recyclerView.scrollToPosition(0);
                showMentionPanel(true);
            }
        }
    }

    /**
     * Pages the active source: keyword search when struserkey is set, the follow list otherwise.
     * Nothing happens while a request is in flight or when no more pages remain.
     */
    private void loadMoreItems() {
        if (isLoading) return;
        if (!TextUtils.isEmpty(struserkey))
        {
            if (m_searchuserdispatcher!=null&&m_searchuserdispatcher.hasMorePage())
            {
                isLoading = true;
                m_searchuserdispatcher.requestNextPage();
            }
        }
        else
        {
            if (m_followdispatcher!=null&&m_followdispatcher.hasMorePage())
            {
                isLoading = true;
                m_followdispatcher.requestNextPage();
            }
        }
    }
    /**
     * Detaches and drops the search dispatcher, so a reply still on its way is never applied to
     * the adapter.
     */
    void clearUserSearch()
    {
        struserkey="";
        if (m_searchuserdispatcher!=null)
        {
            m_searchuserdispatcher.setDelegate(null);
        }
        m_searchuserdispatcher=null;
    }
    /**
     * Repeating the current keyword is ignored. Otherwise the old dispatcher's delegate is
     * removed, a new one is created for the key, and its first page is requested.
     */
    private void startMentionSearch(String key) {
        Log.d("MentionSearch", "开始搜索，关键词: " + key);
        if (key.equals(this.struserkey))
            return;
        this.struserkey=key;

        if (this.m_searchuserdispatcher!=null)
            this.m_searchuserdispatcher.setDelegate(null);
        m_searchuserdispatcher=RequestorFactory.createRequest(RequestorFactory.RequestType.USER_SEARCH, struserkey, usersearchdelegate);
        m_searchuserdispatcher.refresh(true);
    }

    private void stopMentionSearch() {
        // Hides the panel only when a keyword search is active, and marks it as ended.
        if (mentionStartIndex != -1) {
            showMentionPanel(false);
            mentionStartIndex = -1;
        }
    }
    /**
     * 显示提及好友面板
     */
    boolean bshowmention=false;
    /**
     * Does nothing when the panel is already in the requested state.
     */
    void showMentionPanel(boolean bshow) {
        if (bshowmention==bshow)
            return;
        bshowmention=bshow;
        View panel= rootview.findViewById(R.id.mentionpanel);
        if (bshow)
        {
            panel.setVisibility(View.VISIBLE);
        }
        else
        {
            panel.setVisibility(View.INVISIBLE);
        }
    }
    private void addMention(UserItem userItem) {
        String atUser = SPLIT_STR + userItem.name.trim();
        SpannableString spannableString = new SpannableString(atUser);
        // 创建用户链接Span
        AtUserSpan userSpan = new AtUserSpan(userItem.id, atUser);
        spannableString.setSpan(userSpan, 0, atUser.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        Editable editable = commentEditText.getText();
        if (editable == null) return;
        int selectionEnd = commentEditText.getSelectionEnd();
        // 如果用户选择的是输入框中已有的@，则替换当前@的内容
        isUserSelection = true;
        if (selectionEnd > 0 && editable.charAt(selectionEnd - 1) == '@') {
            // 替换光标前一个@为选择的好友信息
            editable.replace(selectionEnd - 1, selectionEnd, spannableString);
            isUserSelection = false;
            commentEditText.append("  ");
        } else {
            // 正在输入@关键词时替换该关键词，否则把@内容追加到文本框
            if (mentionStartIndex != -1) {
                editable.replace(mentionStartIndex, selectionEnd, spannableString);
            } else {
                commentEditText.append(spannableString);
            }
            isUserSelection = false;
            commentEditText.append("  ");
        }
    }

    @Override
    public void IMusicObserver_ChangeMusic() {

    }

    /**
     * Turns a backspace on a mention into removal of the whole mention, and starts or stops user
     * searches from the text between the last @ and the cursor.
     */
    private class AtMentionTextWatcher implements TextWatcher {
        private int startPos;
        private int beforeCount;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Only deletions (count > 0) record their position and length, for use in
            // afterTextChanged.
            if (isProgrammaticChange) return;
            // 如果用户是删除文本
            if (count > 0) {
                startPos = start;
                beforeCount = count;
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // An emptied box always closes the mention panel.
            if (TextUtils.isEmpty(s)) {
                showMentionPanel(false);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (isProgrammaticChange) return;
            if (editable == null) return;
            // 处理删除情况
            // 检测变化位置是否在Span上
            AtUserSpan[] spans = editable.getSpans(startPos - 1, startPos, AtUserSpan.class);
            if (spans.length > 0) {
                AtUserSpan span = spans[0];
                int start = editable.getSpanStart(span);
                int end = editable.getSpanEnd(span);
                if (startPos == end && beforeCount == 1) {
                    // 如果删除的是span的最后一个字符，那么整个span都要删除
                    isProgrammaticChange = true;
                    editable.delete(start, end);
                    isProgrammaticChange = false;
                }
            }

            // Edits made by addMention are not treated as typing, so they do not start a search.
            if (isUserSelection) return; // 忽略用户选择的输入
            int curPos = commentEditText.getSelectionStart();
            // A negative selection means no cursor, so any keyword search is ended.
            if (curPos < 0) {
                stopMentionSearch();
                return;
            }
            if (curPos > 0 && editable.charAt(curPos - 1) == SPLIT_STR.charAt(0)) {
                // 当前一个字符为@时，则直接搜索关注列表
                loadFirstPage();
            } else {
                String string = editable.toString();
                // Looks for the last @ before the cursor. In "hi @ann" with the cursor at 7, it is
                // at 3 and the keyword is "ann"; a space or newline after the @ ends the search
                // instead.
                int lastAtIndex = string.lastIndexOf(SPLIT_STR.charAt(0), curPos - 1);
                if (lastAtIndex == -1) {
                    // 未找到@
                    stopMentionSearch();
                } else {
                    String str = string.substring(lastAtIndex, curPos);
                    if (str.contains(" ") || str.contains("\n")) {
                        // 如果找到空格或换行，则停止搜索
                        stopMentionSearch();
                    } else {
                        // 否则开始搜索
                        mentionStartIndex = lastAtIndex;
                        str = str.substring(1);
                        startMentionSearch(str);
                    }
                }
            }
        }
    }

    DanMuControl danMuControl;
    /**
     * If building the drawee view throws NullPointerException, Fresco is initialised with the
     * app-wide pipeline configuration and the view is built again once.
     */
    protected InstrumentedDraweeView createView() {
        GenericDraweeHierarchy hierarchy = ConfigConstants.getGenericDraweeHierarchy(getContext());
        InstrumentedDraweeView draweeView = null;
        try {
            draweeView = new InstrumentedDraweeView(getContext(), hierarchy);
        } catch (NullPointerException pe)
        {
            Fresco.initialize(App.getInstance(), ConfigConstants.getImagePipelineConfig(App.getInstance()));
        }
        if (draweeView==null)
            draweeView =new InstrumentedDraweeView(getContext(), hierarchy);
        return draweeView;
    }
    /**
     * Receives image load timings for each track URL through initInstrumentation in
     * setControlStatus.
     */
    private final PerfListener mPerfListener = new PerfListener();

    @Override
    public void onDestroy() {
        // Stops the timer and releases the danmaku control and the pager adapter, then detaches
        // both observers registered in onCreateView.
        super.onDestroy();
        if (timer!=null)
            timer.stop();
        if (danMuControl!=null)
        {
            danMuControl.release();
            danMuControl=null;
        }
        if (madapter!=null)
        {
            madapter.release();
            madapter=null;
        }
        // 因视频静音而关闭的弹幕，退出时恢复显示设置
        if (nmutedanmu==1)
            ConfMgr.setBoolValue("appconfig", "danmushow1", true, true);
        MessageManager.getInstance().detachMessage(MessageID.OBSERVER_MUSIC, this);
        MessageManager.getInstance().detachMessage(MessageID.OBSERVER_LIST,listob);
    }

    @Override
    public void IMusicObserver_PlayStart() {
        // A new track starting while the fragment is paused is not drawn; Resume refreshes the
        // views when the track has changed.
        if (!bpause)
            setViewStatus();
    }

    @Override
    public void IMusicObserver_PlayRealStart() {
        setPlayStatus(true);
    }

    @Override
    public void IMusicObserver_PlayComplete() {

    }
    boolean bcurShowCommentView=false;
    CommentListAdapter commentAdapter;
    /**
     * Reply requests from the comment dialog go to replycomment, which needs a logged-in user.
     */
    CommentMoreDialog.commentdelegate comDialogdelegate=new CommentMoreDialog.commentdelegate() {
        @Override
        public void replyComment(CommentInfo data) {
            replycomment(data);
        }

        @Override
        public void deleteComment(CommentInfo data) {

        }
    };

    ListView commentlist;
    View commentpanel;
    private RequestDispatcher m_commentdispatcher;
    View commentheadview;
    /**
     * Re-reads the player's track and refreshes the controls, the pager and the play button.
     */
    void setViewStatus()
    {
        this.musicItem=MusicControl.getInstance().getPlayMusic();
        setControlStatus(musicItem);
        madapter.setMusic(musicItem);
        setPlayStatus(true);
    }
    @Override
    public void IMusicObserver_PlayProgress(int progress) {
    }

    @Override
    public void IMusicObserver_PlayPause(boolean ispause) {
        setPlayStatus(ispause);
    }

    @Override
    public void IMusicObserver_SeekComplete() {

    }

    @Override
    public void IMusicObserver_VideoComplete() {

    }
    /**
     * 1 while danmaku is hidden by IMusicObserver_VideoMute, -1 otherwise. onDestroy writes the
     * danmushow1 setting back to true when it is still 1.
     */
    int nmutedanmu=-1;
    @Override
    public void IMusicObserver_VideoMute(boolean bmute) {
        // A callback with true shows danmaku again only if this method had hidden it. A callback
        // with false hides danmaku that is showing and records that with 1.
        if (bmute)
        {
            if (nmutedanmu==1)
            {
                danMuControl.showDM(true);
                nmutedanmu=-1;
            }
        }
        else
        {
            if (danMuControl.mbshowDM)
            {
                nmutedanmu=1;
                danMuControl.showDM(false);
            }
        }
    }

	/**
	 * Must be called before the view is created; onCreateView reads the flag only once, to open
	 * the comment panel straight away.
	 */
	public void setInitShowCommentView(boolean b)
	{
		this.binitshowcomment=b;
	}
	public void setInitShowRelateSheet(boolean b)
	{
		this.binitshowsheet=b;
	}
	
	boolean binitshowcomment=false;
	boolean binitshowsheet=false;
}
