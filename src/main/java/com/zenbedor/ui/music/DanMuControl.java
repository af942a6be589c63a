/*
 * Drives a scrolling comment overlay that follows music playback. initDanMu configures the
 * DanmakuContext and the view, whose draw clock reads the player position, and subscribes
 * musicObserver, which starts, pauses, stops and reseeks the overlay as playback events arrive.
 * startdanmu prepares the view for a track, and start then fetches comments near the current
 * position. fetchDMData pulls comments from a server in time windows and merges each into
 * mDanmuInfo and the view, while updateTime keeps extending as play moves on. postdanmu sends a
 * user's comment from a worker thread. initDanMu must run first and release last.
 */
package com.zenbedor.ui.music;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;

import com.zenbedor.base.bean.DanMuItem;
import com.zenbedor.base.bean.MusicItem;
import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.base.http.HttpSession;
import com.zenbedor.base.log.UrlManagerUtils;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.uilib.ScreenUtility;
import com.zenbedor.base.utils.EasyAES;
import com.zenbedor.base.utils.JsonUtils;
import com.zenbedor.base.utils.KwDebug;
import com.zenbedor.base.utils.KwThreadPool;
import com.zenbedor.base.utils.StringUtils;
import com.zenbedor.core.messagemgr.MessageID;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.core.observers.ext.MusicObserver;
import com.zenbedor.konking.R;
import com.zenbedor.ui.common.ResultDelegate;
import com.zenbedor.ui.emojinet.GaoINet;
import com.zenbedor.ui.music.service.MusicControl;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;
import master.flame.danmaku.ui.widget.DanmakuView;

public class DanMuControl {
    DanmakuView mDanmakuView;
    DanmakuContext mDKContext;
    ArrayList<DanMuItem> arrselfdanmu = new ArrayList();
    /**
     * Track whose comments are loaded. startdanmu compares it by reference, and stopdanmu clears
     * it so the next startdanmu re-prepares even for the same track.
     */
    MusicItem curMusic;
    /**
     * Loaded time window and its comments for curMusic. Null means nothing is loaded yet, so the
     * next reply empties the view before adding to it.
     */
    DanMuInfo mDanmuInfo;
    /**
     * The user's show setting, persisted under appconfig/danmushow1 and defaulting to true.
     */
    boolean mbshowDM = true;
    /**
     * Set once start has run on the prepared view. stopdanmu only stops the view when it is set,
     * and startdanmu clears it while re-preparing.
     */
    boolean bstart = false;
    /**
     * Set between pause and resume; while it is set, the observer handlers do nothing.
     */
    boolean bpause = false;
    int nstoptime = 0;

    /**
     * Builds the context, binds the view and registers the observer, so it has to run before the
     * other methods.
     */
    void initDanMu(View view) {
        // 设置最大显示行数
        HashMap<Integer, Integer> maxLinesPair = new HashMap<Integer, Integer>(16);
        maxLinesPair.put(BaseDanmaku.TYPE_SCROLL_RL, 8); // 滚动弹幕最大显示8行

        // 设置是否禁止重叠
        HashMap<Integer, Boolean> overlappingEnablePair = new HashMap<Integer, Boolean>(16);
        overlappingEnablePair.put(BaseDanmaku.TYPE_SCROLL_RL, true);
        overlappingEnablePair.put(BaseDanmaku.TYPE_FIX_TOP, true);

        mDKContext = DanmakuContext.create();
        // Duplicate merging is off, so identical texts each get their own scrolling line.
        mDKContext.setDuplicateMergingEnabled(false)
                .setScrollSpeedFactor(2.0f)
                .setScaleTextSize(1.5f)
                .setMaximumLines(maxLinesPair)
                .preventOverlapping(overlappingEnablePair);

        mDanmakuView = (DanmakuView) view.findViewById(R.id.danmuview);
        mDanmakuView.setCallback(new DrawHandler.Callback() {
            @Override
            public void prepared() {
                // Starts through MessageManager.syncRun rather than inside the view callback. It
                // only starts if music is already playing; otherwise a later PlayPause event with
                // playback running calls start.
                MessageManager.getInstance().syncRun(new MessageManager.Runner() {
                    @Override
                    public void call() {
                        if (MusicControl.getInstance().isPlaying()) {
                            start();
                        }
                    }
                });
            }

            @Override
            public void updateTimer(DanmakuTimer timer) {
                // The overlay clock follows the player position, so comments stay aligned with the
                // audio across seeks and stalls.
                long mst = MusicControl.getInstance().getCurrentPosition();
                timer.update(mst);
            }

            @Override
            public void danmakuShown(BaseDanmaku danmaku) {

            }

            @Override
            public void drawingFinished() {

            }
        });
        mDanmakuView.enableDanmakuDrawingCache(true);
        // Starts for the current track only when the saved setting is on. mbshowDM is assigned
        // afterwards, which works because startdanmu does not read it.
        boolean bshow = ConfMgr.getBoolValue("appconfig", "danmushow1", true);
        if (bshow) {
            MusicItem music = MusicControl.getInstance().getPlayMusic();
            if (music != null) {
                startdanmu(music);
            }
        }
        mbshowDM = bshow;
        // Attached here and detached in release.
        MessageManager.getInstance().attachMessage(MessageID.OBSERVER_MUSIC, musicObserver);
    }

