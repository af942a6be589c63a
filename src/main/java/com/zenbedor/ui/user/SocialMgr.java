/*
 * Wraps the community and social endpoints: user profile and counters, following and reporting
 * users, unread-message ids, coins for reward videos, renaming and deleting the account, and
 * deleting reminders and private messages. Each network method builds a query URL and runs
 * HttpSession.getString inside a Runner on KwThreadPool. The reply is then handled in a second
 * Runner given to MessageManager.syncRun. Most actions pack their parameters as a JSON map,
 * encrypt it with EasyAES and URL-encode it into data=. Results come back through a
 * ResultDelegate, fields of the passed UserItem, appconfig keys in ConfMgr, or OBSERVER_NEWTAG and
 * OBSERVER_USERMGR notifications.
 */
package com.zenbedor.ui.user;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.zenbedor.base.bean.PrivateMsgInfo;
import com.zenbedor.base.bean.UserItem;
import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.base.config.LocalADMgr;
import com.zenbedor.base.http.HttpSession;
import com.zenbedor.base.log.UrlManagerUtils;
import com.zenbedor.base.uilib.AlertDialog;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.EasyAES;
import com.zenbedor.base.utils.JsonUtils;
import com.zenbedor.base.utils.KwDate;
import com.zenbedor.base.utils.KwThreadPool;
import com.zenbedor.base.utils.StringUtils;
import com.zenbedor.core.messagemgr.MessageID;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.core.observers.INewTagObserver;
import com.zenbedor.core.observers.IUserMgrObserver;
import com.zenbedor.konking.App;
import com.zenbedor.konking.MainActivity;
import com.zenbedor.konking.R;
import com.zenbedor.ui.common.ResultDelegate;
import com.zenbedor.umengkit.UmengEventTracker;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * State shared between calls lives in plain fields of one instance: reported ids, deleted reminder
 * ids, latest message ids, the reward-video time and the guest score. Only values written through
 * ConfMgr outlast that instance.
 */
public class SocialMgr {

    public static final int FUTU_TAB = 0;        //图文
    public static final int ANIM_TAB = 1;        //动漫
    public static final int MUSIC_TAB = 2;       //音乐
    /**
     * FEED_TAB is the highest tab index showUserActivity passes through, and it has the same value
     * 2 as MUSIC_TAB.
     */
    public static final int FEED_TAB = 2;

    private static SocialMgr g_instance;

    /**
     * Creates the instance on the first call and returns that same object afterwards; the
     * constructor is public too, so a separately built SocialMgr has its own set of fields.
     */
    public static SocialMgr getInstance() {
        if (g_instance == null) {
            g_instance = new SocialMgr();
        }
        return g_instance;
    }

    public SocialMgr() {
    }

    /**
     * Asks getuserinfocount for item.id and, on a success value of ok, writes piclike and
     * comlikeadd into item; a blank field keeps the old value, and a non-numeric one becomes 0
     * through String2Int. The delegate is called with true only on success. An empty, unparsable
     * or non-ok reply returns without calling it at all, so a caller gets no false from this
     * method.
     */
    public void fetchUserInfoCount(final UserItem item, final ResultDelegate delegate) {
        MessageManager.Runner runner = new MessageManager.Runner() {
            @Override
            public void call() {
                // item.id is read inside the pooled job, so item must stay non-null until the job
                // runs.
                String url = "http://api.example/php/server.php?act=getuserinfocount&userid=" + item.id + "&" + UrlManagerUtils.getUrlSuffix();
                final String ret = HttpSession.getString(url);
                MessageManager.Runner runner1 = new MessageManager.Runner() {
                    @Override
                    public void call() {
                        if (TextUtils.isEmpty(ret)) return;
                        Map<String, String> map = JsonUtils.jsonToMap(ret);
                        if (map == null) return;
                        String success = map.get("success");
                        if ("ok".equals(success)) {
                            String piclike = map.get("piclike");
                            if (!TextUtils.isEmpty(piclike)) {
                                item.mPicLike = StringUtils.String2Int(piclike, 0);
                            }
                            String cmtlike = map.get("comlikeadd");
                            if (!TextUtils.isEmpty(cmtlike)) {
                                item.mComLikeAdd = StringUtils.String2Int(cmtlike, 0);
                            }

                            // The check reads item rather than the reply, so a reply without
                            // comlikeadd still notifies if item already held a positive count from
                            // an earlier call.
                            if (item.mComLikeAdd > 0) {
                                MessageManager.Caller<INewTagObserver> caller = new MessageManager.Caller<INewTagObserver>() {
                                    @Override
                                    public void call() {
                                        ob.INewTagObserver_UpdateCommentLikeAdd(item.mComLikeAdd);
                                    }
                                };
                                // Every registered INewTagObserver receives the count, e.g. 3 new
                                // comment likes gives INewTagObserver_UpdateCommentLikeAdd(3).
                                MessageManager.getInstance().syncNotify(MessageID.OBSERVER_NEWTAG, caller);
                            }

                            if (delegate != null) {
                                delegate.onResult(true);
                            }
                        }
                    }
                };
                MessageManager.getInstance().syncRun(runner1);
            }
        };
        KwThreadPool.runThread(KwThreadPool.JobType.IMMEDIATELY, runner);
    }

