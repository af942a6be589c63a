/*
 * Uploads an emoji item in two phases: each picture is put, one after another, into an OSS bucket
 * under a generated key, and then the item's fields and picture tokens are posted to an HTTP
 * endpoint. One shared instance holds the state of the current upload, so only one upload runs at
 * a time, and upstatus moves from UPINIT or UPFINISH to UPFILE, then UPDATA, then back to
 * UPFINISH. Control passes from uploadEmo to uploadFile, then through uploadFileFunc and
 * asyncPutObj, whose success callback starts the next picture or UploadData. Start, progress and
 * the final result go to the UploadDelegate, the last two posted through MessageManager.
 */
package com.zenbedor.ui.emo;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.zenbedor.base.bean.EmoItem;
import com.zenbedor.base.http.HttpResult;
import com.zenbedor.base.http.HttpSession;
import com.zenbedor.base.log.UrlManagerUtils;
import com.zenbedor.base.uilib.BaseToast;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class UploadEmoMgr {
    /**
     * Created lazily on the first getInstance call and then shared, so every caller sees the same
     * upload state.
     */
    private static UploadEmoMgr g_instance = null;
    /**
     * Upload phases kept in upstatus; uploadEmo accepts a new upload only in UPINIT or UPFINISH.
     */
    public static final int UPINIT = 0;
    public static final int UPFILE = 1;
    public static final int UPDATA = 3;
    public static final int UPFINISH = 4;
    private int upstatus = UPINIT;
    private UploadDelegate delegate;
    /**
     * Index into emoItem.arrPics of the picture currently being put; -1 until the first put
     * starts.
     */
    private int curDownIndex = -1;
    private int uid;
    /**
     * Last progress value sent to the delegate, used to skip small progress steps.
     */
    int lastpercent = 0;
    public static final String Bucket = "csootuploadpic";
    private String bucket = Bucket;
    EmoItem emoItem;
    private OSS oss;

    public static UploadEmoMgr getInstance() {
        if (g_instance == null) {
            g_instance = new UploadEmoMgr();
        }
        return g_instance;
    }

    /**
     * Reuses the OSS client held by App for every put this manager makes.
     */
    UploadEmoMgr() {
        oss = App.getInstance().getOssClient();
    }

    /**
     * Object key in the bucket for a picture token; onSuccess rebuilds it to match a finished put
     * to the current picture.
     */
    public String getpathfromtoken(String token) {
        return "tmp/emo/" + token;
    }

    /**
     * Forbidden users get a toast and nothing starts; otherwise the per-upload state is reset
     * before the first picture is put.
     */
    public void uploadEmo(EmoItem item, UploadDelegate delegate) {
        if (ModMgr.getUserMgr().isforbiduser()) {
            BaseToast.show(R.string.forbidtip);
            return;
        }
        // A status of UPFILE or UPDATA means an upload is in flight, so the new one is refused
        // instead of overwriting shared state.
        if (upstatus != UPINIT && upstatus != UPFINISH) {
            BaseToast.show("正在上传文件,请稍后再试");
            return;
        }
        this.delegate = delegate;
        lastpercent = 0;
        // The user id is captured now and sent later by UploadData.
        uid = ModMgr.getUserMgr().getUserID();
        if (this.delegate != null)
            this.delegate.onUploadStart();
        emoItem = item;
        curDownIndex = -1;
        uploadFile(item);
    }

    // 上传文件
    private void uploadFile(EmoItem item) {
        // Builds one shared token prefix from the date text (dashes turned into underscores), "_",
        // hour times minute mod 100, the second and a random number below 1000000, and gives each
        // picture that prefix plus its 1-based index. These parts are joined without separators.
        upstatus = UPFILE;
        StringBuilder sb = new StringBuilder();
        KwDate curData = new KwDate();
        String curDate = curData.toDateString().replace("-", "_");
        sb.append(curDate);
        sb.append("_");
        // For example, 13:45 gives 13 * 45 = 585, and 585 % 100 = 85.
        int hour = curData.getCurHour() * curData.getCurMinute() % 100;
        int sec = curData.getCurSecond();
        sb.append(hour);
        sb.append(sec);
        sb.append(new Random().nextInt(1000000));
        int idx = 1;
        // List order sets both the token suffix and the order in which pictures are uploaded.
        for (EmoItem.FileItem pic : item.arrPics) {
            pic.token = sb.toString() + idx;
            pic.ext = KwFileUtils.getFileExtension(pic.path);
            idx++;
        }
        // The first picture becomes the thumbnail; an empty arrPics makes get(0) throw here,
        // before any put starts.
        emoItem.thumb = item.arrPics.get(0).token;
        emoItem.thumbtype = getRightPicType(item.arrPics.get(0).ext);
        uploadFileFunc(0);
    }

    /**
     * An index past the end reports failure; otherwise the index is recorded before the put,
     * because the callbacks read curDownIndex.
     */
    private void uploadFileFunc(int index) {
        if (index >= emoItem.arrPics.size()) {
            this.notifyFail();
            return;
        }
        curDownIndex = index;
        EmoItem.FileItem picItem = emoItem.arrPics.get(index);
        asyncPutObj(getpathfromtoken(picItem.token), picItem.path);
    }

    /**
     * Runs the value through KwFileUtils.getFileExtension again and falls back to "jpg" when the
     * result is empty.
     */
    String getRightPicType(String type) {
        String ext = KwFileUtils.getFileExtension(type);
        if (TextUtils.isEmpty(ext)) {
            ext = "jpg";
        }
        return ext;
    }

    /**
     * Posts the item's metadata on a NET pool thread once all pictures are stored, then handles
     * the reply through MessageManager.syncRun.
     */
    private void UploadData() {

        upstatus = UPDATA;
        MessageManager.Runner r = new MessageManager.Runner() {

            @Override
            public void call() {
                String api_url = "http://api.example/apiphp/"
                        + "uploaddata.php?act=uploademo&"
                        + UrlManagerUtils.getUrlSuffix();
                HttpSession session = new HttpSession();
                session.setUseEncrypt(false);
                Map<String, String> reqParams = new HashMap<String, String>();
                reqParams.put("uid", "" + uid);
                reqParams.put("des", emoItem.des);
                reqParams.put("title", emoItem.title);
                // emoItem.musicItem must be set, because its id is read here on the worker thread.
                reqParams.put("mid", "" + emoItem.musicItem.id);
                reqParams.put("thumb", emoItem.thumb);
                reqParams.put("thumbtype", emoItem.thumbtype);
                // Each picture becomes a JSON object {"t": token, "f": extension}, and the list is
                // sent as one JSON string in the "picarr" field.
                List<Object> picarr = new ArrayList<Object>();
                for (EmoItem.FileItem item : emoItem.arrPics) {
                    Map<String, String> picobj = new HashMap<String, String>();
                    picobj.put("t", item.token);
                    picobj.put("f", item.ext);
                    picarr.add(JsonUtils.mapToJsonObj(picobj));
                }
                reqParams.put("picarr", JsonUtils.listobjToJsonObj(picarr).toString());
                // The post blocks the pool thread until the server answers.
                final HttpResult rt = session.post(api_url, reqParams);

                MessageManager.getInstance().syncRun(new MessageManager.Runner() {
                    @Override
                    public void call() {
                        String data = rt.dataToString();
                        // Success needs a non-empty JSON reply whose "success" value is exactly
                        // "ok"; an empty, unparsable or different reply falls through to
                        // notifyFail.
                        if (!TextUtils.isEmpty(data)) {
                            Map<String, String> retMap = JsonUtils.jsonToMap(data);
                            if (retMap != null && "ok".equals(retMap.get("success"))) {
                                notifySuccess();
                                return;
                            }
                        }
                        notifyFail();

                    }
                });
            }
        };
        KwThreadPool.runThread(KwThreadPool.JobType.NET, r);
    }

    /**
     * Starts one asynchronous put of localFile under objectKey and attaches a progress callback
     * and a completion callback. The completion callback drives the picture-by-picture chain.
     */
    public void asyncPutObj(final String objectKey, String localFile) {
        if (objectKey.equals("")) {
            Log.w("AsyncPutImage", "ObjectNull");
            return;
        }

        // An empty key only logs and returns; a missing local file also reports the upload as
        // failed.
        File file = new File(localFile);
        if (!file.exists()) {
            Log.w("AsyncPutImage", "FileNotExist");
            Log.w("LocalFile", localFile);
            notifyFail();
            return;
        }

        // The bucket field starts out as the Bucket constant.
        PutObjectRequest put = new PutObjectRequest(bucket, objectKey, localFile);

        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                // Progress that arrives with no item or no pictures is ignored, which also keeps
                // picCount from being zero below.
                if (emoItem == null || emoItem.arrPics.isEmpty()) {
                    return;
                }
                int picCount = emoItem.arrPics.size();
                // 表情包以百分之八十进度上传至图片
                int percent = (int) ((double) currentSize * 80 * (curDownIndex + 1) / totalSize / picCount);
                if (delegate != null) {
                    int currentProgress = 0;
                    // Progress counts only during UPFILE; in any other state it stays 0, which
                    // never passes the threshold below.
                    if (upstatus == UPFILE) {
                        // This scales the value again, so the 40 above becomes 32 and the 20
                        // becomes 16.
                        currentProgress = (int) (percent * 0.8);
                    }
                    // Reports only jumps of more than 5. With lastpercent at 16, a value of 20 is
                    // dropped and 22 is sent. Lower values, such as the restart at the next
                    // picture, are never reported.
                    if (currentProgress - lastpercent > 5) {
                        lastpercent = currentProgress;
                        MessageManager.getInstance().asyncRun(new MessageManager.Runner() {
                            @Override
                            public void call() {
                                // Reads lastpercent when the runner executes, so it may send a
                                // newer value than the one that triggered it.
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
                // A callback with no current item is dropped.
                if (emoItem == null) {
                    return;
                }
                Log.d("PutObject", "UploadSuccess");
                // Only a finished put during UPFILE advances the chain.
                if (upstatus == UPFILE) {
                    String key = request.getObjectKey();
                    if (curDownIndex >= emoItem.arrPics.size()) {
                        return;
                    }
                    EmoItem.FileItem item = emoItem.arrPics.get(curDownIndex);
                    // The finished key must match the current picture's key, so a callback for any
                    // other picture does not advance the chain.
                    if (!getpathfromtoken(item.token).equals(key)) {
                        return;
                    }
                    // Puts the next picture, or after the last one moves on to posting the
                    // metadata.
                    if (curDownIndex < emoItem.arrPics.size() - 1) {
                        uploadFileFunc(curDownIndex + 1);
                    } else {
                        UploadData();
                    }
                }
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion,
                    ServiceException serviceException) {
                // Any client or service error ends the whole upload as failed, whatever the
                // current state.
                notifyFail();
            }
        });
    }

    /**
     * upstatus becomes UPFINISH only when the posted runner executes, so uploadEmo keeps refusing
     * new uploads until then.
     */
    protected void notifySuccess() {
        MessageManager.getInstance().asyncRun(new MessageManager.Runner() {
            @Override
            public void call() {
                upstatus = UPFINISH;
                if (delegate != null) {
                    delegate.onUploadFinish(true);
                }
            }
        });
    }

    /**
     * Reached from several paths (index past end, missing file, put failure, bad reply); each call
     * posts its own runner and its own onUploadFinish(false).
     */
    protected void notifyFail() {
        MessageManager.getInstance().asyncRun(new MessageManager.Runner() {
            @Override
            public void call() {
                upstatus = UPFINISH;
                if (delegate != null) {
                    delegate.onUploadFinish(false);
                }
            }
        });
    }

}
