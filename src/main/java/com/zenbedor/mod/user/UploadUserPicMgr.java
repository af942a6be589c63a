/*
 * Uploads the user's profile picture in two stages and reports progress and the outcome to an
 * UploadDelegate. The file is first put into an OSS bucket under a key built from the time and the
 * user ID. Once that succeeds, a background job posts the encrypted key, user ID and file type to
 * the app server, which answers with the new picture URL. A single shared instance holds the state
 * of one upload at a time: upstatus moves UPINIT → UPFILE → UPDATA → UPFINISH, and a new upload is
 * refused while it is in the middle states. Success and failure are both posted through
 * MessageManager, and that is also where the status is reset.
 */
package com.zenbedor.mod.user;

import android.text.TextUtils;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.base.http.HttpResult;
import com.zenbedor.base.http.HttpSession;
import com.zenbedor.base.log.UrlManagerUtils;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.EasyAES;
import com.zenbedor.base.utils.JsonUtils;
import com.zenbedor.base.utils.KwDate;
import com.zenbedor.base.utils.KwFileUtils;
import com.zenbedor.base.utils.KwThreadPool;
import com.zenbedor.core.messagemgr.MessageID;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.core.observers.IUserMgrObserver;
import com.zenbedor.konking.App;
import com.zenbedor.ui.video.upload.UploadDelegate;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class UploadUserPicMgr {

	/**
	 * Every picture goes into this bucket; it is copied into the bucket field that each put
	 * request uses.
	 */
	public static final  String Bucket ="csootuploadpic";
	public static final int UPINIT = 0;  //初始状态
	/**
	 * Set while the OSS put runs; progress is scaled onto 0–80 only in this state.
	 */
	public static final int UPFILE = 1;
	/**
	 * Set after the file is stored in OSS, while the server call in UploadData runs.
	 */
	public static final int UPDATA = 3;
	public static final int UPFINISH = 4;
	
	private static UploadUserPicMgr g_instance;
	
	private int upstatus = UPINIT;
	
 
	private String strtoken;
	private String filepath;
	private int uid;
	private UploadDelegate delegate;
	
	public static UploadUserPicMgr getInstance(){
		if(g_instance==null){
			g_instance=new UploadUserPicMgr();
		}
		return g_instance;
	}
	
	UploadUserPicMgr(){
		
	}
	
	/**
	 * Builds the OSS object key, e.g. token "12342" gives "tmp/userpic/12342".
	 */
	public String getpathfromtoken(String token){
		String tmp="tmp/userpic/";
		return tmp+token;
	}
	
	
	/**
	 * Last progress value reported, on the 0–80 scale. It is reset for each upload so that a high
	 * value left from an earlier upload cannot suppress early updates.
	 */
	int lastpercent = 0;
	
	public void uploadUserPic(String pathname, UploadDelegate uploaddelegate)
	{
		 
		
		// Only an idle or finished manager accepts a new upload. Otherwise a toast asks the user
		// to try later, and the delegate and the current state are left untouched.
		if(upstatus == UPINIT || upstatus == UPFINISH)
		{
		}
		else{
			BaseToast.show("正在上传文件,请稍后再试");
			return;
		}
		delegate = uploaddelegate;
		
		lastpercent = 0;
		
		// The field uid set here is what UploadData sends; the local uid below holds the same
		// value and is used only for the token.
		uid = ModMgr.getUserMgr().getUserID();
		
		if(delegate != null)
			delegate.onUploadStart();
		
		//上传文件
		int uid=ModMgr.getUserMgr().getUserID();
		long timestamp=System.currentTimeMillis();
	
		// The token is the millisecond time followed by the user ID as decimal text, e.g. time 123
		// and uid 42 give "12342". It names the OSS object and is also sent to the server.
		strtoken="";
		strtoken+=timestamp;
		strtoken+=uid;
		filepath = pathname;
		upstatus = UPFILE;
		
		String str = getpathfromtoken(strtoken);
		asyncPutObj(str,pathname);
	}
	
	
	/**
	 * Second stage: on a NET pool thread it builds and posts the request, then switches back with
	 * syncRun so that result handling and delegate calls happen there.
	 */
	private void UploadData()
	{
		MessageManager.Runner run =new MessageManager.Runner(){
			public void call() {
				String url = "http://api.app.example/php/uploaddata.php?act=uploaduserface"+ "&" + UrlManagerUtils.getUrlSuffix();
				HashMap<String,String> params= new HashMap<String,String>();
				params.put("uid",""+uid);
				
				params.put("token", strtoken);
				
				// Falls back to "jpg" when the path has no extension.
				String fileEx = KwFileUtils.getFileExtension(filepath);
				if(TextUtils.isEmpty(fileEx))
				{
					fileEx = "jpg";
				}	
				
				params.put("filetype", fileEx);
				
				// The params become JSON, are encrypted with EasyAES and are sent as the single
				// "data" form field. Session-level encryption is turned off, so EasyAES is the
				// only encryption applied.
				String data = JsonUtils.mapToJson(params);
				
				HttpSession session = new HttpSession();
				session.setUseEncrypt(false);
				
				data = EasyAES.encryptString(data);
				if(TextUtils.isEmpty(data))
				{
					notifyFail();
				}
				
				HashMap<String, String> postdata = new HashMap<String, String>();
				postdata.put("data", data);
				
				
				final HttpResult rt = session.post(url, postdata);	
				//将结果返回到主线程
				MessageManager.getInstance().syncRun(new MessageManager.Runner(){
					public void call() {
						// Success requires all of these: an OK HTTP result, a non-empty body, and
						// a body that parses to a map whose "success" is "ok". Every other path
						// falls through to notifyFail.
						if(rt.isOk()){
							String data = rt.dataToString();
							if(!TextUtils.isEmpty(data)){
								Map<String, String> map=JsonUtils.jsonToMap(data);
//								{"success":"ok","url":"url"}    
								if(map!=null&&"ok".equals(map.get("success"))){
									MobclickAgent.onEvent(App.getInstance(), "changeUserFace");
									// Records today's date under appconfig/updateuserface and
									// stores the returned URL when one is present. Only then are
									// the delegate and the IUserMgrObserver listeners told.
									ConfMgr.setStringValue("appconfig", "updateuserface", new KwDate().today(),false);
									
									String pic = map.get("url");
									if(!TextUtils.isEmpty(pic))
									{
										ModMgr.getUserMgr().setUserPicUrl(pic);
									}
									
									notifySuccess();
									MessageManager.getInstance().syncNotify(MessageID.OBSERVER_USERMGR, new MessageManager.Caller<IUserMgrObserver>(){
										public void call() {
											ob.IUserMgrObserver_UpdateUserPic();
										}

								});
								return;
								}
							}
						}
						notifyFail();
						
					}});
			}
		};
		KwThreadPool.runThread(KwThreadPool.JobType.NET, run);
	}
	
	
	 /**
	  * The OSS client is taken from the App instance when this manager is constructed.
	  */
	 private OSS oss = App.getInstance().getOssClient();
	 private  String bucket = Bucket;
	
	 public  void asyncPutObj( String objectKey, String filePath)
	 {
	     // An empty key or a missing local file fails at once. notifyFail then later sets upstatus
	     // to UPFINISH, so the next upload is allowed.
	     if (objectKey.equals("")) {
	         notifyFail();
	         return;
	     }

	     File file = new File(filePath);
	     if (!file.exists()) {
	    	 notifyFail();
	         return;
	     }

	     // 构造上传请求
	     PutObjectRequest put = new PutObjectRequest(bucket, objectKey, filePath);

	     put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
	         @Override
	         public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
	            // Maps the file transfer onto 0–80 while in UPFILE (0 otherwise) and reports only
	            // rises of more than 5 points. E.g. 500 of 1000 bytes gives 50%, scaled to 40,
	            // which is reported if lastpercent is 34 or lower.
	            int percent =(int) ((currentSize * 100)/ totalSize);
	            if(delegate != null)
	            {
	            	
	            		int newper = 0;
	            		if(upstatus==UPFILE)
	            			newper = (int) (percent *0.8);
	            		int dif = newper - lastpercent; 
	            		if(dif > 5)
	            		{
	            			lastpercent = newper;

		            		// The delegate is called through MessageManager.asyncRun rather than
		            		// directly from the OSS progress callback.
		            		MessageManager.getInstance().asyncRun(new MessageManager.Runner() {
	    						public void call() {
	    					    delegate.onUploadProgress(lastpercent);
	    						}
	    		    		});
	            		}
	            }
	      
	         }
	     });

	     oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>(){
	         @Override
	         public void onSuccess(PutObjectRequest request, PutObjectResult result) {
	        	 // The status check makes the server stage start only for an upload still in its
	        	 // file stage, and only once.
	        	 if(upstatus==UPFILE)
				 {
	        		 upstatus = UPDATA;
					 UploadData();
				 }
	         }

	         @Override
	         public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
	            notifyFail();
	         }
	     });

	  
	 }
 

	/**
	 * Both notify methods post to MessageManager. Inside that posted job, upstatus becomes
	 * UPFINISH just before the delegate gets onUploadFinish(true) or onUploadFinish(false).
	 */
	protected void notifySuccess() {
 
		   MessageManager.getInstance().asyncRun(new MessageManager.Runner() {
		    public void call() {
		    	upstatus = UPFINISH;
				if(delegate != null)
					delegate.onUploadFinish(true);
		    }});
		
	}

	
	
	protected void notifyFail() {
 
		   MessageManager.getInstance().asyncRun(new MessageManager.Runner() {
		    public void call() {
		    	upstatus = UPFINISH;
				if(delegate != null)
					delegate.onUploadFinish(false);
		    }});
		
	}
}
