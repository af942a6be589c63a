/*
 * Keeps process-wide state: the singleton instance, the main-thread Handler and thread id, a
 * lazily built video cache proxy and OSS client, and the foreground bookkeeping that BaseActivity
 * feeds from its lifecycle callbacks. onCreate runs preInit only when AppInfo.isPriavateInfo()
 * holds, and the same check gates the start, stop and most of the resume handling. exitApp shuts
 * down in posted stages: notify observers, mark exiting, silence messages and release modules,
 * then kill the process.
 */
package com.zenbedor.konking;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.danikula.videocache.HttpProxyCacheServer;
import com.zenbedor.base.bean.MusicItem;
import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.base.config.LocalADMgr;
import com.zenbedor.base.log.LogMgr;
import com.zenbedor.base.uilib.AlertDialog;
import com.zenbedor.base.utils.AppInfo;
import com.zenbedor.base.utils.DeviceInfo;
import com.zenbedor.base.utils.EasyAES;
import com.zenbedor.base.utils.KwDebug;
import com.zenbedor.base.utils.KwExceptionHandler;
import com.zenbedor.base.utils.KwTimer;
import com.zenbedor.base.utils.NetworkStateUtil;
import com.zenbedor.core.messagemgr.MessageID;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.core.observers.IAppObserver;
import com.zenbedor.mod.music.TimeControl;
import com.zenbedor.service.STSGetter;
import com.zenbedor.ui.lib.FragmentControl;
import com.zenbedor.ui.music.service.MusicControl;
import com.zenbedor.ui.radio.up.UploadRadioMgr;
import com.zenbedor.ui.setting.VipInfoActivity;
import com.zenbedor.umengkit.UmengShare;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.commonsdk.UMConfigure;

import java.util.Date;

import javax.net.ssl.HttpsURLConnection;

public final class App extends Application {
	private static App instance;
	/**
	 * Volatile so that other threads calling isExiting() see the value set inside exitApp's first
	 * posted runner. prepareExisting is set only in exitApp, which asserts the main thread.
	 */
	private static volatile boolean isExiting = false;
	private static boolean prepareExisting = false;

	/**
	 * Built during class initialisation with the no-argument constructor, so it binds to the
	 * looper of the thread that loads App; mainThreadID is captured from that same thread.
	 */
	private static Handler mainThreadHandler = new Handler(); // 主线程Handler

	private static long mainThreadID = Thread.currentThread().getId();

	private HttpProxyCacheServer proxy;

	public static HttpProxyCacheServer getProxy() {
		App app = App.getInstance();
		HttpProxyCacheServer proxy = app.proxy;
		// Builds the proxy on the first call and caches it on the instance for later calls; this
		// needs onCreate to have set instance first.
		return proxy == null ? (app.proxy = app.newProxy()) : proxy;
	}

	private HttpProxyCacheServer newProxy() {
		// 1073741824 bytes is a 1 GiB disk cache limit.
		return new HttpProxyCacheServer.Builder(this).maxCacheSize(1073741824L).build();
	}



	public static App getInstance() {
		return instance;
	}

	public static Handler getMainHandler() {
		return mainThreadHandler;
	}

	public static long getMainThreadID() {
		return mainThreadID;
	}

	public static boolean isExiting() {
		return isExiting;
	}

