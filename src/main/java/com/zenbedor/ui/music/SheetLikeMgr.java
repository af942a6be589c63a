/*
 * Keeps the user's favorite ("liked") and recently viewed song sheets as SheetList objects owned
 * by ModMgr's list manager, and mirrors favorites to a web service when a user is logged in. HTTP
 * requests run on KwThreadPool workers, and list edits that depend on a reply are handed back
 * through MessageManager.syncRun. After a favorite list changes, IListObserver listeners get
 * musiclistChange through an async notify. updateFavSheet drives the sync: it compares an MD5 of
 * the local id list with the server, and when they differ updateSheet uploads local ids and pulls
 * sheets missing locally. A separate in-memory id log stops the public like from being posted
 * twice for one sheet.
 */
package com.zenbedor.ui.music;

import android.text.TextUtils;

import com.zenbedor.base.http.HttpSession;
import com.zenbedor.base.log.LogMgr;
import com.zenbedor.base.log.UrlManagerUtils;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.JsonUtils;
import com.zenbedor.base.utils.KwThreadPool;
import com.zenbedor.base.utils.Md5Helper;
import com.zenbedor.core.messagemgr.MessageID;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.core.observers.IListObserver;
import com.zenbedor.mod.list.MusicList;
import com.zenbedor.mod.list.SheetList;
import com.zenbedor.ui.emojinet.RequestUtils;
import com.zenbedor.ui.emojinet.base.MusicListResponse;
import com.zenbedor.umengkit.UmengEventTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SheetLikeMgr {

    /**
     * Eagerly created singleton, so every caller shares the bupdating flag and like log below.
     */
    private static SheetLikeMgr instance = new SheetLikeMgr();

    public static SheetLikeMgr getInst() {
        return instance;
    }


    /**
     * These limits are compared with ">", so each list can reach 1000 entries before the limit
     * takes effect.
     */
    final static int MAXHISTORYNUM = 999;
    final static int MAXLIKENUM = 999;

    public boolean isSheetHistory(final MusicList item) {
        SheetList list = ModMgr.getListMgr().getHistorySheetList();
        // Membership is decided by SheetList.indexOfEx rather than object identity, so a clone of
        // a stored entry still matches.
        return list.indexOfEx(item) != -1;
    }

    public void addSheetHistory(final MusicList item) {
        SheetList list = ModMgr.getListMgr().getHistorySheetList();
        // Drops the oldest entry (index 0, since new entries are appended) once 1000 are held:
        // size 1000 becomes 999 here and 1000 again after the add, so history never exceeds 1000.
        if (list.size() > MAXHISTORYNUM) {
            list.remove(0);
        }
        // An item already in history is removed and re-appended, moving it to the newest position
        // instead of storing a duplicate.
        int index = list.indexOfEx(item);
        if (index != -1) {
            list.remove(index);
        }
        // A clone is stored, so later changes to the caller's object do not alter the history
        // entry.
        list.add(item.clone());
    }

    /**
     * Always returns true and always notifies list observers, even when the item was not in the
     * history.
     */
    public boolean removeHistory(final MusicList item) {
        SheetList list = ModMgr.getListMgr().getHistorySheetList();
        final int index = list.indexOfEx(item);

        if (index != -1) {
            list.remove(index);
        }
        MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_LIST, new MessageManager.Caller<IListObserver>() {
            @Override
            public void call() {
                ob.IListObserver_musiclistChange();
            }
        });
        return true;
    }

    public boolean isSheetLiked(MusicList item) {
        SheetList list = ModMgr.getListMgr().getSheetList();
        return list.indexOfEx(item) != -1;
    }

    public void addSheetLiked(final MusicList item) {
        SheetList list = ModMgr.getListMgr().getSheetList();

        // Unlike history, favorites are not trimmed: once 1000 entries are held the add is refused
        // with a toast and nothing changes.
        if (list.size() > MAXLIKENUM) {
            BaseToast.show("收藏歌单太多，删除一些吧");
            return;
        }
        // Already liked: returns before any server call, like post or notification.
        if (list.indexOfEx(item) != -1) {
            return;
        }
        // The server add runs in the background and its reply is ignored; the local list below is
        // updated at once whatever the outcome.
        if (ModMgr.getUserMgr().isLogin()) {
            final int uid = ModMgr.getUserMgr().getUserID();
            MessageManager.Runner o = new MessageManager.Runner() {

                @Override
                public void call() {
                    addServerFavSheet("" + item.serverlistid, uid);
                }

            };
            KwThreadPool.runThread(KwThreadPool.JobType.IMMEDIATELY, o);
        }
        MusicList m = item.clone();
        list.add(m);
        LogMgr.d("sheetbug", m.title);
        // postServerListLike skips ids already in the like log, so the public like is posted once
        // per sheet id.
        postServerListLike(m);
        MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_LIST, new MessageManager.Caller<IListObserver>() {
            @Override
            public void call() {
                ob.IListObserver_musiclistChange();
            }
        });
    }

    /**
     * Logged-in users get the server delete first, and local entries are removed only when the
     * server answers "ok"; for logged-out users local entries go at once. Returns false on every
     * path, so the result carries no outcome.
     */
    public boolean removeLikeArr(final ArrayList<MusicList> arr) {
        if (ModMgr.getUserMgr().isLogin()) {
            final int uid = ModMgr.getUserMgr().getUserID();
            MessageManager.Runner o = new MessageManager.Runner() {

                @Override
                public void call() {
                    // Joins the sheet ids with commas, e.g. ids 12 and 34 give "12,34", so one
                    // delete request covers the whole batch.
                    StringBuilder builder = new StringBuilder();
                    for (MusicList info : arr) {
                        if (builder.toString().isEmpty()) {
                            builder.append(info.serverlistid);
                        } else {
                            builder.append(",");
                            builder.append(info.serverlistid);
                        }
                    }
                    String ret = deleteServerFavSheet(builder.toString(), uid);
                    if ("ok".equals(ret)) {
                        // Local removal is passed to MessageManager.syncRun instead of being done
                        // on this worker thread.
                        MessageManager.getInstance().syncRun(new MessageManager.Runner() {

                            @Override
                            public void call() {
                                removeSheetLikeArr(arr);
                            }
                        });
                    } else {
                        // Any reply other than "ok", including a failed request, leaves the local
                        // list unchanged.
                        BaseToast.show("取消收藏失败，请保证网络畅通");
                    }

                }

            };
            KwThreadPool.runThread(KwThreadPool.JobType.IMMEDIATELY, o);
        } else {
            removeSheetLikeArr(arr);
        }
        return false;
    }

    /**
     * Removes each item found by indexOfEx, skipping absent ones, then sends one change
     * notification for the whole batch.
     */
    private boolean removeSheetLikeArr(ArrayList<MusicList> arr) {
        SheetList list = ModMgr.getListMgr().getSheetList();
        for (MusicList item : arr) {
            int index = list.indexOfEx(item);
            if (index != -1) {
                list.remove(index);
            }
        }
        MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_LIST, new MessageManager.Caller<IListObserver>() {
            @Override
            public void call() {
                ob.IListObserver_musiclistChange();
            }
        });
        return false;
    }

    /**
     * Single-item form of removeLikeArr with the same order: server delete first when logged in,
     * local removal only after an "ok" reply.
     */
    public boolean removeLike(final MusicList item) {
        if (ModMgr.getUserMgr().isLogin()) {
            final int uid = ModMgr.getUserMgr().getUserID();
            MessageManager.Runner o = new MessageManager.Runner() {

                @Override
                public void call() {
                    String ret = deleteServerFavSheet("" + item.serverlistid, uid);
                    if ("ok".equals(ret)) {
                        MessageManager.getInstance().syncRun(new MessageManager.Runner() {
                            @Override
                            public void call() {
                                removeSheetLike(item);
                            }
                        });
                    } else {
                        BaseToast.show("取消收藏失败，请保证网络畅通");
                    }
                }

            };
            KwThreadPool.runThread(KwThreadPool.JobType.IMMEDIATELY, o);
        } else {
            removeSheetLike(item);
        }
        return false;
    }

    /**
     * Local-only removal; observers are notified even when the item was absent.
     */
    private boolean removeSheetLike(final MusicList item) {
        SheetList list = ModMgr.getListMgr().getSheetList();
        int index = list.indexOfEx(item);
        if (index != -1) {
            list.remove(index);
        }
        MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_LIST, new MessageManager.Caller<IListObserver>() {
            @Override
            public void call() {
                ob.IListObserver_musiclistChange();
            }
        });
        return false;
    }

    /**
     * Stops overlapping syncs: set before the request is queued and cleared in the syncRun
     * callback once a reply arrives, whether or not that reply is usable.
     */
    boolean bupdating = false;

    /**
     * Returns false only when no user is logged in; returns true both when a sync starts and when
     * one is already running, in which case no new request is made.
     */
    public boolean updateFavSheet() {
        if (ModMgr.getUserMgr().isLogin() == false) {
            return false;
        }
        SheetList list = ModMgr.getListMgr().getSheetList();
        final StringBuilder lsb = new StringBuilder();
        for (MusicList info : list) {
            if (lsb.toString().equals("")) {
                lsb.append(info.serverlistid);
            } else {
                lsb.append(",");
                lsb.append(info.serverlistid);
            }
        }
        final int uid = ModMgr.getUserMgr().getUserID();
        // Checked after the id string is built, so a call made during a running sync still does
        // that work before returning.
        if (bupdating == true) {
            return true;
        }
        bupdating = true;
        MessageManager.Runner o = new MessageManager.Runner() {
            @Override
            public void call() {
                // Only this MD5 digest of the comma-joined local ids is sent; the server answers
                // with it unchanged when its list matches.
                final String comicmd = Md5Helper.toMD5(lsb.toString());
                String surl = "http://music.example/fuciyuanphp/getmusiclist.php?act=getsheetfavlist&md=" + comicmd
                                + "&userid=" + uid + "&" + UrlManagerUtils.getUrlSuffix();
                final String ret = HttpSession.getString(surl);
                MessageManager.getInstance().syncRun(new MessageManager.Runner() {
                    @Override
                    public void call() {
                        bupdating = false;
                        if (TextUtils.isEmpty(ret)) {
                            return;
                        }

                        // The reply is read as a JSON object; unparsable text or a missing
                        // "success" key ends the sync silently.
                        HashMap<String, String> result = (HashMap) JsonUtils.jsonToMap(ret);
                        if (result == null || null == result.get("success")) {
                            return;
                        }
                        String str = result.get("success");
                        String res = result.get("result");
                        if ("ok".equals(str)) {
                            // the server returns the md5 of the local id list when nothing changed
                            if (!TextUtils.isEmpty(res) && res.equals(comicmd)) {
                                return;
                            }
                            // An "ok" reply whose result is empty or differs from the digest is
                            // treated as the server's id list and merged by updateSheet.
                            updateSheet(res);
                        }
                    }
                });
            }
        };
        KwThreadPool.runThread(KwThreadPool.JobType.IMMEDIATELY, o);
        return true;
    }

    // Merges the server's favorite sheet ids with the local list and uploads the local ids
    private void updateSheet(String res) {
        // res is read as a JSON array of id strings; when it is empty serverdatas stays an empty
        // list, and the null checks below cover jsonToList returning null.
        ArrayList<String> serverdatas = new ArrayList<String>();
        if (!TextUtils.isEmpty(res)) {
            serverdatas = JsonUtils.jsonToList(res);
        }
        final ArrayList<String> temp = new ArrayList<String>();
        SheetList list = ModMgr.getListMgr().getSheetList();
        ArrayList<String> localdatas = new ArrayList<String>();
        for (MusicList info : list) {
            localdatas.add("" + info.serverlistid);
        }
        if (null != serverdatas) {
            // temp collects server ids missing locally; these are the sheets whose details must be
            // fetched.
            for (String str : serverdatas) {
                if (localdatas.indexOf(str) == -1) {
                    temp.add(str);
                }
            }
        }
        // If merging would pass 999 ids, the local list is emptied and the server list wins: all
        // server ids are fetched and, with localdatas cleared, nothing is uploaded. E.g. 900 local
        // plus 150 new ids gives 1050, so local entries are dropped.
        if (null != serverdatas && localdatas.size() + temp.size() > 999) {
            list.removeall();
            localdatas.clear();
            temp.clear();
            for (String str : serverdatas) {
                temp.add(str);
            }
        }
        // Every local id is uploaded, including ones the server already has, so sheets liked only
        // locally reach the server.
        final String alltemp = getIdsStr(localdatas);
        final int uid = ModMgr.getUserMgr().getUserID();
        MessageManager.Runner o = new MessageManager.Runner() {

            @Override
            public void call() {
                if (!TextUtils.isEmpty(alltemp)) {
                    addServerFavSheet(alltemp, uid);
                }
                ArrayList<MusicList> newdatas = new ArrayList<MusicList>();
                int totalnum = temp.size();
                if (totalnum == 0) {
                    return;
                }
                // fetch sheet info in batches of 50 ids
                int onecount = 50;
                // Batch count rounded up: 120 ids give 120/50 = 2 plus 1 for the remainder, so 3
                // batches of 50, 50 and 20.
                int sCount = totalnum / onecount + (totalnum % onecount == 0 ? 0 : 1);
                for (int index = 0; index < sCount; index++) {
                    // Both bounds clamp to totalnum, so with 120 ids the third batch covers
                    // indexes 100 to 120.
                    int fromIndex = Math.min(totalnum, index * onecount);
                    int toIndex = Math.min(totalnum, (index + 1) * onecount);
                    List<String> gettemp = temp.subList(fromIndex, toIndex);
                    String d = getServerSheetInfo(getIdsStr(gettemp));
                    // An empty reply for any batch abandons the whole fetch, so sheets from
                    // earlier batches are not added either.
                    if (TextUtils.isEmpty(d)) {
                        return;
                    }
                    MusicListResponse response = RequestUtils.parseMusicListJson(d);
                    if (response.dataList.size() != 0) {
                        newdatas.addAll(response.dataList);
                    }
                }
                // Fetched sheets come first in newdatas, followed by clones of every current local
                // entry; the combined list goes to addall on the syncRun path, then observers are
                // notified.
                if (newdatas.size() > 0) {
                    for (MusicList info : list) {
                        MusicList nlist = info.clone();
                        newdatas.add(nlist);
                    }
                    MessageManager.getInstance().syncRun(new MessageManager.Runner() {
                        @Override
                        public void call() {
                            list.addall(newdatas);
                            MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_LIST,
                                            new MessageManager.Caller<IListObserver>() {
                                                @Override
                                                public void call() {
                                                    ob.IListObserver_musiclistChange();
                                                }
                                            });
                        }
                    });
                }
            }
        };
        KwThreadPool.runThread(KwThreadPool.JobType.IMMEDIATELY, o);
    }

    /**
     * Comma-joins strings, e.g. ["5","7"] gives "5,7"; an empty list gives an empty string, which
     * updateSheet uses to skip the upload.
     */
    String getIdsStr(List<String> arr) {
        StringBuilder lsb = new StringBuilder();
        for (String info : arr) {
            if (lsb.toString().equals("")) {
                lsb.append(info);
            } else {
                lsb.append(",");
                lsb.append(info);
            }
        }
        return lsb.toString();
    }

    /**
     * Ids of sheets whose like the server accepted, held only in memory by this singleton.
     */
    private ArrayList<Integer> loglikelistarr = new ArrayList<Integer>();

    public boolean isListLogLiked(MusicList item) {
        return loglikelistarr.indexOf(Integer.valueOf(item.serverlistid)) != -1;
    }

    public void addMusicListLikedLog(MusicList item) {
        // Drops the oldest id once 1000 are logged, keeping the log at most 1000 long.
        if (loglikelistarr.size() > 999) {
            loglikelistarr.remove(0);
        }
        loglikelistarr.add(Integer.valueOf(item.serverlistid));
    }

    /**
     * An id is logged only when the server replies exactly "success", so a failed post can be
     * retried by a later like.
     */
    protected void postServerListLike(final MusicList info) {
        if (isListLogLiked(info)) {
            return;
        }
        MessageManager.Runner o = new MessageManager.Runner() {

            @Override
            public void call() {
                String surl = "http://music.example/fuciyuanphp/server.php?act=likemusiclist" + "&rid=" + info.serverlistid
                                + "&" + UrlManagerUtils.getUrlSuffix();
                final String ret = HttpSession.getString(surl);
                MessageManager.getInstance().syncRun(new MessageManager.Runner() {

                    @Override
                    public void call() {
                        if ("success".equals(ret)) {
                            UmengEventTracker.trackLikeSheet(info);
                            addMusicListLikedLog(info);
                        }
                    }
                });
            }
        };
        // Queued as a NET job, unlike the favorite add and delete requests, which use IMMEDIATELY.
        KwThreadPool.runThread(KwThreadPool.JobType.NET, o);

    }

    /**
     * Adds comma-separated sheet ids to the user's server favorites via GET and returns the raw
     * reply, which callers here ignore.
     */
    private String addServerFavSheet(String ids, int uid) {
        String surl = "http://music.example/fuciyuanphp/getmusiclist.php?act=addsheetfav&rids=" + ids + "&userid=" + uid
                        + "&" + UrlManagerUtils.getUrlSuffix();
        String ret = HttpSession.getString(surl);
        return ret;

    }

    /**
     * Returns the raw reply; callers treat only "ok" as success.
     */
    private String deleteServerFavSheet(String ids, int uid) {
        String surl = "http://music.example/fuciyuanphp/getmusiclist.php?act=delsheetfav&rids=" + ids + "&userid=" + uid
                        + "&" + UrlManagerUtils.getUrlSuffix();
        String ret = HttpSession.getString(surl);
        return ret;
    }

    /**
     * Sends the ids as POST form field rids and returns the raw reply, which updateSheet parses
     * with RequestUtils.parseMusicListJson.
     */
    private String getServerSheetInfo(String ids) {
        String urlSuffix = UrlManagerUtils.getUrlSuffix();
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("rids", ids);
        String url = "http://music.example/fuciyuanphp/getmusiclist.php?act=getsheetinfofromids&" + urlSuffix;
        String ret = HttpSession.getStringByPost(url, map);
        return ret;
    }
}