    /**
     * Does nothing when the value is unchanged, so the setting is only written on a real toggle.
     * Turning it on re-prepares for the playing track; turning it off stops the view and forgets
     * curMusic.
     */
    public void showDM(boolean bshow) {
        if (bshow == mbshowDM)
            return;
        mbshowDM = bshow;
        if (mbshowDM) {
            MusicItem music = MusicControl.getInstance().getPlayMusic();
            if (music != null) {
                startdanmu(music);
            }
        } else {
            stopdanmu();
        }
        ConfMgr.setBoolValue("appconfig", "danmushow1", mbshowDM, true);
    }

    public boolean isShowDM() {
        return mbshowDM;
    }

    /**
     * Fetches comments around the player position, starts the view and seeks it there. A position
     * of zero or below is sent to the view as 0.
     */
    public void start() {
        if (mDanmakuView != null) {
            int ncurtime = MusicControl.getInstance().getCurrentPosition();
            fetchDMData(curMusic, ncurtime);
            mDanmakuView.start();
            bstart = true;
            if (ncurtime > 0)
                mDanmakuView.seekTo((long) ncurtime);
            else
                mDanmakuView.seekTo((long) 0);
        }
    }

    /**
     * Host-level pause: it stops the overlay and silences the observer until resume.
     */
    public void pause() {
        stopdanmu();
        bpause = true;
        nstoptime = 0;
    }

    /**
     * Acts only after pause. The restart waits 1000 ms, and the runner rechecks the track, the
     * setting and bpause, so a pause within that second cancels it. bpause itself is cleared at
     * once.
     */
    public void resume() {
        if (bpause) {
            if (MusicControl.getInstance().getPlayMusic() != null) {
                if (mbshowDM) {
                    MessageManager.getInstance().asyncRun(1000, new MessageManager.Runner() {
                        @Override
                        public void call() {
                            MusicItem music = MusicControl.getInstance().getPlayMusic();
                            if (music != null && mbshowDM && !bpause) {
                                startdanmu(music);
                            }
                        }
                    });
                }
            }
            bpause = false;
        }
    }

    private void pausedanmu() {
        // The guards keep these calls away from a view that is gone, unprepared or already in the
        // target state.
        if (mDanmakuView != null && mDanmakuView.isPrepared() && !mDanmakuView.isPaused()) {
            mDanmakuView.pause();
        }
    }

    private void resumedanmu() {
        // Resuming also requires the player to be playing, so comments never run over paused
        // audio.
        if (mDanmakuView != null && mDanmakuView.isPrepared() && mDanmakuView.isPaused() && MusicControl.getInstance().isPlaying()) {
            mDanmakuView.resume();
        }
    }

    private void stopdanmu() {
        // The view is stopped only if start has run. curMusic is cleared in every case, which
        // forces the next startdanmu to re-prepare.
        if (mDanmakuView != null && mDanmakuView.isPrepared() && bstart) {
            mDanmakuView.stop();
        }
        curMusic = null;
    }

    public void seekto(long time) {
        if (mDanmakuView != null) {
            mDanmakuView.seekTo(time);
        }
    }

    /**
     * Detaches the observer and drops the view, after which the null checks in start, seekto and
     * addDanmaku make those calls do nothing.
     */
    public void release() {
        MessageManager.getInstance().detachMessage(MessageID.OBSERVER_MUSIC, musicObserver);
        if (mDanmakuView != null) {
            if (mDanmakuView.isPrepared()) {
                mDanmakuView.clear();
            }
            mDanmakuView = null;
        }
    }