	// 退出程序。调用此函数后，将准备退出程序，将首先通知调用所有的声明了release函数的模块释放资源，然后在下一循环退出主线程
	public static void exitApp() {
		KwDebug.mustMainThread(); // 确保单线程访问
		// A second call asserts and returns, so the shutdown sequence is scheduled at most once
		// per process.
		if (prepareExisting) {
			KwDebug.classicAssert(false, "prepareExisting");
			return;
		}

		prepareExisting = true;
		NetworkStateUtil.release();

		// 通知界面停止播放音乐，并且，要求界面自管理好自己的资源，release里不能再访问其它几层
		MessageManager.getInstance().syncNotify(MessageID.OBSERVER_APP,
				new MessageManager.Caller<IAppObserver>() {
					public void call() {
						// A throwing observer is caught and asserted here, so exitApp still goes
						// on to post the later stages.
						try {
							ob.IAppObserver_PrepareExitApp();
						}
						catch (Throwable ex) {
							KwDebug.classicAssert(false, ex);
						}
					}
				});

		// 消息本身已经是在主线程，为了保证消息返回已经都完成，这里在加个消息通知
		MessageManager.getInstance().asyncRun(new MessageManager.Runner() {
			public void call() {
				// Set inside the posted runner rather than directly, so isExiting stays false
				// until MessageManager reaches this stage.
				isExiting = true;
				// 这个消息是最落后的消息，其它消息都处理完之后才会处理，所以可以放心
				MessageManager.getInstance().asyncRun(new MessageManager.Runner() {
					public void call() {
						// 释放掉所有的通知
						MessageManager.getInstance().silence();

						// Modules are released only after notifications are silenced. Any throw is
						// asserted, so the final kill post is still scheduled.
						try {
							ModMgr.releaseAll();
						}
						catch (Throwable ex) {
							KwDebug.classicAssert(false, ex);
						}

						// 再次加一个消息，在前面已经加的基础上，保证其它消息都已经处理完了
						// 如果遇到界面释放代码阻塞了，可能会在这里
						MessageManager.getInstance().asyncRun(500, new MessageManager.Runner() {
							// The last stage runs 500 ms later and is the only place exitApp ends
							// the process, by pid and then by System.exit(0).
							public void call() {
								android.os.Process.killProcess(android.os.Process.myPid());
								System.exit(0);
							}
						});
					}
				});
			}
		});
	}

