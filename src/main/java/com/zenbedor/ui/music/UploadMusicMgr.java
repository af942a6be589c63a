/*
 * Publishes one music item at a time in three steps: it puts the audio file to OSS under a
 * token-derived key, puts the cover under the same key with a _thumb suffix, then posts the
 * metadata to the server. upstatus moves from UPINIT or UPFINISH through UPFILE, UPTHUMB and
 * UPDATA, and the OSS completion callback advances each step. A failure at any step goes straight
 * to UPFINISH. The shared instance holds the current delegate, item and user id, so a new
 * uploadMusic call is refused while one is in progress.
 */
package com.zenbedor.ui.music;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.zenbedor.base.bean.MusicItem;
import com.zenbedor.base.http.HttpResult;
import com.zenbedor.base.http.HttpSession;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.ImageManager;
import com.zenbedor.base.utils.JsonUtils;
import com.zenbedor.base.utils.KwDate;
import com.zenbedor.base.utils.KwFileUtils;
import com.zenbedor.base.utils.KwThreadPool;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.konking.App;
import com.zenbedor.konking.R;
import com.zenbedor.ui.video.upload.UploadDelegate;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class UploadMusicMgr {
    /**
     * Created lazily by getInstance with no locking.
     */
    private static UploadMusicMgr g_instance = null;
    private  OSS oss;
    private UploadDelegate delegate;
    private String bucket = Bucket;
    private int uid;
    /**
     * Current step; a new upload may start only from UPINIT or UPFINISH.
     */
    private int upstatus = UPINIT;
    /**
     * Last percent forwarded to the delegate, reset at the start of each upload.
     */
    int lastpercent = 0;

    final static public int UPINIT = 0;
    final static public int UPFILE = 1;
    final static public int UPTHUMB = 2;
    final static public int UPDATA = 3;
    final static public int UPFINISH = 4;


    final static public String Bucket = "csootuploadpic";
    MusicItem musicItem;

    public static UploadMusicMgr getInstance() {
        if (g_instance == null)
            g_instance = new UploadMusicMgr();
        return g_instance;
    }

    UploadMusicMgr() {
        oss = App.getInstance().getOssClient();
    }

    /**
     * For token abc the audio key is tmp/music/abc.
     */
    public String getpathfromtoken(String token) {
        return "tmp/music/"+token;
    }

    /**
     * For token abc the cover key is tmp/music/abc_thumb.
     */
    public String getthumbfromtoken(String token) {
        return "tmp/music/"+token+"_thumb";
    }

    public void uploadMusic(MusicItem item, UploadDelegate dlg) {
        // A banned user gets a toast before any state changes or delegate callbacks.
        if (ModMgr.getUserMgr().isforbiduser()) {
            BaseToast.show(R.string.forbidtip);
            return;
        }

        if (upstatus != UPINIT && upstatus != UPFINISH) {
            BaseToast.show("正在上传文件,请稍后再试");
            return;
        }
        // The delegate and uid are captured per upload, and every later callback of this upload
        // uses them.
        delegate = dlg;
        lastpercent = 0;
        uid = ModMgr.getUserMgr().getUserID();
        if (delegate != null) {
            delegate.onUploadStart();
        }
        KwDate date = new KwDate();
        // The token joins today's date text, (hour*minute)%100, a random number below 1,000,000,
        // the user id and the item's file size. For example, at 13:07 the middle part is 91 % 100
        // = 91, and at 20:30 it is 600 % 100 = 0.
        String token = date.today() + "_" + (date.getCurHour() * date.getCurMinute())%100 + "_"
                + (new Random().nextInt(1000000)) + ModMgr.getUserMgr().getUserID() + item.filesize;
        item.osstoken = token;
        musicItem = item;
        // The status is set before the put so that progress for the audio file is scaled into the
        // 0-80 range.
        upstatus = UPFILE;
        asyncPutObj(getpathfromtoken(token), item.filepath);
    }

    /**
     * Posts the metadata on a network pool thread, including the cover's pixel size, which is 0 by
     * 0 when the cover can't be decoded. It then reads the reply through the message manager. Only
     * a JSON object whose success entry equals ok counts as success; an empty reply, unparseable
     * JSON or any other value reports failure.
     */
    private void UploadData() {
        MessageManager.Runner r = new MessageManager.Runner() {
            @Override
            public void call() {
                Bitmap thumb = ImageManager.getBitmap(musicItem.thumbpath, false);
                int tx=0,ty=0;
                if (thumb != null) {
                    tx = thumb.getWidth();
                    ty = thumb.getHeight();
                }
                HttpSession s = new HttpSession();
                s.setUseEncrypt(false);
                Map<String,String> param = new HashMap<>();

                param.put("des",musicItem.description);
                param.put("uid","" + uid);
                param.put("token",musicItem.osstoken);
                param.put("filesize",""+musicItem.filesize);

                param.put("thumbx",""+tx);
                param.put("thumby",""+ty);
                // Prefixing with an empty string turns null fields into the text null.
                param.put("format",""+musicItem.format);
                param.put("bitrate",""+musicItem.bitrate);
                //title, artist
                param.put("artist",""+musicItem.artist);
                param.put("title",""+musicItem.name);
                param.put("dur",""+musicItem.duration);
                param.put("tag",musicItem.tag);

                String tfile = KwFileUtils.getFileExtension(musicItem.thumbpath);
                // Falls back to jpg when the cover path has no extension.
                if (TextUtils.isEmpty(tfile)) tfile = "jpg";
                param.put("thumbtype",tfile);


                HttpResult rt = s.post("http://api.example/apiphp/uploaddata.php?act=uploadmusic&app=FuCiYuan",param);
                MessageManager.getInstance().syncRun(new MessageManager.Runner() {
                    @Override
                    public void call() {
                        String retstr = rt.dataToString();
                        if(!TextUtils.isEmpty(retstr)) {

                            Map<String, String> retmap = JsonUtils.jsonToMap(retstr);
                            if(retmap != null) {
                                String statusStr = retmap.get("success");
                                if("ok".equals(statusStr)) {
                                    notifySuccess();
                                    return;
                                }
                            }
                        }
                        notifyFail();
                    }
                });
            }
        };
        KwThreadPool.runThread(KwThreadPool.JobType.NET, r);
    }

    //oss
    public void asyncPutObj(final String path,final  String filename) {
        // An empty key only logs and returns without calling the delegate, while a missing local
        // file reports failure.
        if (path.equals("")) {
            Log.w("AsyncPutImage", "ObjectNull");
            return;
        }
        File f = new File(filename);
        if (!f.exists()) {
            Log.w("AsyncPutImage", "FileNotExist");
            Log.w("LocalFile", filename);
            notifyFail();
            return;
        }

        PutObjectRequest put = new PutObjectRequest(bucket, path, filename);

        // 设置上传过程回调
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                // Example: with 3 of 4 MB sent the raw value is 75. It is shown as 60 during
                // UPFILE and as 95 (75*0.2+80) during UPTHUMB, and any other status reports 0.
                int ipercent = (int)(currentSize*100/totalSize);
                if (delegate != null) {
                    if (upstatus == UPFILE)
                        ipercent = (int) (ipercent * 0.8);
                    else if (upstatus == UPTHUMB) {
                        ipercent = (int) (ipercent*0.2 + 80);
                    } else {
                        ipercent = 0;
                    }
                    // Only rises of more than 5 points are forwarded; the posted runner reads
                    // lastpercent when it runs, not the value at posting time.
                    if (ipercent - lastpercent > 5) {
                        lastpercent = ipercent;
                        MessageManager.getInstance().asyncRun(new MessageManager.Runner() {
                            @Override
                            public void call() {
                                delegate.onUploadProgress(lastpercent);
                            }
                        });
                    }
                }
            }
        });

        oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                Log.d("PutObject", "UploadSuccess");
                // Completion chains the steps: a finished audio put starts the cover put, and a
                // finished cover put starts the metadata post. A completion in any other status
                // does nothing.
                if (upstatus == UPFILE) {
                    asyncPutObj(getthumbfromtoken(musicItem.osstoken), musicItem.thumbpath);
                    upstatus = UPTHUMB;
                } else if (upstatus == UPTHUMB) {
                    upstatus = UPDATA;
                    UploadData();
                }
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                // Client and service errors are treated alike and end the upload.
                notifyFail();
            }
        });

    }

    /**
     * The status is reset on the message thread, so uploadMusic keeps refusing until this runner
     * has executed.
     */
    protected void notifySuccess() {
        MessageManager.getInstance().asyncRun(new MessageManager.Runner() {
            @Override
            public void call() {
                upstatus = UPFINISH;
                if (delegate!=null)
                    delegate.onUploadFinish(true);
            }
        });
    }

    protected void notifyFail() {
        MessageManager.getInstance().asyncRun(new MessageManager.Runner() {
            @Override
            public void call() {
                upstatus = UPFINISH;
                if (delegate!=null)
                    delegate.onUploadFinish(false);
            }
        });
    }
}