    /**
     * Loads the profile for item.id and overwrites each UserItem field whose reply value is
     * non-empty, so fields missing from the reply keep their earlier values. Unlike
     * fetchUserInfoCount, a reply that parses but is not ok calls the delegate with false. An
     * empty or unparsable reply still returns without calling it.
     */
    public void fetchUserInfo(final UserItem item, final ResultDelegate delegate) {
        MessageManager.Runner runner = new MessageManager.Runner() {
            @Override
            public void call() {
                String url = "http://api.example/php/community/social.php?act=getuserinfo&userid=" + item.id + "&" + UrlManagerUtils.getUrlSuffix();
                final String ret = HttpSession.getString(url);
                MessageManager.Runner runner1 = new MessageManager.Runner() {
                    @Override
                    public void call() {
                        if (TextUtils.isEmpty(ret)) return;
                        Map<String, String> map = JsonUtils.jsonToMap(ret);
                        if (map == null) return;
                        String success = map.get("success");
                        if ("ok".equals(success)) {
                            String result = map.get("result");
                            // The result field carries a nested JSON object as a string, hence the
                            // second jsonToMap.
                            Map<String, String> map2 = JsonUtils.jsonToMap(result);
                            String pic = map2.get("pic");
                            if (!TextUtils.isEmpty(pic)) {
                                item.upic = pic;
                            }
                            String name = map2.get("name");
                            if (!TextUtils.isEmpty(name)) {
                                item.name = name;
                            }
                            String fannum = map2.get("fannum");
                            if (!TextUtils.isEmpty(fannum)) {
                                item.fannum = StringUtils.String2Int(fannum, 0);
                            }
                            String follownum = map2.get("follownum");
                            if (!TextUtils.isEmpty(follownum)) {
                                item.follownum = StringUtils.String2Int(follownum, 0);
                            }
                            String phone = map2.get("phone");
                            if (!TextUtils.isEmpty(phone)) {
                                item.phone = phone;
                                // The phone number is also stored under appconfig user_phone, so
                                // it is still there after this UserItem is gone.
                                ConfMgr.setStringValue("appconfig", "user_phone", item.phone, false);
                            }
                            String score = map2.get("score");
                            if (!TextUtils.isEmpty(score)) {
                                // The stored score is the server value minus 20: a reply of 120
                                // gives item.score 100, and a non-empty, non-numeric value becomes
                                // 0 and so -20.
                                item.score = StringUtils.String2Int(score, 0) - 20;
                            }
                            String stat = map2.get("stat");
                            if (!TextUtils.isEmpty(stat)) {
                                item.stat = StringUtils.String2Int(stat, 0);
                                // forbdeadline is taken only when stat is 1; for any other stat
                                // the previous forbdeadline on item stays unchanged.
                                if (item.stat == 1) {
                                    String forbdate = map2.get("forbdeadline");
                                    if (!TextUtils.isEmpty(forbdate)) {
                                        item.forbdeadline = forbdate;
                                    }
                                }
                            }
                            String regTime = map2.get("regtime");
                            if (!TextUtils.isEmpty(regTime)) {
                                item.regtime = regTime;
                            }
                            String vip = map2.get("vip");
                            if (!TextUtils.isEmpty(vip)) {
                                // Any non-zero vip value counts as VIP, e.g. "2" gives true and
                                // "0" gives false.
                                item.bvip = StringUtils.String2Int(vip, 0) != 0;
                            }
                            String admin = map2.get("admin");
                            if (!TextUtils.isEmpty(admin)) {
                                item.admintype = StringUtils.String2Int(admin, 0);
                            }

                            // New-fan detection runs only when the fetched profile is the
                            // logged-in user's own.
                            int userid = ModMgr.getUserMgr().getUserID();
                            if (userid == item.id) {
                                int localfan_num = ConfMgr.getIntValue("appconfig", "fans_num", -1);
                                // A stored value of -1 means no baseline yet, so the first fetch
                                // only records the count and sends nothing. Later, a stored 10 and
                                // a fetched 13 notify observers of 3 new fans. This method writes
                                // fans_num only in that first branch, so each later fetch measures
                                // from the same baseline.
                                if (localfan_num == -1) {
                                    ConfMgr.setIntValue("appconfig", "fans_num", item.fannum, false);
                                } else if (item.fannum > localfan_num) {
                                    // The baseline is copied into a final local so the anonymous
                                    // Caller can capture it.
                                    final int comfannum = localfan_num;
                                    MessageManager.Caller<INewTagObserver> caller = new MessageManager.Caller<INewTagObserver>() {
                                        @Override
                                        public void call() {
                                            ob.INewTagObserver_UpdateNewFans(item.fannum - comfannum);
                                        }
                                    };
                                    MessageManager.getInstance().syncNotify(MessageID.OBSERVER_NEWTAG, caller);
                                }
                            }

                            if (delegate != null) {
                                delegate.onResult(true);
                            }
                        } else {
                            if (delegate != null) {
                                delegate.onResult(false);
                            }
                        }
                    }
                };
                MessageManager.getInstance().syncRun(runner1);
            }
        };
        KwThreadPool.runThread(KwThreadPool.JobType.IMMEDIATELY, runner);
    }

