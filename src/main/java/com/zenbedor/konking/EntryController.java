/*
 * Runs the app's one-time startup from the entry activity and tells observers when it is done. The
 * first onCreate sets isIniting, calls doInit and schedules a touch of disappearTrigger after the
 * welcome delay from LocalADMgr; doInit's background database step adds the second touch. The
 * trigger's listener runs doDisappear through MessageManager, which marks startup finished and
 * sends IAppObserver_InitFinished to OBSERVER_APP observers. Calls made while startup is running
 * return at once, and later calls go straight to doDisappear. doInit also starts a server check
 * that may switch HttpSession to a proxy.
 */
package com.zenbedor.konking;

import android.app.Activity;
import android.content.Context;

import com.facebook.common.logging.FLog;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.base.config.LocalADMgr;
import com.zenbedor.base.config.basic.PrefsUtils;
import com.zenbedor.base.database.DatabaseCenter;
import com.zenbedor.base.http.HttpResult;
import com.zenbedor.base.http.HttpSession;
import com.zenbedor.base.log.LogMgr;
import com.zenbedor.base.utils.KwThreadPool;
import com.zenbedor.base.utils.KwTrigger;
import com.zenbedor.base.utils.NetworkStateUtil;
import com.zenbedor.base.utils.ShortCutUtils;
import com.zenbedor.core.messagemgr.MessageID;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.core.observers.IAppObserver;
import com.zenbedor.core.observers.ext.ListObserver;
import com.zenbedor.ui.common.CommentLikeMgr;
import com.zenbedor.ui.common.ConfigConstants;
import com.zenbedor.ui.common.ReportMgr;
import com.zenbedor.ui.emojinet.RequestorFactory;
import com.zenbedor.ui.music.service.MusicService;
import com.zenbedor.ui.video.AnimLikeMgr;
import com.zenbedor.umengkit.UmengEventTracker;

public class EntryController {
    /**
     * Matches the two touch() calls: the welcome delay ending and the background setup finishing.
     */
    private static final int WAIT_FINISH_STEP_NUM = 2;
    /**
     * Static, so this state outlives any one controller or activity for the life of the process.
     */
    private static boolean isInited = false;
    private static boolean isIniting = false;
    private KwTrigger disappearTrigger = new KwTrigger(WAIT_FINISH_STEP_NUM, new KwTrigger.Listener() {
        @Override
        public void trigger() {
            MessageManager.getInstance().asyncRun(new MessageManager.Runner() {
                @Override
                public void call() {
                    doDisappear();
                }
            });
        }
    });

    /**
     * Attached to OBSERVER_LIST during startup and detached in doDisappear; its callback is empty.
     */
    private ListObserver listob = new ListObserver() {
        public void IListObserver_loadComplete() {
        }
    };

    public EntryController() {
    }

    public void onCreate(final Activity activity) {
        // A second entry activity created mid-startup gets no call here; it is covered only by the
        // OBSERVER_APP notification the first run sends.
        if (isIniting) {
            return;
        }
        if (!isInited) {
            isIniting = true;
            LogMgr.d("EntryController", "onCreate");
            doInit(activity);
            MessageManager.getInstance().asyncRun(LocalADMgr.getInstance().welcomeShowMiliSeconds(),
                    new MessageManager.Runner() {
                        @Override
                        public void call() {
                            disappearTrigger.touch();
                            LogMgr.d("EntryController", "Trigger onCreate");
                        }
                    });
        } else {
            doDisappear();
        }
    }

    private static void initShortCut(Activity activity) {
        if (activity == null) {
            return;
        }
        Context context = App.getInstance().getApplicationContext();
        // The flag is saved even right after creating the shortcut, so createShortcut runs at most
        // once while the preference is kept.
        boolean hasAdd = PrefsUtils.loadPrefBoolean(context, "has_shortcut", false);
        if (!hasAdd) {
            String shortCutTitle = context.getString(R.string.app_name);
            int shortCutIcon = R.mipmap.ic_launcher;
            ShortCutUtils.createShortcut(activity, shortCutTitle, shortCutIcon);
        }
        PrefsUtils.savePrefBoolean(context, "has_shortcut", true);
    }

    private void checkCDNThread() {
        MessageManager.Runner runner = new MessageManager.Runner() {
            @Override
            public void call() {
            }
        };
        KwThreadPool.runThread(KwThreadPool.JobType.IMMEDIATELY, runner);
    }

