/*
 * Keeps the signed-in user's music playlists in one shared list and keeps it in step with the
 * server. loadlist fills the list through a request dispatcher, and onGaoNetResponseComplete
 * receives the reply. Create, delete, add-track, remove-track and modify calls each build an
 * encrypted JSON query and send a GET on a KwThreadPool worker. Each then parses the reply inside
 * MessageManager.syncRun, changes the list on success and tells IListObserver listeners. Modifying
 * a playlist can first upload a cover image to OSS. The upstatus state machine admits only one
 * modify at a time and reports the outcome to a ResultDelegate.
 */
package com.zenbedor.ui.music;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.zenbedor.base.bean.MusicItem;
import com.zenbedor.base.http.HttpSession;
import com.zenbedor.base.log.UrlManagerUtils;
import com.zenbedor.base.uilib.AlertDialog;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.EasyAES;
import com.zenbedor.base.utils.JsonUtils;
import com.zenbedor.base.utils.KwDate;
import com.zenbedor.base.utils.KwFileUtils;
import com.zenbedor.base.utils.KwThreadPool;
import com.zenbedor.base.utils.StringUtils;
import com.zenbedor.core.messagemgr.MessageID;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.core.observers.IListObserver;
import com.zenbedor.konking.App;
import com.zenbedor.konking.R;
import com.zenbedor.mod.list.MusicList;
import com.zenbedor.ui.common.ResultDelegate;
import com.zenbedor.ui.emojinet.GaoINet;
import com.zenbedor.ui.emojinet.RequestDispatcher;
import com.zenbedor.ui.emojinet.RequestUtils;
import com.zenbedor.ui.emojinet.RequestorFactory;
import com.zenbedor.ui.emojinet.base.MusicListResponse;
import com.zenbedor.umengkit.UmengEventTracker;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * Acts as the GaoINet delegate, so replies to the playlist request dispatched in loadlist come
 * back to this object.
 */
public class MusicListMgr implements GaoINet.Delegate {
    
    /**
     * Created eagerly, so every caller of getInst shares the same playlist array and the same
     * modify state.
     */
    private static MusicListMgr instance = new MusicListMgr();
    
    public static MusicListMgr getInst() {
        return instance;
    }
    
    /**
     * Every method here mutates this array in place, and getMusicList hands out the same object.
     * Observers are told about changes through OBSERVER_LIST notifications rather than by getting
     * a new list.
     */
    ArrayList<MusicList> arrmusiclist = new ArrayList<MusicList>();
    
    public ArrayList<MusicList> getMusicList() {
        return arrmusiclist;
    }
    
    /**
     * Does nothing for a guest. For a logged-in user it replaces m_dispatcher with a new
     * MUSIC_LIST request keyed by the user ID as a string. The reply then arrives in
     * onGaoNetResponseComplete.
     */
    public void loadlist() {
        if (!ModMgr.getUserMgr().isLogin()) {
            return;
        }
        int userid = ModMgr.getUserMgr().getUserID();
        m_dispatcher = RequestorFactory.createRequest(RequestorFactory.RequestType.MUSIC_LIST, "" + userid, this);
        m_dispatcher.refresh(false);
    }
    