    /**
     * For the same track (by reference) it only calls start if that has not happened yet. For a
     * new track it resets the fetch flag and the window, empties the view and prepares it, and the
     * prepared callback then calls start. With no view, only curMusic and bfetching change.
     */
    public void startdanmu(MusicItem music) {
        if (curMusic == music) {
            if (!bstart) {
                start();
            }
            return;
        }
        curMusic = music;
        bfetching = false;
        if (mDanmakuView != null) {
            bstart = false;
            mDanmuInfo = null;
            mDanmakuView.removeAllDanmakus(true);
            BaseDanmakuParser parser = getDefaultDanmakuParser();
            mDanmakuView.prepare(parser, mDKContext);
        }
    }

    /**
     * The parser yields no comments, so prepare starts empty and every comment arrives later
     * through addDanmaku.
     */
    public static BaseDanmakuParser getDefaultDanmakuParser() {
        BaseDanmakuParser parser = new BaseDanmakuParser() {
            @Override
            protected IDanmakus parse() {
                return new Danmakus();
            }
        };
        return parser;
    }

    /**
     * Adds one right-to-left scrolling comment at the given time; empty text or a missing view
     * adds nothing. bpost marks the user's own sent comment with a white border and a distinct
     * text color.
     */
    private void addDanmaku(String strmsg, long time, boolean bpost) {
        if (TextUtils.isEmpty(strmsg)) {
            return;
        }
        BaseDanmaku danmaku = mDKContext.mDanmakuFactory.createDanmaku(BaseDanmaku.TYPE_SCROLL_RL);
        if (danmaku == null || mDanmakuView == null) {
            return;
        }
        danmaku.text = strmsg;
        danmaku.padding = 5;
        danmaku.priority = 0;  // 可能会被各种过滤器过滤并隐藏显示
        danmaku.isLive = false;
        danmaku.setTime(time);
        // Text size is 11sp converted to pixels.
        danmaku.textSize = (float) (ScreenUtility.sp2px(11.0f));
        danmaku.textColor = Color.WHITE;
        danmaku.textShadowColor = 0xFF333333;
        if (bpost) {
            danmaku.borderColor = Color.WHITE;
            danmaku.textColor = 0xFF4BA7F6;
        }
        mDanmakuView.addDanmaku(danmaku);

    }

    /**
     * One loaded window, covering play time fromtime to totime. bover becomes true once the server
     * says no more windows follow, and arrdm holds the comments received so far.
     */
    public class DanMuInfo {
        boolean bover;
        ArrayList<DanMuItem> arrdm;
        MusicItem item;
        int fromtime;
        int totime;

        public DanMuInfo() {
            arrdm = new ArrayList<DanMuItem>();
        }
    }

    public class timesep {
        public int starttime;
        public int endtime;
    }

    /**
     * Limits fetchDMData to one request at a time. It is cleared when a reply for the current
     * track arrives or when startdanmu switches tracks.
     */
    boolean bfetching = false;
    MusicObserver musicObserver = new MusicObserver() {
        @Override
        public void IMusicObserver_PlayStart() {
        }

        // A real play start prepares for the now-playing track unless comments are hidden or the
        // host is paused. For a track that is already started, this does nothing.
        @Override
        public void IMusicObserver_PlayRealStart() {
            if (mbshowDM && !bpause) {
                MusicItem music = MusicControl.getInstance().getPlayMusic();
                startdanmu(music);
            }
        }

        @Override
        public void IMusicObserver_PlayProgress(int progress) {

        }

        // Ignores the bpaused argument and reads the player state instead. While playing, it
        // starts the overlay on first play or resumes it; otherwise it pauses the overlay.
        @Override
        public void IMusicObserver_PlayPause(boolean bpaused) {
            if (mbshowDM && !bpause) {
                if (MusicControl.getInstance().isPlaying()) {
                    if (!bstart) {
                        start();
                    } else {
                        resumedanmu();
                    }
                } else {
                    pausedanmu();
                }
            }
        }

        @Override
        public void IMusicObserver_PlayComplete() {
            if (mbshowDM && !bpause) {
                stopdanmu();
            }
        }

        // The overlay jumps to the new position. A backward seek before the window start discards
        // the window and the view, so fetchDMData reloads from there; a forward seek past totime
        // is cleared inside fetchDMData.
        @Override
        public void IMusicObserver_SeekComplete() {
            if (mbshowDM && !bpause) {
                int currentPosition = MusicControl.getInstance().getCurrentPosition();
                seekto(currentPosition);
                if (mDanmuInfo != null) {
                    if (mDanmuInfo.fromtime > currentPosition) {
                        mDanmuInfo = null;
                        mDanmakuView.removeAllDanmakus(true);
                    }
                }
                fetchDMData(curMusic, currentPosition);
            }
        }

        @Override
        public void IMusicObserver_ChangeMusic() {
        }
    };

