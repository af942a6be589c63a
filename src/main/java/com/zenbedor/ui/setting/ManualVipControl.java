/*
 * Uploads a user-chosen payment screenshot to an OSS bucket, has a vision chat-completions service
 * read it, and passes the model's answer to the app server, which grants membership or coins.
 * sendPicCase builds a date-based token and starts asyncPutObj. When the upload succeeds, the
 * callback runs sendAICheck on a pool thread, and that chain ends in notifySuccess or notifyFail
 * on the MessageManager thread. The singleton's fields (upstatus, filetoken, mtype, uid, delegate)
 * carry one upload's state across these steps, so only one upload runs at a time. urlpre must be
 * set before an upload completes, because it begins the image URL sent to the model.
 */
package com.zenbedor.ui.setting;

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
import com.zenbedor.base.utils.JsonUtils;
import com.zenbedor.base.utils.KwDate;
import com.zenbedor.base.utils.KwFileUtils;
import com.zenbedor.base.utils.KwThreadPool;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.konking.App;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

public class ManualVipControl {

    /**
     * Default bucket name, copied into the bucket field that every put request uses.
     */
    public static final String Bucket = "csootuploadpic";
    /**
     * Created on the first getInstance call and reused afterwards, so all upload state below is
     * shared by every caller.
     */
    private static ManualVipControl g_instance;
    /**
     * Receives the results of the current upload. Each accepted sendPicCase call replaces it, so
     * an earlier caller stops getting callbacks.
     */
    private sendDelegate delegate;
    /**
     * Upload states. UPINIT and UPFINISH both count as idle, and no state uses the value 2.
     */
    public static final int UPINIT = 0;

    public static final int UPFILE = 1;
    public static final int UPDATA = 3;
    public static final int UPFINISH = 4;
    /**
     * Set to UPFILE when the put starts and to UPDATA once the upload succeeds. Both notify
     * methods set it to UPFINISH on the message thread. sendPicCase accepts new work only in
     * UPINIT or UPFINISH.
     */
    private int upstatus = UPINIT;


    /**
     * Holds a date path, an underscore, a digit suffix, a dot and the file extension. It is both
     * the tail of the object key and the token sent to the server check.
     */
    String filetoken;
    /**
     * Joined with "/" and the object key to form the public image URL that the model request
     * carries.
     */
    public String urlpre;


    /**
     * Sent as the bearer credential in the Authorization header of the model request.
     */
    public String aiAppKey ="YOUR_ARK_API_KEY";

    /**
     * Prompt text sent alongside the image. The model's free-text reply to it is forwarded,
     * URL-encoded, to the server.
     */
    public String aiMsg = "图片是否是微信支付账单，如果不是，回答不是账单。如果是，回答付款给，交易金额，支付时间，交易单号";

    /**
     * onSendStart is called synchronously from sendPicCase, and onSendFinish is called from the
     * MessageManager thread. The shown code never calls onSendProgress.
     */
    public interface sendDelegate {
        void onSendStart();

        void onSendProgress(int p);

        void onSendFinish(boolean result, String msg);
    }

    /**
     * Captured at the start of each upload and sent as the uid form field with the server check.
     */
    int uid;
    /**
     * 1 means membership and 2 means coins. Any other value still uses the coin check URL, but
     * nothing is refreshed on success.
     */
    int mtype = 1;

    private String bucket = Bucket;
    private OSS oss;

    public static ManualVipControl getInstance() {
        if (g_instance == null) {
            g_instance = new ManualVipControl();
        }
        return g_instance;
    }

    /**
     * Reads the OSS client from the App singleton once, so every upload goes through that client.
     */
    ManualVipControl() {

        oss = App.getInstance().getOssClient();

    }