    private void doInit(final Activity activity) {
        App.getInstance().init(activity);
        ConfigConstants.init(activity.getResources());

        Fresco.initialize(App.getInstance(), ConfigConstants.getImagePipelineConfig(activity));

        checkServer();
        checkCDNThread();

        LogMgr.d("EntryController", "doInit1");
        FLog.setMinimumLoggingLevel(FLog.WARN);

        ReportMgr.getInst().loadReport();

        LogMgr.d("EntryController", "doInit2");
        ModMgr.getUserMgr();
        AnimLikeMgr.getInst();
        CommentLikeMgr.getInst();

        MessageManager.getInstance().attachMessage(MessageID.OBSERVER_LIST, listob);

        // Database opening runs on a pool thread; an Error from it is printed and swallowed so the
        // remaining steps and the trigger touch still happen.
        KwThreadPool.runThread(KwThreadPool.JobType.IMMEDIATELY, new Runnable() {
            @Override
            public void run() {
                try {
                    DatabaseCenter.getInstance();
                } catch (Error error) {
                    error.printStackTrace();
                }

                // The remaining steps go through MessageManager.asyncRun, and this touch comes
                // only after the music, list and shortcut steps have run.
                MessageManager.getInstance().asyncRun(new MessageManager.Runner() {
                    @Override
                    public void call() {
                        if (!MusicService.isConnected()) {
                            MusicService.connect();
                        }

                        ModMgr.getListMgr();
                        initShortCut(activity);
                        disappearTrigger.touch();
                        LogMgr.d("EntryController", "Trigger DatabaseCenter");
                    }
                });
            }
        });
    }

    void checkServer() {
        if (NetworkStateUtil.isAvaliable()) {
            MessageManager.Runner runner = new MessageManager.Runner() {
                @Override
                public void call() {
                    // Up to two attempts; the server passes only when the body decoded as UTF-8 is
                    // exactly "ok". failCode keeps the code of the last non-null result, or 0 if
                    // every result was null.
                    int times = 2;
                    boolean ok = false;

                    int failCode = 0;
                    for (int i = 0; i < times; i++) {
                        HttpSession session = new HttpSession();
                        HttpSession.getString("http://json.media.example/app/v1/verify.dat");
                        HttpResult result = session.get("http://json.media.example/app/v1/verify.dat");
                        if (result != null && result.isOk() && result.data != null) {
                            String output = result.dataToString("UTF-8");
                            ok = "ok".equals(output);
                            if (ok) {
                                break;
                            }
                        }
                        if (result != null) {
                            failCode = result.code;
                        }
                        try {
                            // A 5 ms pause follows each failed attempt, the last one included.
                            Thread.sleep(5);
                        } catch (Exception e) {

                        }
                    }

                    // server unreachable: switch to the proxy
                    if (!ok) {
                        // Static flag on HttpSession; this code only ever sets it to true.
                        HttpSession.bUseProxy = true;
                        UmengEventTracker.trackUseProxy(failCode);
                    }
                }
            };
            KwThreadPool.runThread(KwThreadPool.JobType.IMMEDIATELY, runner);
        }
    }

    void initCache() {
        // The tip check runs on every seventh start count: 14 leaves remainder 0 and the cache
        // size is compared with 1024, 15 skips it; a missing count reads as 0 and also passes.
        int times = ConfMgr.getIntValue("appconfig", "app_start_times", 0);
        int remainder = times % 7;
        if (remainder == 0) {
            double cacheSize = RequestorFactory.getCacheSize();
            if (cacheSize > 1024) {
                MainActivity.getInstance().bshowClearCacheTip = true;
            }
        }
    }

    private void doDisappear() {
        // The first call clears isIniting and sets isInited so later onCreate calls take the fast
        // path; every call, first or later, sends the finished notification.
        if (!isInited) {
            isInited = true;
            isIniting = false;
            MessageManager.getInstance().detachMessage(MessageID.OBSERVER_LIST, listob);
        }

        MessageManager.getInstance().syncNotify(MessageID.OBSERVER_APP, new MessageManager.Caller<IAppObserver>() {
            @Override
            public void call() {
                ob.IAppObserver_InitFinished();
            }
        });
    }
}
