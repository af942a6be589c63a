/*
 * Static logging front end with two paths. logRealMsg turns an event type plus a message, array or
 * map into one string and hands it to LogMgrImpl, which is initialised on first use. The v/d/i/w/e
 * methods write to a DebugLogger that only exists after setDebug(true) has been called. Until then
 * every debug call is silently dropped, even though mbDebug starts true. setTrace and
 * setDebugLevel store their values and apply them to the logger if it already exists; setDebug
 * applies the stored values when it creates one.
 */
package com.zenbedor.base.log;

import android.text.TextUtils;

import com.zenbedor.base.utils.KwDirs;

import java.util.Map;

/**
 * 提供打印日志功能
 * 
 */
public final class LogMgr {

    private static final String DEBUG_LOG_FILE = "fu_logcat.log";

    private static final String ENCODING = "utf-8";

    /**
     * Default level 3, handed to the logger when setDebug first creates it and changed later
     * through setDebugLevel.
     */
    private static volatile int mDebugLevel = 3;

    private static DebugLogger mDebugLogger;
    
    private static volatile boolean mbDebug = true; // 是否在打印调试日志

    private static volatile boolean mbTrace; // 是否在打印错误栈

    private static LogMgrImpl mlogImpl = new LogMgrImpl();

    private static boolean mbInited = false;

    public static boolean logRealMsg(LogDef.LogType type, String msg) {
        return getLogImpl().logRealMsg(type.toString(), msg);
    }

    /**
     * Elements are joined with '|', so {"a","b","c"} becomes "a|b|c". A null or empty array sends
     * an empty string.
     */
    public static boolean logRealMsg(LogDef.LogType type, String[] args) {
        StringBuilder argList = new StringBuilder();

        if (args != null && args.length > 0) {
            argList.append(args[0]);

            for (int i = 1; i < args.length; i++) {
                argList.append('|');
                argList.append(args[i]);
            }
        }

        return getLogImpl().logRealMsg(type.toString(), argList.toString());
    }

    /**
     * Each entry becomes key:value, joined with '|' in the map's iteration order, so {id=5}
     * becomes "id:5". A null map sends an empty string.
     */
    public static boolean logRealMsg(LogDef.LogType type, Map<String, String> args) {
        StringBuilder argList = new StringBuilder();
        boolean bFirst = true;

        if (args != null) {
            for (Map.Entry<String, String> arg : args.entrySet()) {
                if (!bFirst) {
                    argList.append('|');
                } else {
                    bFirst = false;
                }

                argList.append(arg.getKey());
                argList.append(':');
                argList.append(arg.getValue());
            }
        }

        return getLogImpl().logRealMsg(type.toString(), argList.toString());
    }

    /**
     * Has no body, so calls have no effect.
     */
    public static void writeserverlog(String text) {
    }

    public static void v(String tag, String msg) {
        // Messages are dropped when debugging is off, no logger exists, or tag or msg is empty.
        // The lock is the tag String object itself, so only calls passing the same String instance
        // are serialised.
        if (mbDebug && mDebugLogger != null && !TextUtils.isEmpty(tag) && !TextUtils.isEmpty(msg)) {
            synchronized (tag) {
                mDebugLogger.v(tag, msg);
            }
        }
    }

    public static void d(String tag, String msg) {
        if (mbDebug && mDebugLogger != null && !TextUtils.isEmpty(tag) && !TextUtils.isEmpty(msg)) {
            synchronized (tag) {
                mDebugLogger.d(tag, msg);
            }
        }
    }

    public static void i(String tag, String msg) {
        if (mbDebug && mDebugLogger != null && !TextUtils.isEmpty(tag) && !TextUtils.isEmpty(msg)) {
            synchronized (tag) {
                mDebugLogger.i(tag, msg);
            }
        }
    }

    public static void w(String tag, String msg) {
        if (mbDebug && mDebugLogger != null && !TextUtils.isEmpty(tag) && !TextUtils.isEmpty(msg)) {
            synchronized (tag) {
                mDebugLogger.w(tag, msg);
            }
        }
    }

    public static void e(String tag, String msg) {
        if (mbDebug && mDebugLogger != null && !TextUtils.isEmpty(tag) && !TextUtils.isEmpty(msg)) {
            synchronized (tag) {
                mDebugLogger.e(tag, msg);
            }
        }
    }

    public static void e(String tag, Throwable e) {
        // Unlike the String overloads, only the tag is checked, so a null Throwable reaches the
        // logger.
        if (mbDebug && mDebugLogger != null && !TextUtils.isEmpty(tag)) {
            synchronized (tag) {
                mDebugLogger.e(tag, e);
            }
        }
    }

    public static synchronized void printStackTrace(Exception e) {
        if (mbDebug && mDebugLogger != null) {
            // 当做一种类型的标志来用
            mDebugLogger.e("BiaoQingDouException", e);
        }
    }

    /**
     * The logger is created only on the first enable, with the file under KwDirs.getDir(2) and the
     * current level. Disabling keeps the instance, and a later enable reuses it.
     */
    public static synchronized void setDebug(boolean bEnable) {
        mbDebug = bEnable;
        if (mbDebug && mDebugLogger == null) {
            mDebugLogger = DebugLogger.getLogger(KwDirs.getDir(2)
                    + DEBUG_LOG_FILE, mDebugLevel);

            // Applies any trace setting made through setTrace before the logger existed.
            if (mbTrace) {
                mDebugLogger.traceOn();
            } else {
                mDebugLogger.traceOff();
            }
        }
    }

    public static synchronized boolean isDebug() {
        return mbDebug;
    }

    public static synchronized void setTrace(boolean bEnable) {
        mbTrace = bEnable;
        if (mDebugLogger != null) {
            if (mbTrace) {
                mDebugLogger.traceOn();
            } else {
                mDebugLogger.traceOff();
            }
        }
    }

    public static synchronized boolean isTrace() {
        return mbTrace;
    }

    public static synchronized void setDebugLevel(int level) {
        mDebugLevel = level;
        if (mDebugLogger != null) {
            mDebugLogger.setLevel(mDebugLevel);
        }
    }

    public static synchronized int getDebugLevel() {
        return mDebugLevel;
    }

    /**
     * The class lock makes init run exactly once, even when several threads log their first event
     * at the same time.
     */
    private static synchronized LogMgrImpl getLogImpl() {
        if (!mbInited) {
            mlogImpl.init();
            mbInited = true;
        }

        return mlogImpl;
    }

    private LogMgr() {

    }

    static String logtext = "";
}