    //1 会员 2 魔币
    public void sendPicCase(String picpath,int mtype,sendDelegate delegate1) {

        // A user id of 0 or less is treated as not logged in and ends before any state changes.
        uid = ModMgr.getUserMgr().getUserID();
        if(uid<=0) {
            notifyFail("请先登录");
            return;
        }

        // Refuses a second upload while one is in UPFILE or UPDATA.
        if(!(this.upstatus == UPINIT || this.upstatus == UPFINISH)) {
            BaseToast.show("正在上传文件,请稍后再试");
            return;
        }
        // The delegate is stored only after both checks pass, then told the upload has started.
        this.delegate = delegate1;
        if (this.delegate != null) {
            this.delegate.onSendStart();
        }

        KwDate kd = new KwDate();
        // Turning the date string's dashes into slashes gives a folder per date inside vipcase/.
        String nfix = kd.toDateString().replace("-", "/");

        int randmin = kd.getCurHour() * kd.getCurMinute();
        int randsec = kd.getCurSecond();
        int randnum = (new Random()).nextInt(1000);
        // The left operand is a String, so the numbers are concatenated, not added. At 13:45:07
        // with random 123: randmin = 13*45 = 585, and 585 % 100 = 85, so texp is "_857123".
        String texp = "_" + randmin % 100 + randsec + randnum;


        filetoken = nfix + texp + "." + KwFileUtils.getFileExtension(picpath);

        // UPFILE is set before the put so that only this upload's success callback moves the state
        // on.
        upstatus = UPFILE;
        this.mtype = mtype;
        String remoteFile = getpathfromtoken(filetoken);
        asyncPutObj(remoteFile, picpath);

    }


    /**
     * Gives the object key, for example "vipcase/" + filetoken. The same path is appended to
     * urlpre for the model's image URL.
     */
    public String getpathfromtoken(String token) {
        String ret = "vipcase/" + token;
        return ret;
    }