    /**
     * Returns early when the track is null, when the server has reported the end, or when the
     * position is inside the window and more than 3000 ms from its end. Near the end it requests
     * from totime: with a window of 0..60000, position 58000 requests from 60000, while 30000
     * sends nothing. A position outside the window clears it and fetches from that position.
     */
    void fetchDMData(MusicItem music, int ncurpos) {
        if (music == null)
            return;
        if (mDanmuInfo != null) {
            if (mDanmuInfo.bover)
                return;
            if (mDanmuInfo.fromtime <= ncurpos && mDanmuInfo.totime >= ncurpos) {
                // 接近已加载区间末尾时继续拉取后续弹幕
                if (ncurpos < mDanmuInfo.fromtime || mDanmuInfo.totime - 3000 <= ncurpos)
                    ncurpos = mDanmuInfo.totime;
                else
                    return;
            } else {
                mDanmuInfo = null;
                mDanmakuView.removeAllDanmakus(true);
            }
        }
        if (bfetching)
            return;
        bfetching = true;
        // Replies may be read from and stored in the network cache.
        GaoINet net = new GaoINet();
        net.setCacheReadAllowed(true);
        net.setCacheWriteAllowed(true);
        String strurl = ("http://danmu.example/fuciyuanphp/getmusiclist.php" + "?act=getdanmu&time="
                + ncurpos + "&mid=" + music.id + "&" + UrlManagerUtils.getUrlSuffix());
        net.requestAsync(strurl, new GaoINet.Delegate() {
            @Override
            public void onGaoNetResponseComplete(String strjson) {
                // A reply for a track that is no longer current is dropped, and bfetching stays
                // set until startdanmu resets it.
                if (music != curMusic)
                    return;
                bfetching = false;
                // An empty reply with nothing loaded marks the track finished, so later fetches
                // stop. With a window already loaded, it only clears bfetching.
                if (TextUtils.isEmpty(strjson)) {
                    if (mDanmuInfo == null) {
                        mDanmuInfo = new DanMuInfo();
                        mDanmuInfo.bover = true;
                    }
                    return;
                }
                KwDebug.mustMainThread();
                DanMuInfo info = parseDanMu(strjson);
                if (info == null || info.arrdm == null)
                    return;

                // The first window for this track empties the view and records its start. Later
                // windows only extend totime and append, so fromtime keeps the first window's
                // start.
                if (mDanmuInfo == null) {
                    mDanmuInfo = new DanMuInfo();
                    if (mDanmakuView != null) {
                        mDanmakuView.removeAllDanmakus(true);
                    }
                    mDanmuInfo.fromtime = info.fromtime;
                }
                mDanmuInfo.bover = info.bover;
                // totime only moves when the reply gives a non-empty range; fromtime 60000 with
                // totime 60000 keeps the old end.
                if (info.totime > info.fromtime) {
                    mDanmuInfo.totime = info.totime;
                }

                for (int i = 0; i < info.arrdm.size(); i++) {
                    DanMuItem item = info.arrdm.get(i);
                    mDanmuInfo.arrdm.add(item);
                    addDanmaku(item.content, item.time, false);
                }
            }
        });
    }

    void requestNext() {
    }

    /**
     * Reads the reply envelope: success must be "ok", with a result object holding over, fromtime,
     * totime and a list of comments that each have an id, text c and time t. A reply that is not
     * "ok" still returns an empty info with bover false, while JSON that cannot be parsed gives
     * null.
     */
    DanMuInfo parseDanMu(String strjson) {
        DanMuInfo info = new DanMuInfo();
        Map<String, String> jsonMap = JsonUtils.jsonToMap(strjson);
        if (jsonMap == null)
            return null;

        String strsuccess = jsonMap.get("success");
        String strresult = jsonMap.get("result");
        if (strsuccess != null && strsuccess.equals("ok") && strresult != null) {
            Map<String, String> resultMap = JsonUtils.jsonToMap(strresult);
            if (resultMap == null)
                return null;

            String over = resultMap.get("over");
            // An over of 1 ends fetching for the track; any other number keeps it going.
            info.bover = (StringUtils.String2Int(over, 1) == 1);

            String fromtime = resultMap.get("fromtime");
            if (fromtime != null) {
                info.fromtime = StringUtils.String2Int(fromtime, 0);
            }
            String totime = resultMap.get("totime");
            if (totime != null) {
                info.totime = StringUtils.String2Int(totime, 0);
            }

            String list = resultMap.get("list");
            if (list != null) {
                ArrayList<String> listItemIds = JsonUtils.jsonToList(list);
                if (listItemIds != null) {
                    info.arrdm = new ArrayList<DanMuItem>();
                    for (int i = 0; i < listItemIds.size(); i++) {
                        Map<String, String> listMap = JsonUtils.jsonToMap(listItemIds.get(i));
                        // A list entry that is not a JSON object is skipped, and the others keep
                        // their order.
                        if (listMap == null)
                            continue;
                        DanMuItem item = new DanMuItem();
                        String id = listMap.get("id");
                        if (id != null) {
                            item.id = StringUtils.String2Int(id, 0);
                        }
                        String c = listMap.get("c");
                        if (c != null) {
                            item.content = c;
                        }
                        String t = listMap.get("t");
                        if (t != null) {
                            item.time = StringUtils.String2Int(t, 0);
                        }
                        info.arrdm.add(item);
                    }
                }
            }
        }
        return info;
    }