    /**
     * Opens the profile on tab 0, FUTU_TAB.
     */
    public void showUserActivity(UserItem userItem) {
        showUserActivity(userItem, 0);
    }

    /**
     * A null user, a user id of 0 or no MainActivity instance makes this a silent no-op.
     */
    public void showUserActivity(UserItem userItem, int tab) {
        if (userItem == null || userItem.id == 0 || MainActivity.getInstance() == null) {
            return;
        }

        Intent intent = new Intent(MainActivity.getInstance(), UserInfoActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("user", userItem);
        // Tabs above FEED_TAB fall back to 0 (tab 5 opens tab 0); a negative tab is passed through
        // unchanged. The int is boxed to Integer to be stored as a Serializable.
        bundle.putSerializable("tab", tab > FEED_TAB ? 0 : tab);
        // The bundle goes in as the extra named user, with inner keys user and tab, so the
        // receiving activity must read it in that shape.
        intent.putExtra("user", bundle);
        MainActivity.getInstance().startActivity(intent);
    }

    public static final int NAME_SCORE = 50;
    public static final int FACE_SCORE = 100;

    /**
     * Ids of users reported successfully while this instance lives; reportuser checks it to refuse
     * a second report.
     */
    ArrayList<Integer> reportusers = new ArrayList<>();

    /**
     * Follows or unfollows useritem for the logged-in user. uid is read on the calling thread
     * before the job is queued, so the request uses whoever was logged in at call time. The server
     * answers with the plain text success rather than JSON. On that reply the own user's follownum
     * changes by one locally instead of being fetched again.
     */
    public void followuser(final boolean bfollow, final UserItem useritem, final ResultDelegate delegate) {
        final int uid = ModMgr.getUserMgr().getUserID();
        MessageManager.Runner runner = new MessageManager.Runner() {
            @Override
            public void call() {
                StringBuilder urlbuilder = new StringBuilder();
                urlbuilder.append("http://api.example/php/community/social.php?act=");
                if (bfollow) urlbuilder.append("followuser&data=");
                else urlbuilder.append("cancelfollow&data=");

                HashMap<String, String> params = new HashMap<String, String>();
                params.put("to", "" + useritem.id);
                params.put("from", "" + uid);
                // The from and to ids travel as JSON, encrypted with EasyAES, then URL-encoded so
                // the encrypted text survives as one query value.
                String para = JsonUtils.mapToJson(params);
                String encpara = "";
                try {
                    encpara = EasyAES.encryptString(para);
                    encpara = URLEncoder.encode(encpara, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                urlbuilder.append(encpara).append("&").append(UrlManagerUtils.getUrlSuffix());
                String url = urlbuilder.toString();
                final String ret = HttpSession.getString(url);
                MessageManager.Runner runner1 = new MessageManager.Runner() {
                    @Override
                    public void call() {
                        // With a null delegate the method returns here, before follownum is
                        // adjusted, so passing a delegate is also what updates the local count.
                        if (delegate == null) return;
                        if ("success".equals(ret)) {
                            //更新关注的人数
                            UserItem userItem = ModMgr.getUserMgr().getUserItem();
                            if (bfollow) {
                                userItem.follownum++;
                            } else {
                                userItem.follownum--;
                            }
                            delegate.onResult(true);
                        } else {
                            delegate.onResult(false);
                        }
                    }
                };
                MessageManager.getInstance().syncRun(runner1);
            }
        };
        KwThreadPool.runThread(KwThreadPool.JobType.IMMEDIATELY, runner);
    }

    /**
     * Reports userid with a reason code and free text. A guest call returns without a request and
     * without calling the delegate.
     */
    public void reportuser(final int userid, final int reason, final String content, final ResultDelegate delegate) {
        if (!ModMgr.getUserMgr().isLogin()) return;
        // indexOf boxes userid to Integer and compares with equals, so it finds ids added by
        // reportusers.add; a duplicate only shows a toast and never reaches the delegate.
        if (reportusers.indexOf(userid) != -1) {
            BaseToast.show("已经举报过该用户");
            return;
        }

        final int uid = ModMgr.getUserMgr().getUserID();
        MessageManager.Runner runner = new MessageManager.Runner() {
            @Override
            public void call() {
                StringBuilder urlbuilder = new StringBuilder();
                urlbuilder.append("http://api.example/php/community/social.php?act=");
                urlbuilder.append("reportuser&data=");

                HashMap<String, String> params = new HashMap<String, String>();
                params.put("to", "" + userid);
                params.put("from", "" + uid);
                params.put("reason", "" + reason);
                params.put("para", content);
                String para = JsonUtils.mapToJson(params);
                String encpara = "";
                try {
                    encpara = EasyAES.encryptString(para);
                    encpara = URLEncoder.encode(encpara, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                urlbuilder.append(encpara).append("&").append(UrlManagerUtils.getUrlSuffix());
                String url = urlbuilder.toString();
                final String ret = HttpSession.getString(url);
                MessageManager.Runner runner1 = new MessageManager.Runner() {
                    @Override
                    public void call() {
                        if (delegate == null) return;
                        if ("success".equals(ret)) {
                            // The id is recorded only after a success reply, so a failed report
                            // can be sent again.
                            reportusers.add(userid);
                            delegate.onResult(true);
                        } else {
                            delegate.onResult(false);
                        }
                    }
                };
                MessageManager.getInstance().syncRun(runner1);
            }
        };
        KwThreadPool.runThread(KwThreadPool.JobType.IMMEDIATELY, runner);
    }

    //////////////////////////////////////////////////////////////////////////////
    int recentMsgId = 0;
    /**
     * Latest reminder id and private-message id from the last getrecentmsgidinfo reply.
     * recentMsgId is compared with recent_msgid in ConfMgr, the id up to which messages were
     * already loaded.
     */
    int recentPrivateId = 0;

    /**
     * True only when the server's latest id is above the stored one, e.g. 42 against 40.
     * recentMsgId starts at 0, so this stays false until requestRecentMsg has returned a positive
     * id.
     */
    public boolean needLoadNewMessage() {
        int localMsgId = ConfMgr.getIntValue("appconfig", "recent_msgid", 0);
        if (recentMsgId > localMsgId) return true;
        return false;
    }

    /**
     * Keeps the larger of the two ids and stores recentMsgId: with recentMsgId 42, calling with 40
     * still stores 42, which makes needLoadNewMessage false afterwards.
     */
    public void loadedNewMessage(int msgid) {
        if (recentMsgId < msgid) recentMsgId = msgid;
        ConfMgr.setIntValue("appconfig", "recent_msgid", recentMsgId, false);
    }

    /**
     * Resets both the in-memory and the stored id to 0; needLoadNewMessage then stays false until
     * a later reply sets recentMsgId above 0.
     */
    public void clearMessageId() {
        recentMsgId = 0;
        ConfMgr.setIntValue("appconfig", "recent_msgid", recentMsgId, false);
    }

    /**
     * The private-message tip shows only for a logged-in user and only when the last reply had a
     * pmsgid above 0.
     */
    public boolean isshowpmmsgtip() {
        if (ModMgr.getUserMgr().isLogin() == false) return false;
        if (recentPrivateId > 0) return true;
        return false;
    }

    /**
     * Has no effect for a guest; a later requestRecentMsg can set the flag again.
     */
    public void clearnewpmsg() {
        if (ModMgr.getUserMgr().isLogin() == false) return;
        recentPrivateId = 0;
    }

    /**
     * Dialog click listener that starts the login flow on the current MainActivity instance.
     */
    DialogInterface.OnClickListener mLsn1 = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            ModMgr.getUserMgr().Login(MainActivity.getInstance());
        }
    };

    /**
     * Time in milliseconds of the last accepted requestRecentMsg; 0 means none yet, so the first
     * call always goes out.
     */
    private long precheckTime = 0;

    /**
     * Polls for new message ids, at most once per 30 minutes (1,800,000 ms) unless bforce is true.
     * With a request at T, a non-forced call at T+10 min is dropped and a forced one goes out.
     */
    public void requestRecentMsg(boolean bforce) {
        if (!ModMgr.getUserMgr().isLogin()) return;
        final int uid = ModMgr.getUserMgr().getUserID();
        Date currentTime = new Date();
        long now = currentTime.getTime();
        // 非强制刷新时，30分钟内不重复请求
        if (precheckTime != 0) {
            if (bforce == false && now - precheckTime < 30 * 60 * 1000) return;
        }
        // The window starts before the reply arrives, so a failed request still blocks non-forced
        // calls for 30 minutes.
        precheckTime = now;
        // Cleared before the request so isshowpmmsgtip returns false while the reply is pending.
        recentPrivateId = 0;

        MessageManager.Runner runner = new MessageManager.Runner() {
            @Override
            public void call() {
                String url = "http://api.example/php/community/social.php?act=getrecentmsgidinfo&userid=" + uid + "&" + UrlManagerUtils.getUrlSuffix();
                final String ret = HttpSession.getString(url);
                MessageManager.Runner runner1 = new MessageManager.Runner() {
                    @Override
                    public void call() {
                        if (TextUtils.isEmpty(ret)) return;
                        Map<String, String> mapAll = JsonUtils.jsonToMap(ret);
                        if (mapAll == null) return;
                        String success = mapAll.get("success");
                        if ("ok".equals(success)) {
                            String resultStr = mapAll.get("result");
                            Map<String, String> map = JsonUtils.jsonToMap(resultStr);
                            if (map == null) return;
                            String rMsgStr = map.get("rmsgid");
                            // A missing or non-numeric rmsgid or pmsgid becomes 0, which counts as
                            // nothing new.
                            recentMsgId = StringUtils.String2Int(rMsgStr, 0);

                            String pMsgStr = map.get("pmsgid");
                            recentPrivateId = StringUtils.String2Int(pMsgStr, 0);

                            boolean bshow = false;
                            // Reminders count only when newer than the stored id, while any
                            // non-zero private id counts. rmsgid 42 with 42 stored and pmsgid 0
                            // sends nothing; pmsgid 7 sends the notice.
                            if (recentMsgId != 0) {
                                int localMsgId = ConfMgr.getIntValue("appconfig", "recent_msgid", 0);
                                if (recentMsgId > localMsgId) bshow = true;
                            }
                            if (recentPrivateId != 0) bshow = true;
                            if (bshow) {
                                MessageManager.Caller<INewTagObserver> caller = new MessageManager.Caller<INewTagObserver>() {
                                    @Override
                                    public void call() {
                                        // The 1 is passed as a flag to show the new-message tag,
                                        // not as a count.
                                        ob.INewTagObserver_UpdateMessage(1);
                                    }
                                };
                                MessageManager.getInstance().syncNotify(MessageID.OBSERVER_NEWTAG, caller);
                            }
                        }
                    }
                };
                MessageManager.getInstance().syncRun(runner1);

            }
        };
        KwThreadPool.runThread(KwThreadPool.JobType.IMMEDIATELY, runner);
    }

    /**
     * Makes sure loadRewardAd runs at most once per instance.
     */
    boolean binitRewardAd;

    public void initRewardAd() {
        if (!binitRewardAd) {
            LocalADMgr.getInstance().loadRewardAd();
            binitRewardAd = true;
        }
    }

    /**
     * Time the last reward-video coins were granted; 0 lets the first video play at once.
     */
    long mLastRewardADTime = 0;

    /**
     * Enforces a 300000 ms (5 minute) gap counted from the last grant, not from the last showing.
     */
    public void showRewardVideo(String from, Activity activity) {
        Date current = new Date();
        long now = current.getTime();
        long dif = now - mLastRewardADTime;
        if (dif < 300000) {
            // The cast applies before the division, so dif 120000 gives 180000/1000 = 180 seconds
            // in the toast.
            BaseToast.show("还需要" + (int) (300000 - dif) / 1000 + "秒才能继续看视频哦");
            return;
        }

        LocalADMgr.getInstance().showRewardAdActivity(activity);

        // The event is recorded with the from label each time the ad is shown.
        UmengEventTracker.trackRewardAD(from);
    }

    /**
     * Grants 5 coins after a reward video. A guest gets them at once: mOwnScore is set to 5 rather
     * than increased, and the cooldown starts immediately.
     */
    public void setRewardVideoScore() {
        if (!ModMgr.getUserMgr().isLogin()) {
            mOwnScore = 5;
            Date current = new Date();
            long now = current.getTime();
            mLastRewardADTime = now;
            BaseToast.show("金币+5");
            return;
        }

        final int uid = ModMgr.getUserMgr().getUserID();
        // A logged-in user's local score rises by 5 before the server confirms; if the server
        // later refuses, that local change stays.
        ModMgr.getUserMgr().changeScore(5);

        MessageManager.Runner runner = new MessageManager.Runner() {
            @Override
            public void call() {
                StringBuilder urlbuilder = new StringBuilder();
                urlbuilder.append("http://api.example/php/community/social.php?act=");
                urlbuilder.append("addscore&data=");

                HashMap<String, String> params = new HashMap<String, String>();
                params.put("uid", "" + uid);
                params.put("score", "5");
                String para = JsonUtils.mapToJson(params);
                String encpara = "";
                try {
                    encpara = EasyAES.encryptString(para);
                    encpara = URLEncoder.encode(encpara, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                urlbuilder.append(encpara).append("&").append(UrlManagerUtils.getUrlSuffix());
                String url = urlbuilder.toString();
                final String ret = HttpSession.getString(url);
                MessageManager.Runner runner1 = new MessageManager.Runner() {
                    @Override
                    public void call() {
                        if (TextUtils.isEmpty(ret)) return;
                        Map<String, String> listmap = JsonUtils.jsonToMap(ret);
                        if (listmap == null) return;
                        String success = listmap.get("success");
                        if ("ok".equals(success)) {
                            String getscore = listmap.get("score");
                            if (!TextUtils.isEmpty(getscore)) {
                                int score = StringUtils.String2Int(getscore, 0);
                                // The cooldown starts only when the server reports a positive
                                // score, so a failed or zero-score reply leaves the next video
                                // open. The time is also saved under lastrewardad.
                                if (score > 0) {
                                    BaseToast.show("金币+" + score);
                                    final int gotscore = score;
                                    Date current = new Date();
                                    long now = current.getTime();
                                    mLastRewardADTime = now;
                                    ConfMgr.setLongValue("appconfig", "lastrewardad", mLastRewardADTime, false);

                                    MessageManager.Caller<INewTagObserver> caller = new MessageManager.Caller<INewTagObserver>() {
                                        @Override
                                        public void call() {
                                            ob.INewTagObserver_ScoreChange(gotscore);
                                        }
                                    };
                                    MessageManager.getInstance().syncNotify(MessageID.OBSERVER_NEWTAG, caller);
                                }
                            }
                        }
                    }
                };
                MessageManager.getInstance().syncRun(runner1);
            }
        };
        KwThreadPool.runThread(KwThreadPool.JobType.IMMEDIATELY, runner);
    }

    /**
     * Score kept for a guest: changeScore adds to it and setRewardVideoScore sets it to 5.
     */
    public int mOwnScore = 0;

    /**
     * Ids of reminders deleted successfully while this instance lives; isMsgdel reads it.
     */
    private ArrayList<Integer> delmsgarr = new ArrayList<>();

    /**
     * The int is boxed for indexOf, so the match uses equals on Integer; an empty list returns
     * false without searching.
     */
    public boolean isMsgdel(int rid) {
        if (delmsgarr.size() == 0) return false;
        if (delmsgarr.indexOf(rid) == -1) return false;
        return true;
    }

    /**
     * Deletes a reminder with no delegate: success shows a toast and records msgid, while any
     * failure leaves no trace.
     */
    public void deleteRemindMsg(final int msgid) {
        MessageManager.Runner runner = new MessageManager.Runner() {
            @Override
            public void call() {
                StringBuilder urlbuilder = new StringBuilder();
                urlbuilder.append("http://api.example/php/community/social.php?act=");
                urlbuilder.append("delremind&data=");

                HashMap<String, String> params = new HashMap<String, String>();
                params.put("rid", "" + msgid);
                String para = JsonUtils.mapToJson(params);
                String encpara = "";
                try {
                    encpara = EasyAES.encryptString(para);
                    encpara = URLEncoder.encode(encpara, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                urlbuilder.append(encpara).append("&").append(UrlManagerUtils.getUrlSuffix());
                String url = urlbuilder.toString();
                final String ret = HttpSession.getString(url);
                MessageManager.Runner runner1 = new MessageManager.Runner() {
                    @Override
                    public void call() {
                        if (TextUtils.isEmpty(ret)) return;
                        Map<String, String> listmap = JsonUtils.jsonToMap(ret);
                        if (listmap == null) return;
                        String success = listmap.get("success");
                        if ("ok".equals(success)) {
                            BaseToast.show("删除成功");
                            delmsgarr.add(msgid);
                        }
                    }
                };
                MessageManager.getInstance().syncRun(runner1);
            }
        };
        KwThreadPool.runThread(KwThreadPool.JobType.IMMEDIATELY, runner);
    }

    /**
     * Renames the logged-in user; a guest call returns without calling the delegate. An empty,
     * unparsable or non-ok reply reports false.
     */
    public void changeUserName(final String newname, final ResultDelegate delegate) {
        if (!ModMgr.getUserMgr().isLogin()) return;
        final int uid = ModMgr.getUserMgr().getUserID();

        MessageManager.Runner runner = new MessageManager.Runner() {
            @Override
            public void call() {
                StringBuilder urlbuilder = new StringBuilder();
                urlbuilder.append("http://api.example/php/community/social.php?act=");
                urlbuilder.append("changeusername&data=");

                HashMap<String, String> params = new HashMap<String, String>();
                params.put("uid", "" + uid);
                params.put("name", newname);
                String para = JsonUtils.mapToJson(params);
                String encpara = "";
                try {
                    encpara = EasyAES.encryptString(para);
                    encpara = URLEncoder.encode(encpara, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                urlbuilder.append(encpara).append("&").append(UrlManagerUtils.getUrlSuffix());
                String url = urlbuilder.toString();
                final String ret = HttpSession.getString(url);
                MessageManager.Runner runner1 = new MessageManager.Runner() {
                    @Override
                    public void call() {
                        if (TextUtils.isEmpty(ret)) {
                            if (delegate != null) delegate.onResult(false);
                            return;
                        }
                        Map<String, String> listmap = JsonUtils.jsonToMap(ret);
                        if (listmap == null) {
                            if (delegate != null) delegate.onResult(false);
                            return;
                        }

                        String success = listmap.get("success");
                        if ("ok".equals(success)) {
                            MobclickAgent.onEvent(App.getInstance(), "changeUserName");
                            ModMgr.getUserMgr().setUserName(newname);
                            // The rename date is stored under updateusername.
                            String today = new KwDate().today();
                            ConfMgr.setStringValue("appconfig", "updateusername", today, false);
                            // The delegate runs before OBSERVER_USERMGR observers are told, so in
                            // its callback the name in UserMgr is already new while observers have
                            // not yet run.
                            if (delegate != null) delegate.onResult(true);

                            MessageManager.Caller<IUserMgrObserver> caller = new MessageManager.Caller<IUserMgrObserver>() {
                                @Override
                                public void call() {
                                    ob.IUserMgrObserver_UpdateUserName();
                                }
                            };
                            MessageManager.getInstance().syncNotify(MessageID.OBSERVER_USERMGR, caller);
                        } else {
                            if (delegate != null) delegate.onResult(false);
                        }
                    }
                };
                MessageManager.getInstance().syncRun(runner1);
            }
        };
        KwThreadPool.runThread(KwThreadPool.JobType.IMMEDIATELY, runner);
    }

    /**
     * A guest adds score to mOwnScore locally, e.g. two calls with 5 take it from 0 to 10. For a
     * logged-in user nothing changes locally until the server replies.
     */
    public void changeScore(final int score) {
        if (!ModMgr.getUserMgr().isLogin()) {
            mOwnScore += score;
            return;
        }
        final int uid = ModMgr.getUserMgr().getUserID();

        MessageManager.Runner runner = new MessageManager.Runner() {
            @Override
            public void call() {
                StringBuilder urlbuilder = new StringBuilder();
                urlbuilder.append("http://api.example/php/community/social.php?act=");
                urlbuilder.append("addscore&data=");

                HashMap<String, String> params = new HashMap<String, String>();
                params.put("uid", "" + uid);
                params.put("score", "" + score);
                String para = JsonUtils.mapToJson(params);
                String encpara = "";
                try {
                    encpara = EasyAES.encryptString(para);
                    encpara = URLEncoder.encode(encpara, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                urlbuilder.append(encpara).append("&").append(UrlManagerUtils.getUrlSuffix());
                String url = urlbuilder.toString();
                final String ret = HttpSession.getString(url);
                MessageManager.Runner runner1 = new MessageManager.Runner() {
                    @Override
                    public void call() {
                        if (TextUtils.isEmpty(ret)) return;
                        Map<String, String> listmap = JsonUtils.jsonToMap(ret);
                        if (listmap == null) return;
                        String success = listmap.get("success");
                        if ("ok".equals(success)) {
                            String getscore = listmap.get("score");
                            if (!TextUtils.isEmpty(getscore)) {
                                // This local score hides the parameter: the server's value, not
                                // the requested one, is applied and announced. Unlike
                                // setRewardVideoScore, a zero or negative value is passed on too.
                                int score = StringUtils.String2Int(getscore, 0);
                                ModMgr.getUserMgr().changeScore(score);

                                final int gotscore = score;
                                MessageManager.Caller<INewTagObserver> caller = new MessageManager.Caller<INewTagObserver>() {
                                    @Override
                                    public void call() {
                                        ob.INewTagObserver_ScoreChange(gotscore);
                                    }
                                };
                                MessageManager.getInstance().syncNotify(MessageID.OBSERVER_NEWTAG, caller);
                            }
                        }
                    }
                };
                MessageManager.getInstance().syncRun(runner1);
            }
        };
        KwThreadPool.runThread(KwThreadPool.JobType.IMMEDIATELY, runner);
    }

    /**
     * Deletes the logged-in user's account; a guest call, an empty reply or a non-ok reply does
     * nothing visible.
     */
    public void deleteAccount(final Context context) {
        if (!ModMgr.getUserMgr().isLogin()) return;
        final int uid = ModMgr.getUserMgr().getUserID();
        MessageManager.Runner runner = new MessageManager.Runner() {
            @Override
            public void call() {
                StringBuilder urlbuilder = new StringBuilder();
                urlbuilder.append("http://api.example/php/community/social.php?act=");
                urlbuilder.append("deleteaccount&data=");

                HashMap<String, String> params = new HashMap<String, String>();
                params.put("uid", "" + uid);
                String para = JsonUtils.mapToJson(params);
                String encpara = "";
                try {
                    encpara = EasyAES.encryptString(para);
                    encpara = URLEncoder.encode(encpara, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                urlbuilder.append(encpara).append("&").append(UrlManagerUtils.getUrlSuffix());
                String url = urlbuilder.toString();
                final String ret = HttpSession.getString(url);
                MessageManager.Runner runner1 = new MessageManager.Runner() {
                    @Override
                    public void call() {
                        if (TextUtils.isEmpty(ret)) return;
                        Map<String, String> listmap = JsonUtils.jsonToMap(ret);
                        if (listmap == null) return;
                        String success = listmap.get("success");
                        if ("ok".equals(success)) {
                            // Logout happens before the dialog, and the dialog uses the context
                            // given at call time, which must still be able to show a dialog when
                            // the reply arrives.
                            ModMgr.getUserMgr().logout();

                            new AlertDialog.Builder(context)
                                    .setIcon(R.mipmap.ic_launcher)
                                    .setMessage("您的账号已注销")
                                    .setPositiveButton("我知道了", null).show();
                        }
                    }
                };
                MessageManager.getInstance().syncRun(runner1);
            }
        };
        KwThreadPool.runThread(KwThreadPool.JobType.IMMEDIATELY, runner);
    }

    /**
     * Marks the conversation with info.friendid as read and ignores the reply; a guest call sends
     * nothing.
     */
    public void clearunreadpmsg(final PrivateMsgInfo info) {
        if (ModMgr.getUserMgr().isLogin() == false) return;
        final int uid = ModMgr.getUserMgr().getUserID();
        MessageManager.Runner runner = new MessageManager.Runner() {
            @Override
            public void call() {
                String url = "http://api.example/php/community/comment.php?act=clearunreadmsg&userid=" + uid + "&friendid=" + info.friendid
                        + "&" + UrlManagerUtils.getUrlSuffix();
                HttpSession.getString(url);
            }
        };
        KwThreadPool.runThread(KwThreadPool.JobType.IMMEDIATELY, runner);
    }

    /**
     * Deletes the conversation with pminfo.friendid. An empty, unparsable or non-ok reply reports
     * false; a guest call returns without calling the delegate.
     */
    public void deletePrivateMsg(final PrivateMsgInfo pminfo, final ResultDelegate delegate) {
        if (ModMgr.getUserMgr().isLogin() == false) return;
        final int uid = ModMgr.getUserMgr().getUserID();
        MessageManager.Runner runner = new MessageManager.Runner() {
            @Override
            public void call() {
                String url = "http://api.example/php/community/comment.php?act=delprivatemsg&userid=" + uid + "&friendid=" + pminfo.friendid
                        + "&" + UrlManagerUtils.getUrlSuffix();
                final String ret = HttpSession.getString(url);
                MessageManager.Runner runner1 = new MessageManager.Runner() {
                    @Override
                    public void call() {
                        if (TextUtils.isEmpty(ret)) {
                            if (delegate != null) delegate.onResult(false);
                            return;
                        }
                        Map<String, String> listmap = JsonUtils.jsonToMap(ret);
                        if (listmap == null) {
                            if (delegate != null) delegate.onResult(false);
                            return;
                        }
                        String success = listmap.get("success");
                        if ("ok".equals(success)) {
                            if (delegate != null) delegate.onResult(true);
                        } else {
                            if (delegate != null) delegate.onResult(false);
                        }
                    }
                };
                MessageManager.getInstance().syncRun(runner1);
            }
        };
        KwThreadPool.runThread(KwThreadPool.JobType.IMMEDIATELY, runner);
    }
}
