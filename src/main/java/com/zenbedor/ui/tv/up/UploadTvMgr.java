/*
 * Runs one upload at a time as a small state machine: uploadvideo checks and records the request,
 * putObject sends the video and then the cover to OSS, and the success callback picks the next
 * step from upstatus until postData registers the video with the server. The singleton shares
 * upstatus, lastpercent and the request fields across these callbacks, so a second uploadvideo is
 * refused until notifyFinish has set UPFINISH. Refused calls only show a toast and never touch the
 * delegate; an accepted one gets onUploadStart before any OSS work and onUploadFinish through
 * notifyFinish at the end.
 */
package com.zenbedor.ui.tv.up;

import android.text.TextUtils;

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
import com.zenbedor.konking.R;
import com.zenbedor.ui.video.upload.AnimInfo;
import com.zenbedor.ui.video.upload.UploadDelegate;
import com.zenbedor.ui.video.upload.UploadMgr;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * Adds a local video to a TV room: the video and then its cover go to OSS under the same keys
 * as video uploads (UploadMgr), then tv/tvserver.php?act=addtvvideo is told about it and answers
 * {"success":"ok"}. Progress: 0–80 video, 80–100 cover.
 */
public class UploadTvMgr {
	/**
	 * The steps in order: upstatus moves UPINIT, UPFILE, UPTHUMB, UPDATA, UPFINISH, and only
	 * UPINIT or UPFINISH accept a new upload.
	 */
	static final int UPINIT = 0;
	static final int UPFILE = 1;
	static final int UPTHUMB = 2;
	static final int UPDATA = 3;
	static final int UPFINISH = 4;

	private static UploadTvMgr g_instance;
	/**
	 * Created on the first call; every caller shares this one upload state.
	 */
	public static UploadTvMgr getInstance() {
		if (g_instance == null)
			g_instance = new UploadTvMgr();
		return g_instance;
	}

	int upstatus = UPINIT;
	/**
	 * Last percent sent to the delegate; it is reset to 0 for each upload.
	 */
	int lastpercent = 0;
	int mtvid;
	String mdesc;
	AnimInfo animInfo;
	UploadDelegate delegate;

	public void uploadvideo(int tvid, String desc, AnimInfo item, UploadDelegate dele) {
		if (ModMgr.getUserMgr().isforbiduser()) {
			BaseToast.show(R.string.forbidtip);
			return;
		}
		// Any state between UPFILE and UPDATA means an upload is still running.
		if (upstatus != UPINIT && upstatus != UPFINISH) {
			BaseToast.show("正在上传文件,请稍后再试");
			return;
		}
		// All checks come before any field is written, so a refused call leaves the previous
		// upload's fields untouched.
		if (item == null || TextUtils.isEmpty(item.filepath) || !new File(item.filepath).exists()) {
			BaseToast.show("视频文件不存在");
			return;
		}
		mtvid = tvid;
		mdesc = desc;
		animInfo = item;
		delegate = dele;
		lastpercent = 0;
		if (delegate != null) {
			delegate.onUploadStart();
		}
		// The token is today's date, (hour × minute) % 100, a random number below 1,000,000, then
		// the user id, format and size run together; e.g. at 14:35 the middle part is 490 % 100 =
		// 90. UploadMgr turns the same token into both object keys, and postData sends it to the
		// server.
		KwDate d = new KwDate();
		int num = new Random().nextInt(1000000);
		item.osstoken = d.today() + "_" + d.getCurHour() * d.getCurMinute() % 100 + "_" + num
				+ ModMgr.getUserMgr().getUserID() + item.format + item.size;
		// The state is set before the first put, so onSuccess can tell that this put was the
		// video.
		upstatus = UPFILE;
		putObject(UploadMgr.getInstance().getpathfromtoken(item.osstoken), item.filepath);
	}

	void putObject(String objectKey, String filePath) {
		// Also reached for the cover, so a missing thumbpath fails the whole upload after the
		// video is already stored.
		if (TextUtils.isEmpty(filePath) || !new File(filePath).exists()) {
			notifyFinish(false);
			return;
		}
		OSS oss = App.getInstance().getOssClient();
		PutObjectRequest put = new PutObjectRequest(UploadMgr.Bucket, objectKey, filePath);
		put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
			@Override
			public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
				// No progress can be worked out when the total size is unknown.
				if (totalSize <= 0 || delegate == null) return;
				int d = (int) (currentSize * 100 / totalSize);
				// The video fills 0–80 and the cover 80–100; e.g. half the video gives 50 × 0.8 =
				// 40, half the cover gives 50 × 0.2 + 80 = 90.
				int outper = upstatus == UPFILE ? (int) (d * 0.8) : (int) (d * 0.2) + 80;
				// Only steps of more than 5 are forwarded: with lastpercent 40, a value of 45 is
				// dropped and 46 is sent.
				if (outper - lastpercent > 5) {
					lastpercent = outper;
					MessageManager.getInstance().asyncRun(new MessageManager.Runner() {
						@Override
						public void call() {
							// The runner reads lastpercent when it runs, so it reports the newest
							// value stored by then.
							if (delegate != null) delegate.onUploadProgress(lastpercent);
						}
					});
				}
			}
		});
		oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
			@Override
			public void onSuccess(PutObjectRequest request, PutObjectResult result) {
				// The same callback serves both puts, and upstatus picks the next step: the cover
				// after the video, the server call after the cover.
				if (upstatus == UPFILE) {
					upstatus = UPTHUMB;
					putObject(UploadMgr.getInstance().getthumbfromtoken(animInfo.osstoken), animInfo.thumbpath);
				} else if (upstatus == UPTHUMB) {
					upstatus = UPDATA;
					postData();
				}
			}

			@Override
			public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
				notifyFinish(false);
			}
		});
	}

	void postData() {
		// The user id is read before the work moves to the network thread.
		final int uid = ModMgr.getUserMgr().getUserID();
		KwThreadPool.runThread(KwThreadPool.JobType.NET, new MessageManager.Runner() {
			@Override
			public void call() {
				String url = "http://api.example/fuciyuanphp/tv/tvserver.php?act=addtvvideo&" + UrlManagerUtils.getUrlSuffix();
				HttpSession session = new HttpSession();
				session.setUseEncrypt(false);
				HashMap<String, String> data = new HashMap<String, String>();
				data.put("tvid", "" + mtvid);
				data.put("uid", "" + uid);
				data.put("des", mdesc);
				data.put("token", animInfo.osstoken);
				data.put("filesize", "" + animInfo.size);
				data.put("dur", "" + animInfo.dur);
				data.put("type", animInfo.format);
				String thumbext = KwFileUtils.getFileExtension(animInfo.thumbpath);
				// A cover path with no extension is reported as jpg.
				data.put("thumbtype", TextUtils.isEmpty(thumbext) ? "jpg" : thumbext);
				HttpResult ret = session.post(url, data);
				boolean ok = false;
				// Success needs both an OK HTTP result and a JSON body whose "success" is "ok";
				// anything else reports failure.
				if (ret != null && ret.isOk()) {
					Map<String, String> map = JsonUtils.jsonToMap(ret.dataToString());
					ok = map != null && "ok".equals(map.get("success"));
				}
				notifyFinish(ok);
			}
		});
	}

	void notifyFinish(final boolean ok) {
		MessageManager.getInstance().asyncRun(new MessageManager.Runner() {
			@Override
			public void call() {
				// The state is reset inside the runner, so a new upload is refused until this has
				// run.
				upstatus = UPFINISH;
				if (delegate != null) {
					delegate.onUploadFinish(ok);
				}
			}
		});
	}
}
