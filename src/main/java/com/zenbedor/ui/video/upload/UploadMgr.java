/*
 * Uploads a local video and its thumbnail for the current user in a fixed sequence, tracked by the
 * single upstatus field of one shared instance. uploadAnim checks the user and busy state, then
 * uploadAnimComfirm asks the server for permission on a NET pool thread. On an ok reply,
 * uploadFile builds an object token and asyncPutObj stores the video under tmp/token. Its success
 * callback then stores the thumbnail under tmp/token_thumb, and that success triggers UploadData,
 * which posts the metadata. Every path ends in notifySuccess or notifyFail, which set UPFINISH and
 * report to the delegate.
 */
package com.zenbedor.ui.video.upload;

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
import com.zenbedor.base.http.HttpResult;
import com.zenbedor.base.http.HttpSession;
import com.zenbedor.base.log.UrlManagerUtils;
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

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

//命名规则为 日期+时间+随机数+用户id+格式+大小
public class UploadMgr {
    /**
     * Upload states; the numbers do not follow call order, since a run goes from UPINIT or
     * UPFINISH to UPCOMFIRM, UPFILE, UPTHUMB, UPDATA and back to UPFINISH.
     */
    public static final int UPINIT = 0;
    public static final int UPFILE = 1;
    public static final int UPTHUMB = 2;
    public static final int UPDATA = 3;
    public static final int UPFINISH = 4;
    public static final int UPCOMFIRM = 5;
    private static UploadMgr g_instance;
    UploadMgr(){}
    /**
     * Lazily creates one shared instance; all upload state lives on it, so at most one upload is
     * in progress at a time.
     */
    public static UploadMgr getInstance(){
        if(g_instance==null)
            g_instance = new UploadMgr();
        return g_instance;
    }

    /**
     * The OSS client is taken from the App when the instance is built; every put targets bucket.
     */
    private OSS oss = App.getInstance().getOssClient();
    private String bucket = Bucket;
    public static final String Bucket = "example-upload-bucket";
    AnimInfo animInfo;
    /**
     * Drives both the callback chain in asyncPutObj and the progress mapping; it is read and
     * written from network callbacks and MessageManager runners.
     */
    private int upstatus = UPINIT;
    private UploadDelegate delegate;
    private int uid;

    /**
     * Both keys are built from the same token, so the thumbnail key is always the video key plus
     * _thumb.
     */
    public  String getpathfromtoken(String token){
        return "tmp/"+token;
    }
    public String getthumbfromtoken(String token){
        return "tmp/"+token+"_thumb";
    }

    public void uploadAnim(AnimInfo item, UploadDelegate delegate){
        if(ModMgr.getUserMgr().isforbiduser()){
            BaseToast.show(R.string.forbidtip);
            return;
        }
        // Only an idle (UPINIT) or ended (UPFINISH) manager accepts a new upload; notifySuccess
        // and notifyFail both set UPFINISH, so a failed run does not block the next one.
        if(upstatus != UPINIT && upstatus != UPFINISH){
            BaseToast.show("正在上传文件,请稍后再试");
            return;
        }
        this.delegate = delegate;
        // Reset so progress from a previous upload does not hold back the first reports of this
        // one.
        lastpercent = 0;
        uid = ModMgr.getUserMgr().getUserID();
        if(this.delegate != null) {
            this.delegate.onUploadStart();
        }
        // Files from these two sources are tagged flv when ScanMgr detects that container, so the
        // format in the token and the metadata matches the file.
        if(("微博".equals(item.source)||"b站".equals(item.source)) && ScanMgr.getInstance().isFlvVideo(item.filepath)){
            item.format = "flv";
        }
        animInfo = item;
        // Status is set before the confirm request goes out, so a second uploadAnim call during
        // the request is refused.
        upstatus = UPCOMFIRM;
        uploadAnimComfirm();
    }


    private void uploadFile(AnimInfo item ){
        KwDate d = new KwDate();
        int num = new Random().nextInt(1000000);
        // Date, hour times minute mod 100, the random number, user id, format and size are joined
        // as strings; for example 14:30 gives 14*30%100 = 20.
        item.osstoken = d.today()+"_"+d.getCurHour()*d.getCurMinute()%100+"_"+
                        num+ModMgr.getUserMgr().getUserID()+
                item.format+item.size;

        upstatus = UPFILE;
        asyncPutObj(getpathfromtoken(item.osstoken),item.filepath);

    }
    int lastpercent = 0;
    private void uploadAnimComfirm() {
        final int userid = ModMgr.getUserMgr().getUserID();
        // The vip flag is 1 only when vipStatus() returns 1, otherwise 0.
        final int vippara = (ModMgr.getUserMgr().vipStatus()==1)?1:0;
        MessageManager.Runner test = new MessageManager.Runner() {
            @Override
            public void call() {
                String url = "http://upload.example/app/uploaddata.php?act=uploadanimcomfirm&userid="+userid+"&vip="+vippara+
                        UrlManagerUtils.getUrlSuffix();
                // Blocking GET on the NET pool thread; the reply is handled in a runner passed to
                // MessageManager.syncRun.
                final String ret = HttpSession.getString(url);
                MessageManager.getInstance().syncRun(new MessageManager.Runner() {
                    @Override
                    public void call() {
                        // An empty reply, one that does not parse to a map, or one without success
                        // fails; only success equal to ok, ignoring case, starts the file put, and
                        // any other value shows msg if present and fails.
                        if(TextUtils.isEmpty(ret)){
                            notifyFail();
                            return;
                        }else{
                            Map<String,String>map = JsonUtils.jsonToMap(ret);
                            if(map != null){
                                String success = map.get("success");
                                if(success != null){
                                    if(success.toLowerCase().equals("ok")){
                                        uploadFile(animInfo);
                                    }else{
                                        String msg = map.get("msg");
                                        if(!TextUtils.isEmpty(msg)){
                                            BaseToast.show(msg);
                                        }
                                        notifyFail();
                                    }
                                    return;
                                }
                            }
                            notifyFail();
                        }
                    }
                });
            }
        };

        KwThreadPool.runThread(KwThreadPool.JobType.NET, test);
    }