    void setDMStatus() {
        if (MusicControl.getInstance().isPlaying()) {
            mDanmakuView.resume();
        } else {
            mDanmakuView.pause();
        }
    }

    /**
     * bposting blocks overlapping sends, and lastposttime records the last accepted send for the
     * 5-second spacing.
     */
    boolean bposting = false;
    long lastposttime = 0;

    /**
     * Returns silently while a send is in flight or the user is logged out. It shows a toast when
     * less than 5000 ms have passed since the last accepted send: a last send at 10000 and now at
     * 13000 give 3000, so the send is refused. The reply is handled through
     * MessageManager.syncRun.
     */
    public void postdanmu(String strdm, int ntime, MusicItem item, ResultDelegate delegate) {
        if (bposting)
            return;
        if (!ModMgr.getUserMgr().isLogin()) {
            return;
        }
        if (lastposttime > 0) {
            long diff = System.currentTimeMillis() - lastposttime;
            // diff > 0 lets a send through if the clock has moved backwards.
            if (diff > 0 && diff < 5000) {
                BaseToast.show("发送弹幕间隔不得少于5秒");
                return;
            }
        }
        final int uid = ModMgr.getUserMgr().getUserID();
        bposting = true;

        MessageManager.Runner r = new MessageManager.Runner() {
            @Override
            public void call() {
                // The payload map is JSON-encoded, encrypted with EasyAES, and then URL-encoded
                // into the data parameter; if encoding throws, data is sent empty.
                StringBuilder builder = new StringBuilder(
                        "http://danmu.example/fuciyuanphp/server.php");
                builder.append("?act=").append("putdanmu&data=");

                Map<String, String> params = new HashMap<String, String>();
                params.put("mid", item.id + "");
                params.put("uid", uid + "");
                params.put("time", ntime + "");
                params.put("content", strdm);
                String strparam = "";
                try {
                    strparam = URLEncoder.encode(EasyAES.encryptString(JsonUtils.mapToJson(params)), "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                builder.append(strparam).append("&");
                builder.append(UrlManagerUtils.getUrlSuffix());
                // A blocking HTTP call, which is why this runs on a worker thread.
                final String strreturn = HttpSession.getString(builder.toString());
                MessageManager.getInstance().syncRun(new MessageManager.Runner() {
                    @Override
                    public void call() {
                        // Cleared first so that any reply allows the next send. Only a success of
                        // "ok" shows the comment locally in the posted style and starts the
                        // 5-second spacing.
                        bposting = false;
                        if (TextUtils.isEmpty(strreturn)) {
                            if (delegate != null) {
                                delegate.onResult(false);
                            }
                            return;
                        }
                        Map<String, String> jsonMap = JsonUtils.jsonToMap(strreturn);
                        if (jsonMap == null) {
                            if (delegate != null) {
                                delegate.onResult(false);
                            }
                            return;
                        }
                        String strsuccess = jsonMap.get("success");
                        if ("ok".equals(strsuccess)) {
                            lastposttime = System.currentTimeMillis();
                            addDanmaku(strdm, ntime, true);
                            if (delegate != null) {
                                delegate.onResult(true);
                            }
                        }
                    }
                });
            }
        };
        KwThreadPool.runThread(KwThreadPool.JobType.IMMEDIATELY, r);
    }

    /**
     * While comments are shown, the view is running and a window is loaded, this asks fetchDMData
     * to extend the window as play nears its end.
     */
    public void updateTime() {
        if (mbshowDM && !bpause) {
            if (mDanmakuView != null && mDanmakuView.isPrepared() && !mDanmakuView.isPaused() && curMusic != null && mDanmuInfo != null) {
                int ncurtime = MusicControl.getInstance().getCurrentPosition();
                fetchDMData(curMusic, ncurtime);
            }
        }
    }
}