    public void asyncPutObj(String remoteFile, String localFile) {
        if (remoteFile.equals("")) {
            Log.w("AsyncPutImage", "ObjectNull");
            return;
        }

        File file = new File(localFile);
        // A missing local file is reported through notifyFail, which also returns the state to
        // UPFINISH.
        if (!file.exists()) {
            Log.w("AsyncPutImage", "FileNotExist");
            Log.w("LocalFile", localFile);
            notifyFail("上传图片失败，请稍后再试");
            return;
        }

        // 构造上传请求
        PutObjectRequest put = new PutObjectRequest(bucket, remoteFile, localFile);

        // 异步上传时可以设置进度回调
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            // The progress callback is empty, so upload progress never reaches the delegate.
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {

            }
        });

        oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            // Runs on an OSS SDK callback thread. The status check means a success that arrives
            // after the state has left UPFILE does nothing.
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                if (upstatus == UPFILE) {

                    upstatus = UPDATA;
                    // Example URL: urlpre + "/vipcase/" + date path + suffix + extension.
                    sendAICheck(urlpre+ "/" + getpathfromtoken(filetoken));
                }

            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                // 请求异常
                notifyFail("上传图片失败，请稍后再试");
            }
        });

    }

    /**
     * Runs both blocking HTTP calls off the caller's thread. It POSTs a chat request containing
     * the prompt and image URL, reads choices[0].message.content from the reply, then posts that
     * text with uid and token to the server check.
     */
    void sendAICheck(final String imgurl) {
        Runnable run = new Runnable() {
            @Override
            public void run() {
                // Builds
                // {"messages":[{"role":"user","content":[{"type":"text","text":prompt},{"type":"image_url","image_url":{"url":imgurl}}]}],"model":...}.
                List<Map<String, Object>> msgl = new ArrayList<>();

                Map<String, Object> an1 = new HashMap<>();
                an1.put("role", "user");

                //content
                List<Map<String, Object>> contentl = new ArrayList<>();
                Map<String, Object> text1 = new HashMap<>();
                text1.put("text", aiMsg);
                text1.put("type", "text");
                contentl.add(text1);


                Map<String, Object> img1 = new HashMap<>();
                img1.put("type", "image_url");

                Map<String, Object> urlmap = new HashMap<>();
                urlmap.put("url", imgurl);

                img1.put("image_url", urlmap);

                contentl.add(img1);
                an1.put("content", contentl);

                msgl.add(an1);
                Map<String, Object> parammap = new HashMap<>();
                parammap.put("messages", msgl);
                parammap.put("model", "doubao-1-5-vision-pro-32k-250115");
                String param = null;


                try {
                    JSONObject jsonListSeg = new JSONObject(parammap);

                    param = jsonListSeg.toString();
                } catch (Exception e) {
                    return;
                }

                HttpSession session = new HttpSession();
                session.setRequestHeader("Authorization", "Bearer " + aiAppKey);
                session.setRequestHeader("Content-Type", "application/json");

                HttpResult result1 = session.post("https://ark.cn-beijing.volces.com/api/v3/chat/completions", param.getBytes());

                // A non-OK model response skips straight to the generic recognition failure at the
                // end.
                if (result1.isOk()) {
                    String repstr = result1.dataToString();

                    Map<String, String> repmap = JsonUtils.jsonToMap(repstr);

                    // Each break in this do/while(false) falls through to the shared failure
                    // below. Only the inner return avoids it.
                    do {
                        if (repmap == null)
                            break;
                        // JsonUtils yields string values, so the reply is parsed in stages:
                        // choices list, then the first choice map, then the message map, then
                        // content.
                        List<String> choices = JsonUtils.jsonToList(repmap.get("choices"));
                        if(choices == null || choices.isEmpty())
                            break;
                        repmap = JsonUtils.jsonToMap(choices.get(0));
                        if (repmap == null)
                            break;
                        Map<String, String> retmsgmap = JsonUtils.jsonToMap(repmap.get("message"));

                        if (retmsgmap == null)
                            break;


                        repstr = retmsgmap.get("content");

                        Map<String, String> postparam = new HashMap<>();

                        try {
                            postparam.put("msg", URLEncoder.encode(repstr,"utf-8"));
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }

                        postparam.put("uid", uid + "");
                        postparam.put("token", filetoken);
                        StringBuilder urlbuild = new StringBuilder("http://api.example/php/notify/manualvip.php?act=");

                        // mtype 1 selects the membership check action, and any other value selects
                        // the coin check action.
                        if (mtype == 1) {
                            urlbuild.append("checkpicinfo&");

                        } else {
                            urlbuild.append("checkcoinpicinfo&");
                        }
                        urlbuild.append(UrlManagerUtils.getUrlSuffix());
                        repstr = HttpSession.getStringByPost(urlbuild.toString(), postparam, false);
                        // An empty server reply is reported as server busy.
                        if(TextUtils.isEmpty(repstr)) {
                            notifyFail("服务器忙，请稍后再试或者联系客服QQ10000000");
                            return;
                        }

                        repmap = JsonUtils.jsonToMap(repstr);

                        do {
                            if (repmap == null) {
                                notifyFail("服务器发生错误，请稍后再试或者联系客服QQ10000000");
                                break;

                            }

                            // Only a success value of "ok" counts as success. Either way, the
                            // server's msg is what the delegate receives.
                            String resstr = repmap.get("success");
                            String msg = repmap.get("msg");
                            if ("ok".equals(resstr)) {
                                notifySuccess(msg);

                            } else {
                                notifyFail(msg);
                            }
                        } while (false);
                        // Returns so that a server result already reported is not followed by the
                        // recognition failure below.
                        return;
                    } while (false);
                }
                notifyFail("图片无法识别，请稍后再试或者联系客服QQ10000000");
            }
        };
        KwThreadPool.runThread(KwThreadPool.JobType.IMMEDIATELY, run);
    }

    /**
     * Runs on the MessageManager thread. It sets UPFINISH first, so a new upload is allowed, then
     * refreshes VIP status for mtype 1 or coin info for mtype 2 before telling the delegate.
     */
    protected void notifySuccess(final String msg) {
        MessageManager.getInstance().asyncRun(new MessageManager.Runner() {
            @Override
            public void call() {
                upstatus = UPFINISH;

                if(mtype == 1) {
                    ModMgr.getUserMgr().checkVip();
                } else {
                    if (mtype == 2) {
                        ModMgr.getUserMgr().fetchcoininfo();
                    }
                }
                if (delegate != null) {
                    delegate.onSendFinish(true, msg);
                }
            }
        });
    }

    /**
     * Also resets the state to UPFINISH, so any failure path frees the singleton for the next
     * upload.
     */
    protected void notifyFail(final String msg) {
        MessageManager.getInstance().asyncRun(new MessageManager.Runner() {
            @Override
            public void call() {
                upstatus = UPFINISH;

                if (delegate != null) {
                    delegate.onSendFinish(false, msg);
                }
            }
        });
    }
}