	String UMENG_APPKEY = "YOUR_UMENG_APPKEY";
	String UMENG_SECRET = "YOUR_UMENG_SECRET";
	private IWXAPI msgApi;
	private OSS oss;
	String pasteString;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// Only UMConfigure.preInit runs on every start; preInit runs here only when
		// AppInfo.isPriavateInfo() is true, and it is public so it can be called later.
		UMConfigure.preInit(this, UMENG_APPKEY, AppInfo.CHANNEL);
		if (AppInfo.isPriavateInfo()) {
			preInit();
		}
	}

	public void preInit() {
		NetworkStateUtil.disableConnectionReuseIfNecessary();
		AppInfo.init();
		DeviceInfo.init();

		// UMConfigure.init comes after AppInfo.init and DeviceInfo.init. msgApi is created and
		// registered here, so getWXAPI returns null until preInit has run.
		UMConfigure.init(this, UMENG_APPKEY, AppInfo.CHANNEL, UMConfigure.DEVICE_TYPE_PHONE, UMENG_SECRET);
		UmengShare.getInstance().onCreate();
		msgApi = WXAPIFactory.createWXAPI(this,"konking");
		msgApi.registerApp("YOUR_WECHAT_APP_ID");
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
	}

	@Override
	public void onLowMemory() {
		// Observers are notified synchronously before the framework callback and the explicit GC
		// request, so they can drop caches first.
		MessageManager.getInstance().syncNotify(MessageID.OBSERVER_APP, new MessageManager.Caller<IAppObserver>() {
			@Override
			public void call() {
				ob.IAppObserver_OnLowMemory();
			}
		});
		super.onLowMemory();
		System.gc();
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
	}

	/**
	 * Takes an Activity because DeviceInfo.initScreenInfo needs one. Each call adds one to the
	 * persisted app_start_times counter, starting from 0 when it is absent, so the first call
	 * stores 1 and a stored 4 becomes 5.
	 */
	public void init(Activity act) {
		HttpsURLConnection.setFollowRedirects(true);
		LogMgr.setTrace(true);
		LogMgr.setDebug(false);
		NetworkStateUtil.init();
		DeviceInfo.initScreenInfo(act);
		KwExceptionHandler.init();// 设置全局异常捕获
		boolean bFirstInit = ConfMgr.getBoolValue("InitConfMod", "init", true); // 判断是否第一次启动
		int startTime = ConfMgr.getIntValue("appconfig", "app_start_times", 0);
		startTime++;
		ConfMgr.setIntValue("appconfig", "app_start_times", startTime, false);
	}

	// 是否有Activity正在前台显示着
	boolean bactive;

	KwTimer timer;

	public boolean isActive() {
		return bactive;
	}

	/**
	 * True only while an activity is in front and its class name contains MusicPlayActivity, or it
	 * is a MainActivity whose top fragment's class name contains MusicPlayFragment. The indexOf >
	 * 0 tests need the text after position 0, which a package-qualified name gives.
	 */
	public boolean isNowPlayingPage() {
		if (activeActivity != null && isActive()) {
			String name = activeActivity.getClass().getName();

			if (name.indexOf("MusicPlayActivity") > 0)
				return true;

			if (name.indexOf("MainActivity") > 0) {
				Fragment f = FragmentControl.getInstance().getTopFragment();

				if (f != null) {
					String fname = f.getClass().getName();
					if (fname.indexOf("MusicPlayFragment") > 0)
						return true;
				}
			}
		}
		return false;
	}

	/**
	 * Set on every resume and not cleared on pause, so getCurActivity returns the last resumed
	 * activity even while in the background.
	 */
	Activity activeActivity;

	/**
	 * Zero until the first pause, which is how activityOnResume tells the first resume apart from
	 * a return.
	 */
	long lastpausetime;

	public void activityOnResume(Activity act) {
		bactive = true;
		activeActivity = act;
		long now = (new Date()).getTime();
		long timediff = now - lastpausetime;

		// bactive and activeActivity are updated before this check, so foreground tracking works
		// even when the rest is skipped.
		if (!AppInfo.isPriavateInfo()) {
			return;
		}
		// A return after more than 30 s, for example paused at t and resumed at t+45000 ms, saves
		// TimeControl. If a splash is due, it shows an interstitial when ad optimisation is on or
		// startType is 1, and starts SplashActivity otherwise.
		if (lastpausetime != 0 && timediff > 30000) {
			TimeControl.getInstance().save();
			// 开页面
			if (LocalADMgr.getInstance().showSplash() && act != null) {
				boolean isOptimize=LocalADMgr.getInstance().isOptimizeAd();
				int startType=LocalADMgr.getInstance().getStartType();
				if(isOptimize||startType==1){
					//优化显示插屏广告
					LocalADMgr.getInstance().showInterAd();
				}else{
					//------------------闪屏广告-----------------------------------
					Intent intent = new Intent(act, SplashActivity.class);
					act.startActivity(intent);
				}
			}
		}
		// Any return after more than 2 s schedules a clipboard check unless ads are set to show
		// late, so a 45 s absence takes both branches.
		if (lastpausetime != 0 && timediff > 2000 && !LocalADMgr.getInstance().isDelayShowAD() ) {
			// 检查是否有剪贴内容
			getPasteString(act);
		}
	}

	int pauseintersec = 0;

	/**
	 * Stores the pause time in ms for activityOnResume's 30 s and 2 s thresholds.
	 */
	public void activityOnPause(Activity act) {
		bactive = false;
		lastpausetime = (new Date()).getTime();
	}

	// 已start但尚未stop的activity计数
	int refCount = 0;
	/**
	 * Set when activityOnStop pauses playback in the background, and read and reset by the next
	 * activityOnStart so the notice shows once.
	 */
	boolean bshowstoptip = false;

	/**
	 * Start and stop return early under the same isPriavateInfo check, so refCount stays balanced
	 * either way.
	 */
	public void activityOnStop(Activity act) {
		if (!AppInfo.isPriavateInfo()) {
			return;
		}
		refCount--; // 为0的时候说明用户按home键或者退出到bg了
		if (refCount == 0) {
			TimeControl.getInstance().save();
			// backplaystop defaults to false, so nothing is paused unless that setting has been
			// saved as true.
			boolean needpause = ConfMgr.getBoolValue("appconfig", "backplaystop", false);

			if (needpause) {
				// 非会员播放较长时间的音乐时不能后台播放
				// 在后台开始播放的，停止播放，需要用户确认一下，因为也不是所有都是
				// 后台播放，有可能是在手机睡眠状态下或者接电话等操作。

				if (ModMgr.getUserMgr().vipStatus() != 1) {
					boolean bplay = MusicControl.getInstance().isPlaying();
					if (bplay) {
						MusicItem it = MusicControl.getInstance().getPlayMusic();
						// Only tracks whose duration is over 800, in whatever unit
						// MusicItem.duration uses, are paused for non-VIP users; the tip then
						// appears on the next start.
						if (it != null && it.duration > 800) {
							if (bplay) {
								MusicControl.getInstance().Pause();
								bshowstoptip = true;
								return;
							}
						}
					}
				}
			}
		}
	}

	Activity tipactivity;

	public void activityOnStart(Activity act) {
		if (!AppInfo.isPriavateInfo()) {
			return;
		}
		refCount++;
		// The tip shows only if the user is still not VIP. Confirming resumes playback through
		// mLsn1; cancelling leaves it paused.
		if (bshowstoptip && ModMgr.getUserMgr().vipStatus() != 1) {
			// 需要提示了。
			new AlertDialog.Builder(act)
					.setMessage("非会员收听较长音乐时不能后台播放，请将轻音社置于前台收听哦")
					.setPositiveButton("确定", mLsn1)
					.setNegativeButton("取消", null)
					.show();
			bshowstoptip = false;
			tipactivity = act; // 记录弹出提示的activity
		}
	}

	/**
	 * Positive-button handler of the background-play tip; it resumes the track that activityOnStop
	 * paused.
	 */
	DialogInterface.OnClickListener mLsn1 = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			MusicControl.getInstance().Resume();
		}
	};

	DialogInterface.OnClickListener mLsn2 = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (tipactivity != null) {
				Intent intent = new Intent(tipactivity, VipInfoActivity.class);
				tipactivity.startActivity(intent);
			}
		}
	};

	public Activity getCurActivity() {
		return activeActivity;
	}

	/**
	 * Reads the clipboard 1 s later on the message loop. Text that contains the marker after
	 * position 0 is cleared from the clipboard, the part after the two-character tag is decrypted
	 * with EasyAES, and a non-empty result is passed with the activity to
	 * UploadRadioMgr.loaduserradio. Any exception, including a clip with no text, is printed and
	 * dropped.
	 */
	private void getPasteString(final Activity act) {
		MessageManager.getInstance().asyncRun(1000, new MessageManager.Runner() {
			@Override
			public void call() {
				try {
					ClipboardManager cmb = null;
					cmb = (ClipboardManager) act.getSystemService(Context.CLIPBOARD_SERVICE);

					ClipData clipdata = cmb.getPrimaryClip();
					if (clipdata != null)
					{
						if (clipdata.getItemCount() > 0) {
							ClipData.Item it = clipdata.getItemAt(0);
							CharSequence str = it.getText();
							pasteString = str.toString();
							if (!TextUtils.isEmpty(pasteString)) {
								int uinfoIndex = pasteString.indexOf(";-/复制打开轻音社>>");
                                if (uinfoIndex > 0) {
                                    clearClip();
                                    int openTag = pasteString.indexOf("ㄍㄍ");
                                    String newuserinfo=pasteString.substring(openTag + 2);
                                    newuserinfo= EasyAES.decryptString(newuserinfo);
									if (!TextUtils.isEmpty(newuserinfo)) {
                                        UploadRadioMgr.getInstance().loaduserradio(act, newuserinfo);
                                    }
                                }
							}
						}
					}
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}


	// 清除剪贴板
	public void clearClip() {
		// Replaces the primary clip with an empty plain-text clip, so the same pasted text is not
		// handled again on the next return to the app.
		ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		if (cmb == null)
			return;
		try {
			ClipData cliptmp = cmb.getPrimaryClip();
			cmb.setPrimaryClip(cliptmp);
			cmb.setPrimaryClip(ClipData.newPlainText("", ""));
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

    private static final String OSSEndpoint = "http://oss-cn-hangzhou.aliyuncs.com";
    /**
     * Builds the OSS client once, on the main thread, with credentials from STSGetter, 15 s
     * connect and socket timeouts, at most 5 concurrent requests and 2 retries; later calls return
     * the same client.
     */
    public OSS getOssClient(){
	    KwDebug.mustMainThread();
        if(oss==null) {
            STSGetter stsGetter = new STSGetter();
            ClientConfiguration conf = new ClientConfiguration();
            conf.setConnectionTimeout(15 * 1000); // 连接超时，默认15秒
            conf.setSocketTimeout(15 * 1000); // socket超时，默认15秒
            conf.setMaxConcurrentRequest(5); // 最大并发请求书，默认5个
            conf.setMaxErrorRetry(2); // 失败后最大重试次数，默认2次
            oss = new OSSClient(App.getInstance(), OSSEndpoint, stsGetter, conf);
        }
       return oss;
	}

	public static boolean isNightMode=false;
	/**
	 * Adds a transparent-format overlay view tinted with night_mask to the given activity's
	 * window; it takes neither focus nor touches, so the activity stays usable. Each call adds a
	 * new overlay.
	 */
	public void ChangeToNight(Activity act){
		WindowManager.LayoutParams pm = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSPARENT);
		WindowManager localWindowManager = (WindowManager)act.getSystemService(Context.WINDOW_SERVICE);
		View V =  new View(act);
		localWindowManager.addView(V,pm);
		V.setBackgroundResource(R.color.night_mask);

	}
	public IWXAPI getWXAPI(){
		return msgApi;
	}

}