    private void UploadData() {
        MessageManager.Runner test = new MessageManager.Runner() {
            @Override
            public void call() {
                // Thumbnail size comes from the decoded bitmap; if it cannot be decoded, thumbx
                // and thumby are sent as 0.
                Bitmap b = ImageManager.getBitmap(animInfo.thumbpath, false);
                int x = 0,y = 0;
                if(b!=null){
                    x = b.getWidth();
                    y = b.getHeight();
                }
                String url = "http://upload.example/app/uploaddata.php?act=uploadanim&"+ UrlManagerUtils.getUrlSuffix();
                HttpSession session = new HttpSession();
                session.setUseEncrypt(false);
                HashMap<String,String>data = new HashMap<>();
                data.put("des",animInfo.des);
                data.put("tag",animInfo.tag);
                data.put("uid",""+uid);
                data.put("token", animInfo.osstoken);
                data.put("source",animInfo.source);
                data.put("filesize",""+animInfo.size);
                data.put("thumbx",""+x);
                data.put("thumby",""+y);
                data.put("type",animInfo.format);
                data.put("dur",""+animInfo.dur);
                // The thumbnail type defaults to jpg when thumbpath has no extension.
                String thumbext = KwFileUtils.getFileExtension(animInfo.thumbpath);
                if(TextUtils.isEmpty(thumbext)){
                    thumbext = "jpg";
                }
                data.put("thumbtype",thumbext);
                final HttpResult ret = session.post(url,data);
                MessageManager.getInstance().syncRun(new MessageManager.Runner() {
                    @Override
                    public void call() {
                        ret.dataToString();
                        // Success needs both an ok HTTP result and a body of exactly success.
                        if (ret.isOk()&&"success".equals(ret.dataToString())) {
                            notifySuccess();
                        } else {
                            notifyFail();
                        }
                    }
                });
            }
        };
        KwThreadPool.runThread(KwThreadPool.JobType.NET, test);
    }



    /**
     * Puts one local file under objectKey and, in the completion callback, moves to the next step
     * according to upstatus; a missing local file ends the upload as failed.
     */
    public void asyncPutObj(String objectKey, String filePath) {
        if(objectKey.equals("")){
            Log.w("AsyncPutImage","ObjectNull");
            return;
        }
        if(!new File(filePath).exists()){
            Log.w("AsyncPutImage","FileNotExist");
            Log.w("LocalFile",filePath);
            notifyFail();
            return;
        }
        PutObjectRequest put = new PutObjectRequest(bucket, objectKey,filePath);

        // 设置上传过程回调
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                // d is the percent of this one file; the video maps to 0-80 and the thumbnail to
                // 80-100, so half the video gives 50*0.8 = 40 and half the thumbnail gives
                // 50*0.2+80 = 90.
                int d = (int)(currentSize*100/totalSize);
                if(delegate != null){
                    int outper= 0;
                    if(upstatus ==UPFILE){
                        outper = (int) (d*0.8);
                    }else if(upstatus==UPTHUMB){
                        outper = (int) (d*0.2)+80;
                    }
                    // Only rises of more than 5 points are posted: from 0, an outper of 5 is
                    // dropped and 6 is posted; the runner reads lastpercent when it runs, not when
                    // posted.
                    if(outper-lastpercent >5){
                        lastpercent = outper;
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
                Log.d("ETag", result.getETag());
                Log.d("RequestId", result.getRequestId());
                // Video done means put the thumbnail under the same token; thumbnail done means
                // post the metadata.
                if(upstatus == UPFILE ){
                    asyncPutObj(getthumbfromtoken(animInfo.osstoken),animInfo.thumbpath);
                    upstatus = UPTHUMB;
                }else if(upstatus == UPTHUMB){
                    upstatus = UPDATA;
                    UploadData();
                }
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                // Any client or service error ends the whole upload as failed.
                notifyFail();
            }
        });
    }

    /**
     * Status and delegate are updated in a posted runner, so upstatus keeps its current value
     * until that runner runs.
     */
    protected void notifySuccess(){
        MessageManager.getInstance().asyncRun(new MessageManager.Runner() {
            @Override
            public void call() {
                upstatus = UPFINISH;
                if(delegate != null){
                    delegate.onUploadFinish(true);
                }
            }
        });
    }

    protected void notifyFail(){
        MessageManager.getInstance().asyncRun(new MessageManager.Runner() {
            @Override
            public void call() {
                upstatus = UPFINISH;
                if(delegate != null){
                    delegate.onUploadFinish(false);
                }
            }
        });
    }
}
