/*
 * Manages the current user's own radio station on the client. It finds or creates the station,
 * uploads a thumbnail or cover image to an OSS bucket and registers it with the radio server, and
 * posts song and playback commands. Creating a station runs as a chain: uploadradio stores fields
 * and calls checktitle, an accepted title leads to uploadthumb, the success callback of
 * asyncPutObj calls uploaddata, and its reply ends in notifySuccess or notifyFail. A cover change
 * skips the title check and runs uploadradiocover, asyncPutObj, uploadcoverdata, then the cover
 * notify methods. Both chains share upstatus, which gates new uploads and tells the put callbacks
 * which follow-up to run.
 */
package com.zenbedor.ui.radio.up;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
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
import com.zenbedor.base.bean.RadioItem;
import com.zenbedor.base.http.HttpResult;
import com.zenbedor.base.http.HttpSession;
import com.zenbedor.base.log.UrlManagerUtils;
import com.zenbedor.base.uilib.AlertDialog;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.AppInfo;
import com.zenbedor.base.utils.JsonUtils;
import com.zenbedor.base.utils.KwDate;
import com.zenbedor.base.utils.KwFileUtils;
import com.zenbedor.base.utils.KwThreadPool;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.konking.App;
import com.zenbedor.konking.R;
import com.zenbedor.ui.emojinet.GaoINet;
import com.zenbedor.ui.emojinet.RequestUtils;
import com.zenbedor.ui.lib.FragmentControl;
import com.zenbedor.ui.radio.PlayRadioActivity;
import com.zenbedor.ui.radio.RadioLibResponse;
import com.zenbedor.ui.tv.chat.ChatMgr;
import com.zenbedor.ui.video.upload.UploadDelegate;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class UploadRadioMgr {
	/**
	 * CHECKTITLE and UPINIT share the value 0, so a title check in progress looks the same as idle
	 * to the guards in uploadradio and uploadradiocover.
	 */
	public static final int CHECKTITLE = 0;
	public static final int UPINIT = 0;
	/**
	 * A thumbnail upload moves upstatus from UPINIT to UPTHUMB, UPDATA and then UPFINISH. A cover
	 * upload moves it from UPCOVER to UPDATA and then UPFINISH.
	 */
	public static final int UPCOVER = 1;
	public static final int UPTHUMB = 2;
	public static final int UPDATA = 3;
	public static final int UPFINISH = 4;

	/**
	 * Every put goes into this bucket, under the object prefix tmp/radio/.
	 */
	private final String bucket = "csootuploadpic";
	/**
	 * Listener for the station-creation flow. cdelegate is the cover flow's listener, so each
	 * flow's notify methods reach only their own listener, although both flows share upstatus.
	 */
	UploadDelegate delegate;
	int uid;
	int mradioid;
	int upstatus;
	String mthumbpicpath;
	String mdes;
	String mtitle;
	/**
	 * The same token is the suffix of the uploaded object key and the "thumb" value posted in
	 * uploaddata, so the server can find the stored image. mcovertoken plays the same part for the
	 * "cover" value in uploadcoverdata.
	 */
	String mthumbtoken;
	String mcovertoken;
	public String bkurl;
	private OSS oss;
	UploadDelegate cdelegate;

	/**
	 * Cached station of the current user. loadmyradio or setMyRadio fills it, and uploadcoverdata
	 * updates its bkimg.
	 */
	RadioItem myradio = null;

	private static UploadRadioMgr g_instance;

	/**
	 * Creates the single instance on first use, and the constructor takes the OSS client from App
	 * at that moment.
	 */
	public static UploadRadioMgr getInstance() {
		if (g_instance == null)
			g_instance = new UploadRadioMgr();
		return g_instance;
	}

	UploadRadioMgr() {
		oss = App.getInstance().getOssClient();
	}

	/**
	 * loaduserradio and loadmyradio share this flag, so while either lookup is pending both ignore
	 * new calls. It is cleared only when the response callback runs.
	 */
	boolean brequest = false;

	// 加载指定某个电台
	public void loaduserradio(final Activity activity, String radioid) {
		// Fetches one station by id. If the server returns one, a dialog asks whether to accept
		// the friend's invitation, and accepting opens PlayRadioActivity with the station.
		if (brequest)
			return;
		brequest = true;
		GaoINet http = new GaoINet();
		// Caching is off both ways, so each lookup reads current station data from the server.
		http.setCacheReadAllowed(false);
		http.setCacheWriteAllowed(false);

		http.requestAsync("http://api.example/radioapi/radio/"
				+ "getradiolist.php?" + "act=getradioinfo" + "&rid=" + radioid
				+ "&" + UrlManagerUtils.getUrlSuffix(),
				new GaoINet.Delegate() {
					@Override
					public void onGaoNetResponseComplete( String data) {
						brequest = false;
						// An empty reply or an empty list ends the lookup quietly, with no dialog.
						if (TextUtils.isEmpty( data))
							return;

						RadioLibResponse response = RequestUtils
								.parseRadioJson( data);
						if (response.dataList.isEmpty())
							return;
						final RadioItem temp = response.dataList.get(0);
						// The dialog cannot be dismissed by touching outside it. The negative
						// button only closes it.
						new AlertDialog.Builder(activity)
								.setMessage(
										"您的好友邀请您一起听>"
												+ temp.title + "，是否接受邀请")
								.setPositiveButton("接受",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												Intent intent = new Intent(
														activity,
														PlayRadioActivity.class);
												Bundle mybundle = new Bundle();
												// Uses the same bundle layout as openraidofunc: the
												// station under "radioitem", inside an extra named
												// "radio".
												mybundle.putSerializable(
														"radioitem", temp);
												intent.putExtra("radio",
														mybundle);
												activity.startActivity(intent);
											}
										}).setNegativeButton("取消", null).show()
								.setCanceledOnTouchOutside(false);

					}
				});
	}

	/**
	 * Looks up the logged-in user's station. An empty reply or an empty list means the user has
	 * none, so createradio runs. Otherwise the first entry is cached and opened.
	 */
	void loadmyradio(final Activity activity) {
		if (brequest)
			return;
		brequest = true;
		GaoINet http = new GaoINet();
		http.setCacheReadAllowed(false);
		http.setCacheWriteAllowed(false);

		http.requestAsync("http://api.example/radioapi/radio/"
				+ "getradiolist.php?"
				+ "act=getuserradiodata"
				+ "&userid="
				+ ModMgr.getUserMgr().getUserID()
				+ "&"
				+ UrlManagerUtils.getUrlSuffix(),
				new GaoINet.Delegate() {
					@Override
					public void onGaoNetResponseComplete( String data) {
						brequest = false;
						if (TextUtils.isEmpty( data)) {
							createradio(activity);
							return;
						}

						RadioLibResponse response = RequestUtils
								.parseRadioJson( data);
						if (response.dataList.isEmpty()) {
							createradio(activity);
							return;
						}
						myradio = response.dataList.get(0);
						openraidofunc(activity);
					}
				});
	}

	void createradio(Activity activity) {
		// Each missing prerequisite starts its request and returns, so the caller must call again
		// once storage permission and login are in place. Only then is the creation form shown.
		if (!AppInfo.hasStoragePermissions(activity)) {
			AppInfo.requestStoragePermissions(activity);
			return;
		}
		if (!ModMgr.getUserMgr().isLogin()) {
			ModMgr.getUserMgr().Login(activity);
			return;
		}

		FragmentControl.getInstance().showMainFrag(new UploadRadioFragment(),
				"UploadRadioFragment");
	}

	public void setMyRadio(RadioItem radioItem) {
		// Only fills an empty cache, so a station already loaded is never replaced here.
		if(myradio == null)
			myradio = radioItem;
	}

	public RadioItem getMyRadio() {
		return myradio;
	}

	public void openmyradio(final Activity activity) {

		// Login comes first. A cached station opens at once, and otherwise loadmyradio fetches it
		// and opens it or goes to creation.
		if (!ModMgr.getUserMgr().isLogin()) {
			ModMgr.getUserMgr().Login(activity);
			return;
		}
		if (myradio == null) {
			loadmyradio(activity);
		} else {
			openraidofunc(activity);
		}

	}

	void openraidofunc(Activity activity) {
		Intent intent = new Intent(activity, PlayRadioActivity.class);
		Bundle mybundle = new Bundle();
		mybundle.putSerializable("radioitem", myradio);
		intent.putExtra("radio", mybundle);
		activity.startActivity(intent);
	}

	String getThumbToken(String srcpath) {
		// The token is today's date, an underscore, two concatenated numbers, an underscore and
		// the file extension. Multiplication and % are applied before the string concatenation, so
		// hour 14 and minute 35 give 14*35=490 and 490%100=90. A random value of 42 then follows
		// as text, giving today + "_9042_" + extension.
		KwDate kwDate = new KwDate();
		String token = kwDate.today() + "_"
				+ kwDate.getCurHour() * kwDate.getCurMinute() % 100
				+ new Random().nextInt(10000) + "_"
				+ KwFileUtils.getFileExtension(srcpath);
		return token;
	}

	String getCoverToken(String srcpath) {
		// Builds the key the same way as getThumbToken.
		KwDate kwDate = new KwDate();
		String token = kwDate.today() + "_"
				+ kwDate.getCurHour() * kwDate.getCurMinute() % 100
				+ new Random().nextInt(10000) + "_"
				+ KwFileUtils.getFileExtension(srcpath);
		return token;
	}

	// 上传电台
	public void uploadradio(String title, String des, String thumbpath,
			UploadDelegate dele) {
		// A forbidden user gets only a toast, and the delegate hears neither a start nor a finish.
		if (ModMgr.getUserMgr().isforbiduser()) {
			BaseToast.show(R.string.forbidtip);
			return;
		}
		// upstatus is 0 before any upload and after checktitle sets UPINIT, and UPFINISH after a
		// notify method runs; any other value means an upload is in progress. Because UPINIT is 0,
		// a new call still gets past this check while a title is being checked.
		if (upstatus != UPINIT && upstatus != UPFINISH) {
			BaseToast.show("正在上传文件,请稍后再试");
			return;
		}
		// The delegate is stored before onUploadStart, so the notify methods that end this flow
		// report to the same listener.
		delegate = dele;
		uid = ModMgr.getUserMgr().getUserID();
		if (delegate != null)
			delegate.onUploadStart();

		// Later stages read the path, token, title and description from these fields rather than
		// from parameters, so they must be set before the chain starts.
		mthumbpicpath = thumbpath;
		mthumbtoken = getThumbToken(mthumbpicpath);
		mtitle = title;
		mdes = des;

		// No file is sent until the server accepts the title.
		checktitle(title);
	}

	void uploadthumb() {
		// Setting UPTHUMB before the put makes its callbacks route success to uploaddata and
		// failure to notifyFail.
		upstatus = UPTHUMB;
		asyncPutObj("tmp/radio/" + mthumbtoken, mthumbpicpath);
	}

	void checktitle(final String title) {
		upstatus = UPINIT;
		MessageManager.Runner runner = new MessageManager.Runner() {
			public void call() {
				String url = "http://api.example/radioapi/radio/"
						+ "radioserver.php?" + "act=checktitle" + "&"
						+ UrlManagerUtils.getUrlSuffix();
				HttpSession session = new HttpSession();
				session.setUseEncrypt(false);
				Map<String, String> pfs = new HashMap<String, String>();
				pfs.put("title", title);
				// The post blocks, so it runs on the NET pool thread, and the reply is handled
				// through MessageManager.syncRun.
				final HttpResult rt = session.post(url, pfs);
				MessageManager.getInstance().syncRun(new MessageManager.Runner() {
					@Override
					public void call() {
						// The reply counts as success only when "success" equals "ok". Another
						// value shows the server's msg if there is one, a reply without that key
						// shows a fixed toast, and both cases end through notifyFail.
						Map<String, String> jsmap = JsonUtils.jsonToMap(rt.dataToString());
						if (jsmap != null && jsmap.get("success") != null) {
							if ("ok".equals(jsmap.get("success"))) {
								uploadthumb();
							} else {
								if (jsmap.get("msg") != null)
									BaseToast.show(jsmap.get("msg"));
								notifyFail();
							}
						} else {
							BaseToast.show("电台名字错误");
							notifyFail();
						}
					}
				});
			}
		};
		KwThreadPool.runThread(KwThreadPool.JobType.NET, runner);
	}

	/**
	 * Registers the new station using the fields stored by uploadradio. The thumbnail token is
	 * sent as "thumb", and "cover" is sent empty.
	 */
	void uploaddata() {
		MessageManager.Runner runner = new MessageManager.Runner() {
			public void call() {
				String url = "http://api.example/radioapi/radio/"
						+ "radioserver.php?" + "act=createradio" + "&"
						+ UrlManagerUtils.getUrlSuffix();
				HttpSession session = new HttpSession();
				session.setUseEncrypt(false);
				Map<String, String> pfs = new HashMap<String, String>();
				pfs.put("des", mdes);
				pfs.put("title", mtitle);
				pfs.put("uid", "" + uid);
				pfs.put("thumb", mthumbtoken);
				pfs.put("cover", "");
				final HttpResult rt = session.post(url, pfs);
				MessageManager.getInstance().syncRun(new MessageManager.Runner() {
					@Override
					public void call() {
						Map<String, String> jsmap = JsonUtils.jsonToMap(rt
								.dataToString());
						if (jsmap != null && jsmap.get("success") != null) {
							if ("ok".equals(jsmap.get("success"))) {
								notifySuccess();
							} else {
								if (jsmap.get("msg") != null)
									BaseToast.show(jsmap.get("msg"));
								notifyFail();
							}
						} else {
							notifyFail();
						}
					}
				});
			}
		};
		KwThreadPool.runThread(KwThreadPool.JobType.NET, runner);
	}

	/**
	 * Applies the same forbidden-user and busy guards as uploadradio, but has no title check and
	 * reports through cdelegate instead.
	 */
	public void uploadradiocover(int rid, String cafile, UploadDelegate dele) {
		if (ModMgr.getUserMgr().isforbiduser()) {
			BaseToast.show(R.string.forbidtip);
			return;
		}
		if (upstatus != UPINIT && upstatus != UPFINISH) {
			BaseToast.show("正在上传文件,请稍后再试");
			return;
		}
		cdelegate = dele;
		uid = ModMgr.getUserMgr().getUserID();
		if (cdelegate != null)
			cdelegate.onUploadStart();

		mradioid = rid;
		mcovertoken = getCoverToken(cafile);
		// UPCOVER must be set before the put so its callbacks take the cover branch.
		upstatus = UPCOVER;
		asyncPutObj("tmp/radio/" + mcovertoken, cafile);
	}

	/**
	 * Tells the server the new cover key for station mradioid.
	 */
	void uploadcoverdata() {
		MessageManager.Runner runner = new MessageManager.Runner() {
			public void call() {
				String url = "http://api.example/radioapi/radio/"
						+ "radioserver.php?" + "act=changecover" + "&"
						+ UrlManagerUtils.getUrlSuffix();
				HttpSession session = new HttpSession();
				session.setUseEncrypt(false);
				Map<String, String> pfs = new HashMap<String, String>();
				pfs.put("rid", "" + mradioid);
				pfs.put("cover", mcovertoken);
				final HttpResult rt = session.post(url, pfs);
				MessageManager.getInstance().syncRun(new MessageManager.Runner() {
					@Override
					public void call() {
						Map<String, String> jsmap = JsonUtils.jsonToMap(rt
								.dataToString());
						if (jsmap != null && jsmap.get("success") != null) {
							if ("ok".equals(jsmap.get("success"))) {
								// A non-empty url from the reply becomes the cached station's
								// bkimg, but only when a station is cached.
								String bkurl = jsmap.get("url");
								if (!TextUtils.isEmpty(bkurl)
										&& myradio != null)
									myradio.bkimg = bkurl;
								coverNotifySuccess();
							} else {
								if (jsmap.get("msg") != null)
									BaseToast.show(jsmap.get("msg"));
								coverNotifyFail();
							}
						} else {
							coverNotifyFail();
						}
					}
				});
			}
		};
		KwThreadPool.runThread(KwThreadPool.JobType.NET, runner);
	}

	/**
	 * Set back to 0 at the start of each put.
	 */
	int lastpercent = 0;

	private void notifyPutFail() {
		// Only UPTHUMB and UPCOVER end a flow here. Any other state leaves the delegates uncalled.
		if (upstatus == UPTHUMB) {
			notifyFail();
		} else if (upstatus == UPCOVER) {
			coverNotifyFail();
		}
	}

	public void asyncPutObj(String object, String localFile) {
		// These early returns end the matching flow the same way a failed put does, so the
		// waiting delegate hears a finish.
		if (object.equals("")) {
			Log.w("AsyncPutImage", "ObjectNull");
			notifyPutFail();
			return;
		}
		File file = new File(localFile);
		if (!file.exists()) {
			Log.w("AsyncPutImage", "FileNotExist");
			Log.w("LocalFile", localFile);
			notifyPutFail();
			return;
		}
		lastpercent = 0;
		// The object key is tmp/radio/ plus the token, and localFile is the path of the file to
		// send.
		PutObjectRequest put = new PutObjectRequest(bucket, object, localFile);
		put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
			@Override
			public void onProgress(PutObjectRequest request, long currentSize,
					long totalSize) {
			}
		});

		oss.asyncPutObject(put,
				new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
					@Override
					public void onSuccess(PutObjectRequest request,
                                          PutObjectResult result) {
						// uploaddata and uploadcoverdata only queue a network job, so upstatus
						// becomes UPDATA while that job runs.
						if (upstatus == UPTHUMB) {
							uploaddata();
							upstatus = UPDATA;
						} else if (upstatus == UPCOVER) {
							uploadcoverdata();
							upstatus = UPDATA;
						}
					}

					@Override
					public void onFailure(PutObjectRequest request,
                                          ClientException clientExcepion,
                                          ServiceException serviceException) {
						// A failed put ends whichever flow upstatus names. For example, UPCOVER
						// sends false to cdelegate.
						if (upstatus == UPTHUMB) {
							notifyFail();
						} else if (upstatus == UPCOVER) {
							coverNotifyFail();
						}
					}
				});
	}

	protected void notifySuccess() {
		// asyncRun sets upstatus to UPFINISH before the delegate call, so the guards already let a
		// new upload start from inside onUploadFinish.
		MessageManager.getInstance().asyncRun(new MessageManager.Runner() {
			@Override
			public void call() {
				upstatus = UPFINISH;
				if (delegate != null)
					delegate.onUploadFinish(true);
			}
		});
	}

	protected void notifyFail() {
		MessageManager.getInstance().asyncRun(new MessageManager.Runner() {
			@Override
			public void call() {
				upstatus = UPFINISH;
				if (delegate != null)
					delegate.onUploadFinish(false);
			}
		});
	}

	protected void coverNotifySuccess() {
		// The cover counterparts of notifySuccess and notifyFail report to cdelegate instead of
		// delegate.
		MessageManager.getInstance().asyncRun(new MessageManager.Runner() {
			@Override
			public void call() {
				upstatus = UPFINISH;
				if (cdelegate != null)
					cdelegate.onUploadFinish(true);
			}
		});
	}

	protected void coverNotifyFail() {
		MessageManager.getInstance().asyncRun(new MessageManager.Runner() {
			@Override
			public void call() {
				upstatus = UPFINISH;
				if (cdelegate != null)
					cdelegate.onUploadFinish(false);
			}
		});
	}



	/**
	 * Called once with the outcome of a station command. It is not called when the login or
	 * ownership guard returns early.
	 */
	public interface ResultDelegate {
		void onFinish(boolean success);
	}
	
	// 添加歌曲到电台
	public void addMusic(final MusicItem item, final RadioItem radioItem,
			final ResultDelegate delegate) {
		// When the user is not logged in or does not own radioItem, the method returns without any
		// request, toast or delegate call.
		if (!ModMgr.getUserMgr().isLogin()) {
			return;
		}
		// 不是自己的电台
		if (ModMgr.getUserMgr().getUserID() != radioItem.uid)
			return;

		MessageManager.Runner runner = new MessageManager.Runner() {
			public void call() {
				String url = "http://api.example/radioapi/radio/"
						+ "radioserver.php?" + "act=addradiomusic" + "&"
						+ UrlManagerUtils.getUrlSuffix();
				HttpSession session = new HttpSession();
				session.setUseEncrypt(false);
				Map<String, String> pfs = new HashMap<String, String>();
				// Sends the song id as mid and the station id as rid.
				pfs.put("mid", "" + item.id);
				pfs.put("rid", "" + radioItem.id);
				final HttpResult rt = session.post(url, pfs);
				MessageManager.getInstance().syncRun(new MessageManager.Runner() {
					@Override
					public void call() {
						Map<String, String> jsmap = JsonUtils.jsonToMap(rt.dataToString());
						if (jsmap != null && jsmap.get("success") != null) {
							if ("ok".equals(jsmap.get("success"))) {
								BaseToast.show("添加成功");
								// After a successful add, sends "updateradio" through ChatMgr
								// before the delegate is told.
								ChatMgr.getInst()
								.sendfunc("updateradio");
								if(delegate!=null)
									delegate.onFinish(true);
							} else {
								if (jsmap.get("msg") != null)
									BaseToast.show("添加失败，"+jsmap.get("msg"));

								if(delegate!=null)
									delegate.onFinish(false);
							}
						} else {
							BaseToast.show("添加失败");
							
							if(delegate!=null)
								delegate.onFinish(false);
						}
					}
				});
			}
		};
		KwThreadPool.runThread(KwThreadPool.JobType.NET, runner);
	}
	
	// 移除歌曲
	public void delMusic(final MusicItem item, final RadioItem radioItem,
							final ResultDelegate delegate) {
		// Uses the same guards and reply handling as addMusic, with the deleteradiomusic action.
		if (!ModMgr.getUserMgr().isLogin()) {
			return;
		}
		// 不是自己的电台
		if (ModMgr.getUserMgr().getUserID() != radioItem.uid)
			return;

		MessageManager.Runner runner = new MessageManager.Runner() {
			public void call() {
				String url = "http://api.example/radioapi/radio/"
						+ "radioserver.php?" + "act=deleteradiomusic" + "&"
						+ UrlManagerUtils.getUrlSuffix();
				HttpSession session = new HttpSession();
				session.setUseEncrypt(false);
				Map<String, String> pfs = new HashMap<String, String>();
				pfs.put("mid", "" + item.id);
				pfs.put("rid", "" + radioItem.id);
				final HttpResult rt = session.post(url, pfs);
				MessageManager.getInstance().syncRun(new MessageManager.Runner() {
					@Override
					public void call() {
						Map<String, String> jsmap = JsonUtils.jsonToMap(rt.dataToString());
						if (jsmap != null && jsmap.get("success") != null) {
							if ("ok".equals(jsmap.get("success"))) {
								ChatMgr.getInst()
								.sendfunc("updateradio");
								BaseToast.show("删除成功");
								if(delegate!=null)
									delegate.onFinish(true);
							} else {
								if (jsmap.get("msg") != null)
									BaseToast.show("删除失败，"+jsmap.get("msg"));

								if(delegate!=null)
									delegate.onFinish(false);
							}
						} else {
							BaseToast.show("删除失败");
							
							if(delegate!=null)
								delegate.onFinish(false);
						}
					}
				});
			}
		};
		KwThreadPool.runThread(KwThreadPool.JobType.NET, runner);
	}
	
	// 开启电台
	public void startradio(final RadioItem radioItem,
						   final ResultDelegate delegate) {
		// Uses the same owner-only guards. Success sends "reloadradio" rather than "updateradio",
		// and a reply without a success key shows a fixed toast.
		if (!ModMgr.getUserMgr().isLogin()) {
			return;
		}
		// 不是自己的电台
		if (ModMgr.getUserMgr().getUserID() != radioItem.uid)
			return;

		MessageManager.Runner runner = new MessageManager.Runner() {
			public void call() {
				String url = "http://api.example/radioapi/radio/"
						+ "radioserver.php?" + "act=startradio" + "&"
						+ UrlManagerUtils.getUrlSuffix();
				HttpSession session = new HttpSession();
				session.setUseEncrypt(false);
				Map<String, String> pfs = new HashMap<String, String>();
				pfs.put("rid", "" + radioItem.id);
				final HttpResult rt = session.post(url, pfs);
				MessageManager.getInstance().syncRun(new MessageManager.Runner() {
					@Override
					public void call() {
						Map<String, String> jsmap = JsonUtils.jsonToMap(rt.dataToString());
						if (jsmap != null && jsmap.get("success") != null) {
							if ("ok".equals(jsmap.get("success"))) {
								ChatMgr.getInst()
								.sendfunc("reloadradio");
								
								BaseToast.show("开播成功");
								if(delegate!=null)
									delegate.onFinish(true);
							} else {
								if (jsmap.get("msg") != null)
									BaseToast.show(jsmap.get("msg"));

								if(delegate!=null)
									delegate.onFinish(false);
							}
						} else {
							BaseToast.show("已经开播状态或者电台被删除");

							if(delegate!=null)
								delegate.onFinish(false);
						}
					}
				});
			}
		};
		KwThreadPool.runThread(KwThreadPool.JobType.NET, runner);
	}
	
	// 停止电台
	public void stopradio(final RadioItem radioItem,
			final ResultDelegate delegate) {
		// Same as startradio except for the stopradio action. A reply without a success key shows
		// the same fixed toast as startradio.
		if (!ModMgr.getUserMgr().isLogin()) {
			return;
		}
		// 不是自己的电台
		if (ModMgr.getUserMgr().getUserID() != radioItem.uid)
			return;

		MessageManager.Runner runner = new MessageManager.Runner() {
			public void call() {
				String url = "http://api.example/radioapi/radio/"
						+ "radioserver.php?" + "act=stopradio" + "&"
						+ UrlManagerUtils.getUrlSuffix();
				HttpSession session = new HttpSession();
				session.setUseEncrypt(false);
				Map<String, String> pfs = new HashMap<String, String>();
				pfs.put("rid", "" + radioItem.id);
				final HttpResult rt = session.post(url, pfs);
				MessageManager.getInstance().syncRun(new MessageManager.Runner() {
					@Override
					public void call() {
						Map<String, String> jsmap = JsonUtils.jsonToMap(rt.dataToString());
						if (jsmap != null && jsmap.get("success") != null) {
							if ("ok".equals(jsmap.get("success"))) {
								BaseToast.show("停播成功");
								ChatMgr.getInst()
								.sendfunc("reloadradio");
								if(delegate!=null)
									delegate.onFinish(true);
							} else {
								if (jsmap.get("msg") != null)
									BaseToast.show(jsmap.get("msg"));

								if(delegate!=null)
									delegate.onFinish(false);
							}
						} else {
							BaseToast.show("已经开播状态或者电台被删除");

							if(delegate!=null)
								delegate.onFinish(false);
						}
					}
				});
			}
		};
		KwThreadPool.runThread(KwThreadPool.JobType.NET, runner);
	}
	
	// 播放电台音乐
	public void playRadioMusic(final RadioItem radioItem,
			final MusicItem item, final ResultDelegate delegate) {
		// Tells the server which song mid the station rid should play. Success shows no toast, and
		// a reply without a success key reports false with no toast.
		if (!ModMgr.getUserMgr().isLogin()) {
			return;
		}
		// 不是自己的电台
		if (ModMgr.getUserMgr().getUserID() != radioItem.uid)
			return;

		MessageManager.Runner runner = new MessageManager.Runner() {
			public void call() {
				String url = "http://api.example/radioapi/radio/"
						+ "radioserver.php?" + "act=playradiomusic" + "&"
						+ UrlManagerUtils.getUrlSuffix();
				HttpSession session = new HttpSession();
				session.setUseEncrypt(false);
				Map<String, String> pfs = new HashMap<String, String>();
				pfs.put("rid", "" + radioItem.id);
				pfs.put("mid", "" + item.id);
				final HttpResult rt = session.post(url, pfs);
				MessageManager.getInstance().syncRun(new MessageManager.Runner() {
					@Override
					public void call() {
						Map<String, String> jsmap = JsonUtils.jsonToMap(rt.dataToString());
						if (jsmap != null && jsmap.get("success") != null) {
							if ("ok".equals(jsmap.get("success"))) {
								ChatMgr.getInst()
								.sendfunc("reloadradio");
								if(delegate!=null)
									delegate.onFinish(true);
							} else {
								if (jsmap.get("msg") != null)
									BaseToast.show(jsmap.get("msg"));

								if(delegate!=null)
									delegate.onFinish(false);
							}
						} else {
							if(delegate!=null)
								delegate.onFinish(false);
						}
					}
				});
			}
		};
		KwThreadPool.runThread(KwThreadPool.JobType.NET, runner);
	}

	/**
	 * 修改电台名字
	 * @param rid
	 * @param name
	 * @param delegate
	 */
	public void changeradioname(final int rid,final String name,final ResultDelegate delegate){
		// Unlike the other station commands, this has no login or ownership check before posting
		// the new title for rid.
		MessageManager.Runner runner = new MessageManager.Runner() {

			@Override
			public void call() {
				String url = "http://api.example/radioapi/radio/"
						+ "radioserver.php?" + "act=changename" + "&"
						+ UrlManagerUtils.getUrlSuffix();
				HttpSession session = new HttpSession();
				session.setUseEncrypt(false);
				Map<String, String> pfs = new HashMap<String, String>();
				pfs.put("title", name);
				pfs.put("rid", "" + rid);
				final HttpResult rt = session.post(url, pfs);
				MessageManager.getInstance().syncRun(new MessageManager.Runner() {
					@Override
					public void call() {
						Map<String, String> jsmap = JsonUtils.jsonToMap(rt.dataToString());
						if (jsmap != null && jsmap.get("success") != null) {
							if ("ok".equals(jsmap.get("success"))) {
								if(delegate!=null)
									delegate.onFinish(true);
							} else {
								if (jsmap.get("msg") != null)
									BaseToast.show(jsmap.get("msg"));

								if(delegate!=null)
									delegate.onFinish(false);
							}
						} else {
							if(delegate!=null)
								delegate.onFinish(false);
						}
					}
				});
			}
		};
		KwThreadPool.runThread(KwThreadPool.JobType.NET, runner);
	}
}