    /**
     * Empties the shared list and tells observers, for example when the local playlists should no
     * longer be shown.
     */
    public void clearlist() {
        arrmusiclist.clear();
        MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_LIST, new MessageManager.Caller<IListObserver>() {
            
            @Override
            public void call() {
                ob.IListObserver_musiclistChange();
            }
        });
    }
    
    /**
     * Stays null until loadlist runs, and responses that arrive while it is null are ignored.
     */
    RequestDispatcher m_dispatcher;
    
    @Override
    public void onGaoNetResponseComplete(String jsonResponse) {
        // Without a dispatcher no request was started here, so the reply is dropped before any
        // parsing.
        if (m_dispatcher == null) {
            return;
        }
        
        if (!TextUtils.isEmpty(jsonResponse)) {
            MusicListResponse rsp = RequestUtils.parseMusicListJson(jsonResponse);
            // An empty dataList leaves the current playlists as they are. A reply with no lists
            // therefore never clears the local copy; only clearlist does that.
            if (rsp.dataList.size() > 0) {
                // Clear and refill in place so that references from getMusicList stay valid, then
                // notify observers once the contents are final.
                arrmusiclist.clear();
                arrmusiclist.addAll(rsp.dataList);
                MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_LIST, new MessageManager.Caller<IListObserver>() {
                    
                    @Override
                    public void call() {
                        ob.IListObserver_musiclistChange();
                        
                    }
                });
            }
        }
    }
    
    /**
     * Replaces the contents with the given lists and, unlike clearlist and the response handler,
     * sends no observer notification.
     */
    public void addMusicListTop(ArrayList<MusicList> arr) {
        arrmusiclist.clear();
        arrmusiclist.addAll(arr);
    }
    
    /**
     * Holds the most recently shown add-to-playlist dialog, so a click on any row can dismiss it.
     */
    AlertDialog addlistdialog;
    
    /**
     * Builds the add-to-playlist dialog for one track. Row 0 stands for the liked list, rows 1 to
     * size stand for the user's playlists, and row size+1 opens the create dialog. For example,
     * with 3 playlists, row 2 adds to index 1 and row 4 opens the create dialog. fromlist is
     * passed through so that analytics can record where the track came from.
     */
    public void showAddMusicView(final Activity context, final MusicItem music, final MusicList fromlist) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.addmusictolistdialog, null);
        ListView mainlist = (ListView) view.findViewById(R.id.waterfall_list);
        StaggeredSelectListAdapter staggeredAdapter = new StaggeredSelectListAdapter(context);
        mainlist.setAdapter(staggeredAdapter);
        
        mainlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                
                // Adds the track to the liked list only when it is not already liked, so a second
                // tap changes nothing.
                if (position == 0) {
                    if (!MusicLikeMgr.getInst().isMusicLiked(music)) {
                        MusicLikeMgr.getInst().addMusicLiked(music);
                    }
                    
                } else if (position == arrmusiclist.size() + 1) {
                    showCreateListView(context);
                } else {
                    // Turns the row position back into an array index. The bounds check guards
                    // against the list changing while the dialog is open.
                    int curindex = position - 1;
                    if (curindex >= 0 && curindex < arrmusiclist.size()) {
                        MusicList curlist = arrmusiclist.get(curindex);
                        addMusicToList(curlist, music, fromlist);
                    }
                }
                // The dialog closes after any row, including the create row, whose own dialog is
                // already showing by then.
                if (addlistdialog != null) {
                    addlistdialog.dismiss();
                }
            }
        });
        
        // Only logged-in users see their playlists. For a guest the list adds no rows.
        if (ModMgr.getUserMgr().isLogin()) {
            staggeredAdapter.addItemTop(arrmusiclist);
        }
        
        addlistdialog =
                new AlertDialog.Builder(context).setTitle("收藏到歌单").setView(view).show();
    }
    
    EditText listnameview;
    CheckBox privatecheckbox;
    
    /**
     * Asks a guest to log in instead of opening the form. It refuses once there are more than 50
     * playlists; with exactly 50 the form still opens.
     */
    public void showCreateListView(final Activity context) {
        if (!ModMgr.getUserMgr().isLogin()) {
            ModMgr.getUserMgr().Login(context);
            return;
        }
        
        if (arrmusiclist.size() > 50) {
            BaseToast.show("最多新建50个歌单");
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.createlistdialog, null);
        
        // Kept in fields because createListListener reads them when the positive button is
        // pressed, so it always sees the views of the dialog shown most recently.
        listnameview = (EditText) view.findViewById(R.id.editText);
        privatecheckbox = (CheckBox) view.findViewById(R.id.privatebox);
        listnameview.requestFocus();
        
        new AlertDialog.Builder(context).setTitle("新建播单").setView(view)
                .setPositiveButton("确定", createListListener).setNegativeButton("取消", null).show();
        
    }
    
    /**
     * Reads the private flag and the title from the current create dialog. An empty title is
     * ignored without sending any request.
     */
    DialogInterface.OnClickListener createListListener = new DialogInterface.OnClickListener() {
        
        @Override
        public void onClick(DialogInterface dialog, int which) {
            
            boolean bprivate = privatecheckbox.isChecked();
            
            String listname = listnameview.getText().toString();
            if (!TextUtils.isEmpty(listname)) {
                createNewMusicList(listname, bprivate);
            }
            
        }
    };
    
    /**
     * Sends the create request off the calling thread. A playlist is added locally only when the
     * server answers ok and returns an ID that parses to a positive number.
     */
    private void createNewMusicList(final String listtitle, final boolean bprivate) {
        
        final int uid = ModMgr.getUserMgr().getUserID();
        
        MessageManager.Runner createListRunner = new MessageManager.Runner() {
            
            @Override
            public void call() {
                
                String url =
                        "http://api.example/php" + "/server.php?act=" + "createmusiclist&data=";
                // The parameters are turned into JSON and encrypted with EasyAES, then URL-encoded
                // so the ciphertext survives as one query value. The same scheme is used by every
                // request in this class.
                Map<String, String> paramap = new HashMap<>();
                
                paramap.put("uid", "" + uid);
                paramap.put("title", listtitle);
                // The private key is sent only when the box is ticked, so a missing key means a
                // public list.
                if (bprivate) {
                    paramap.put("private", "1");
                }
                
                String param = "";
                try {
                    param = URLEncoder.encode(EasyAES.encryptString(JsonUtils.mapToJson(paramap)),
                            "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                
                // The shared suffix from UrlManagerUtils is appended after the encrypted data, so
                // every request carries the same common query fields.
                String urlfull =
                        url + param + "&" + UrlManagerUtils.getUrlSuffix();
                
                // A blocking HTTP GET, which is why this code runs inside the KwThreadPool job.
                final String ret = HttpSession.getString(urlfull);
                
                // Reply handling is handed to MessageManager.syncRun, so the array and the toasts
                // are not touched directly from the pool thread.
                MessageManager.getInstance().syncRun(new MessageManager.Runner() {
                    
                    @Override
                    public void call() {
                        
                        // An empty body and an unparsable body both show the generic failure
                        // toast.
                        if (TextUtils.isEmpty(ret)) {
                            BaseToast.show("创建失败，请稍后再试");
                            return;
                        }
                        
                        Map<String, String> ret_params = JsonUtils.jsonToMap(ret);
                        if (ret_params == null) {
                            BaseToast.show("创建失败，请稍后再试");
                            return;
                        }
                        
                        String ret_success = ret_params.get("success");
                        if ("ok".equals(ret_success)) {
                            
                            String listidstr = ret_params.get("id");
                            // An ok reply without an ID changes nothing and shows no message.
                            if (TextUtils.isEmpty(listidstr)) {
                                return;
                            }
                            
                            MusicList curlist = new MusicList();
                            // A non-numeric ID becomes 0, which the next check treats as a failure
                            // and leaves out of the list.
                            curlist.serverlistid = StringUtils.String2Int(listidstr, 0);
                            curlist.title = listtitle;
                            
                            if (curlist.serverlistid > 0) {
                                arrmusiclist.add(curlist);
                                MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_LIST,
                                        new MessageManager.Caller<IListObserver>() {
                                            @Override
                                            public void call() {
                                                ob.IListObserver_musiclistChange();
                                            }
                                        });
                            }
                        } else if ("fail".equals(ret_success)) {
                            String reason = ret_params.get("msg");
                            if (!TextUtils.isEmpty(reason)) {
                                BaseToast.show(reason);
                            } else {
                                BaseToast.show("创建失败，请稍后再试");
                            }
                        } else {
                            BaseToast.show("创建失败，请稍后再试");
                        }
                    }
                });
            }
        };
        
        KwThreadPool.runThread(KwThreadPool.JobType.IMMEDIATELY, createListRunner);
    }
    
    /**
     * Deletes a playlist on the server by its server ID and removes the local object only after an
     * ok reply.
     */
    public void deleteMusicList(final MusicList list) {
        
        MessageManager.Runner createListRunner = new MessageManager.Runner() {
            
            @Override
            public void call() {
                
                String url =
                        "http://api.example/php" + "/server.php?act=" + "deletemusiclist&data=";
                Map<String, String> paramap = new HashMap<>();
                
                paramap.put("id", "" + list.serverlistid);
                
                String param = "";
                try {
                    param = URLEncoder.encode(EasyAES.encryptString(JsonUtils.mapToJson(paramap)),
                            "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                
                String urlfull =
                        url + param + "&" + UrlManagerUtils.getUrlSuffix();
                
                final String ret = HttpSession.getString(urlfull);
                
                MessageManager.getInstance().syncRun(new MessageManager.Runner() {
                    
                    @Override
                    public void call() {
                        if (TextUtils.isEmpty(ret)) {
                            BaseToast.show("删除失败，请稍后再试");
                            return;
                        }
                        
                        Map<String, String> ret_params = JsonUtils.jsonToMap(ret);
                        if (ret_params == null) {
                            BaseToast.show("删除失败，请稍后再试");
                            return;
                        }
                        
                        String ret_success = ret_params.get("success");
                        if ("ok".equals(ret_success)) {
                            // ArrayList.remove(Object) matches by equals, so the argument must be
                            // the same MusicList held in the array, or an equal one.
                            arrmusiclist.remove(list);
                            MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_LIST,
                                    new MessageManager.Caller<IListObserver>() {
                                        @Override
                                        public void call() {
                                            ob.IListObserver_musiclistChange();
                                        }
                                    });
                        } else {
                            BaseToast.show("删除失败，请稍后再试");
                        }
                    }
                });
            }
        };
        
        KwThreadPool.runThread(KwThreadPool.JobType.IMMEDIATELY, createListRunner);
    }
    
    /**
     * Adds one track, by its ID, to a server playlist. After an ok reply it updates the count, the
     * cover and the track list, then notifies observers.
     */
    public void addMusicToList(final MusicList list, final MusicItem music, final MusicList fromlist) {
        
        MessageManager.Runner createListRunner = new MessageManager.Runner() {
            
            @Override
            public void call() {
                
                String url =
                        "http://api.example/php" + "/server.php?act=" + "addmusictolist&data=";
                Map<String, String> paramap = new HashMap<>();
                
                paramap.put("id", "" + list.serverlistid);
                paramap.put("rids", "" + music.id);
                
                String param = "";
                try {
                    param = URLEncoder.encode(EasyAES.encryptString(JsonUtils.mapToJson(paramap)),
                            "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                
                String urlfull =
                        url + param + "&" + UrlManagerUtils.getUrlSuffix();
                
                final String ret = HttpSession.getString(urlfull);
                
                MessageManager.getInstance().syncRun(new MessageManager.Runner() {
                    
                    @Override
                    public void call() {
                        if (TextUtils.isEmpty(ret)) {
                            BaseToast.show("添加失败，请稍后再试");
                            return;
                        }
                        
                        Map<String, String> ret_params = JsonUtils.jsonToMap(ret);
                        if (ret_params == null) {
                            BaseToast.show("添加失败，请稍后再试");
                            return;
                        }
                        
                        String ret_success = ret_params.get("success");
                        if ("ok".equals(ret_success)) {
                            
                            // Takes the server's track count when one is returned, so the local
                            // count is not incremented by hand.
                            String listnumstr = ret_params.get("listnum");
                            if (!TextUtils.isEmpty(listnumstr)) {
                                list.listnum = StringUtils.String2Int(listnumstr, 0);
                            }
                            
                            // A playlist without a cover takes the thumbnail of the first track
                            // added to it.
                            if (TextUtils.isEmpty(list.cover)) {
                                list.cover = music.thumb;
                            }
                            
                            // A clone is inserted only when indexOfEx does not already find the
                            // track. Re-adding an existing track therefore adds no duplicate and
                            // records no analytics event, but still shows success.
                            if (list.indexOfEx(music) == -1) {
                                MusicItem tmpitem = music.clone();
                                // The copy is marked not new, so the playlist entry does not
                                // inherit a new flag from the source item.
                                tmpitem.bnew = false;
                                list.add(tmpitem);
                                UmengEventTracker.trackStoreMusic(music, "");
                                if (fromlist != null) {
                                    UmengEventTracker.trackLikeMusicList(fromlist);
                                }
                            }
                            
                            BaseToast.show("添加成功");
                            MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_LIST,
                                    new MessageManager.Caller<IListObserver>() {
                                        @Override
                                        public void call() {
                                            ob.IListObserver_musiclistChange();
                                        }
                                    });
                        } else {
                            BaseToast.show("添加失败，请稍后再试");
                        }
                        
                    }
                });
            }
        };
        
        KwThreadPool.runThread(KwThreadPool.JobType.IMMEDIATELY, createListRunner);
    }
    
    /**
     * Removes one track from a server playlist. After an ok reply it lowers the count by one and
     * drops the local entry if indexOfEx finds it.
     */
    public void delMusicToList(final MusicList list, final MusicItem music) {
        
        MessageManager.Runner createListRunner = new MessageManager.Runner() {
            
            @Override
            public void call() {
                
                String url =
                        "http://api.example/php" + "/server.php?act=" + "delmusicfromlist&data=";
                
                Map<String, String> paramap = new HashMap<>();
                
                paramap.put("id", "" + list.serverlistid);
                paramap.put("rids", "" + music.id);
                
                String param = "";
                try {
                    param = URLEncoder.encode(EasyAES.encryptString(JsonUtils.mapToJson(paramap)),
                            "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                
                String urlfull =
                        url + param + "&" + UrlManagerUtils.getUrlSuffix();
                
                final String ret = HttpSession.getString(urlfull);
                
                MessageManager.getInstance().syncRun(new MessageManager.Runner() {
                    
                    @Override
                    public void call() {
                        if (TextUtils.isEmpty(ret)) {
                            BaseToast.show("删除失败，请稍后再试");
                            return;
                        }
                        
                        Map<String, String> ret_params = JsonUtils.jsonToMap(ret);
                        if (ret_params == null) {
                            BaseToast.show("删除失败，请稍后再试");
                            return;
                        }
                        
                        String ret_success = ret_params.get("success");
                        if ("ok".equals(ret_success)) {
                            // The count is lowered even when the track is not present locally,
                            // because the server has already confirmed the delete.
                            list.listnum--;
                            int index = list.indexOfEx(music);
                            if (index >= 0) {
                                list.remove(index);
                            }
                            BaseToast.show("删除成功");
                            MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_LIST,
                                    new MessageManager.Caller<IListObserver>() {
                                        @Override
                                        public void call() {
                                            ob.IListObserver_musiclistChange();
                                        }
                                    });
                        } else {
                            BaseToast.show("删除失败，请稍后再试");
                        }
                        
                    }
                });
            }
        };
        
        KwThreadPool.runThread(KwThreadPool.JobType.IMMEDIATELY, createListRunner);
    }
    
    /**
     * These fields carry the pending modify from ModifyMusicList, through the upload callback, to
     * modifyListFunc, so only one modify can be in flight at a time.
     */
    MusicList curModifyList;
    String newtitle;
    String newdes;
    String listpictoken;
    
    public final static String Bucket = "csootuploadpic";
    
    /**
     * UPINIT and UPFINISH mean idle. UPFILE means the cover upload is running, and UPDATA means
     * the modify request is running or is about to start.
     */
    public final static int UPINIT = 0;
    public final static int UPFILE = 1;
    public final static int UPDATA = 3;
    public final static int UPFINISH = 4;
    
    private int upstatus = UPINIT;
    
    /**
     * Receives the single true or false outcome of the current modify from notifySuc or
     * notifyFail.
     */
    ResultDelegate modifydelegate;
    
    String newpicpath;
    
    /**
     * Rejected with a toast while a modify is running. Without a picture it goes straight to the
     * data request. With a picture it first uploads the file under a generated object name, and
     * that name, the token, is later sent to the server.
     */
    public void ModifyMusicList(MusicList curlist, String newtitle, String newdes,
            String newpicpath, ResultDelegate delegate) {
        if (upstatus != UPINIT && upstatus != UPFINISH) {
            BaseToast.show("正在保存数据");
            return;
        }
        modifydelegate = delegate;
        curModifyList = curlist;
        this.newtitle = newtitle;
        this.newdes = newdes;
        // Reset on every call, so a modify without a picture never sends the token of an earlier
        // upload.
        listpictoken = "";
        this.newpicpath = newpicpath;
        if (TextUtils.isEmpty(newpicpath)) {
            upstatus = UPDATA;
            modifyListFunc();
        } else {
            upstatus = UPFILE;
            StringBuilder objnameBuilder = new StringBuilder();
            KwDate kwdate = new KwDate();
            
            // Builds the object name from cover_, today, (hour times minute) mod 100, and a random
            // number from 0 to 9999 followed directly by the list ID. For example, 14:30 gives 420
            // mod 100 = 20, and random 123 with ID 77 gives cover_<today>_20_12377.
            objnameBuilder.append("cover_").append(kwdate.today()).append("_")
                    .append(kwdate.getCurHour() * kwdate.getCurMinute() % 100).append("_")
                    .append(new Random().nextInt(10000)).append(curlist.serverlistid);
            
            String cutstr = KwFileUtils.getFileExtension(newpicpath);
            // Files without an extension are labelled jpg. The same value is sent as filetype and
            // used in the rebuilt cover URL.
            pictype = TextUtils.isEmpty(cutstr) ? "jpg" : cutstr;
            
            listpictoken = objnameBuilder.toString();
            String path = getpathfromtoken(listpictoken);
            asyncPutObj(path, newpicpath);
        }
    }
    
    /**
     * Puts every cover upload under one temporary prefix in the bucket. The token alone is what is
     * sent to the server.
     */
    public String getpathfromtoken(String token) {
        return "tmp/musiclistcover/" + token;
    }
    
    String pictype;
    
    /**
     * Sends ID, title and description, plus token and file type when a cover was uploaded. After
     * an ok reply it updates the local list and rebuilds the cover URL, then reports the outcome
     * through notifySuc or notifyFail.
     */
    protected void modifyListFunc() {
        
        MessageManager.Runner createListRunner = new MessageManager.Runner() {
            
            @Override
            public void call() {
                
                String url = "http://api.example/php" + "/server.php?act=" + "modifymusiclist&data=";
                Map<String, String> paramap = new HashMap<>();
                
                paramap.put("id", "" + curModifyList.serverlistid);
                paramap.put("title", newtitle);
                paramap.put("des", newdes);
                
                // An empty token means no picture was uploaded, so the server is not asked to move
                // a cover.
                if (!TextUtils.isEmpty(listpictoken)) {
                    paramap.put("token", listpictoken);
                    paramap.put("filetype", pictype);
                }
                String param = "";
                try {
                    param = URLEncoder.encode(EasyAES.encryptString(JsonUtils.mapToJson(paramap)),
                            "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                
                String urlfull =
                        url + param + "&" + UrlManagerUtils.getUrlSuffix();
                
                final String ret = HttpSession.getString(urlfull);
                
                MessageManager.getInstance().syncRun(new MessageManager.Runner() {
                    
                    @Override
                    public void call() {
                        if (TextUtils.isEmpty(ret)) {
                            notifyFail();
                            return;
                        }
                        
                        Map<String, String> ret_params = JsonUtils.jsonToMap(ret);
                        if (ret_params == null) {
                            notifyFail();
                            return;
                        }
                        
                        String ret_success = ret_params.get("success");
                        if ("ok".equals(ret_success)) {
                            MusicList curlist = curModifyList;
                            curlist.title = newtitle;
                            curlist.des = newdes;
                            
                            if (!TextUtils.isEmpty(listpictoken)) {
                                
                                // Keeps only the protocol and host of the old cover URL. If the
                                // old value does not parse, the host stays empty and the new cover
                                // starts with the separator.
                                String covervalue = curlist.cover;
                                String host = "";
                                try {
                                    URL tmpurl = new URL(covervalue);
                                    host = tmpurl.getProtocol() + "://" + tmpurl.getHost();
                                } catch (Exception e) {
                                }
                                String dirname = "music";
                                String thumbc = File.separator;
                                
                                String curtoken = listpictoken.replace("_", "/");
                                
                                String extstr = pictype;
                                
                                curlist.cover =
                                        host + thumbc + dirname + "/" + curtoken
                                                + "." + extstr;
                            }
                            MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_LIST,
                                    new MessageManager.Caller<IListObserver>() {
                                        @Override
                                        public void call() {
                                            ob.IListObserver_musiclistChange();
                                        }
                                    });
                            
                            // Observers are notified before the delegate, so a listener refreshing
                            // on the result sees the updated title and cover.
                            notifySuc();
                        } else {
                            notifyFail();
                        }
                        
                    }
                });
            }
        };
        
        KwThreadPool.runThread(KwThreadPool.JobType.IMMEDIATELY, createListRunner);
        
    }
    
    /**
     * Uploads one local file to the bucket under the given key. A blank key or a missing file ends
     * the modify at once through notifyFail, and the data request never runs.
     */
    public void asyncPutObj(String path, String sourceFile) {
        
        if (path.equals("")) {
            notifyFail();
            return;
        }
        
        File file = new File(sourceFile);
        if (!file.exists()) {
            notifyFail();
            return;
        }
        
        String objectKey = path;
        String filePath = sourceFile;
        
        PutObjectRequest put = new PutObjectRequest(Bucket, objectKey, filePath);
        // The progress callback is left empty, so no progress reaches the UI.
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
            }
        });
        
        App.getInstance().getOssClient().asyncPutObject(put,
                new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                    @Override
                    public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                        
                        // Continues to the data request only while an upload is pending. A
                        // completion that arrives in any other state starts no second request.
                        if (upstatus == UPFILE) {
                            modifyListFunc();
                            upstatus = UPDATA;
                        }
                    }
                    
                    @Override
                    public void onFailure(PutObjectRequest request, ClientException clientExcepion,
                            ServiceException serviceException) {
                        notifyFail();
                    }
                });
    }
    
    /**
     * Marks the modify as finished inside MessageManager.asyncRun and reports false. Both
     * reporters reset upstatus, which is what lets the next ModifyMusicList pass its busy check.
     */
    protected void notifyFail() {
        MessageManager.getInstance().asyncRun(new MessageManager.Runner() {
            
            @Override
            public void call() {
                upstatus = UPFINISH;
                if (modifydelegate != null) {
                    modifydelegate.onResult(false);
                }
            }
        });
    }
    
    /**
     * The success counterpart of notifyFail. It resets the state the same way and reports true to
     * the delegate, if there is one.
     */
    protected void notifySuc() {
        MessageManager.getInstance().asyncRun(new MessageManager.Runner() {
            
            @Override
            public void call() {
                upstatus = UPFINISH;
                if (modifydelegate != null) {
                    modifydelegate.onResult(true);
                }
                
            }
        });
    }
    
}
