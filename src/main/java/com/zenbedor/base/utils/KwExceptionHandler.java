/*
 * Installs itself once as the process-wide uncaught-exception handler, chaining to whatever
 * handler was set before. On a crash it writes the time, thread, version, the last recorded
 * topFragment and any additionalInfo, plus the stack trace, to a crash_<millis>.log file in the
 * KwDirs id 2 folder. It then hands the exception on.
 */
package com.zenbedor.base.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

// 全局异常捕获：崩溃时把调用栈和当时的页面写到日志目录，再交给系统原来的处理
public final class KwExceptionHandler implements Thread.UncaughtExceptionHandler {
	public static String topFragment = ""; // 当前最上层的页面
	public static long topFragmentChangeTime; // 最上层页面切换的时间

	private static String additionalInfo = "";
	private static boolean inited = false;

	private final Thread.UncaughtExceptionHandler m_default;

	private KwExceptionHandler(Thread.UncaughtExceptionHandler def) {
		m_default = def;
	}

	/**
	 * Synchronized together with the inited flag, so two callers cannot both install, which would
	 * chain one instance to another and log each crash twice.
	 */
	public static synchronized void init() {
		if (inited) {
			return;
		}
		inited = true;
		Thread.setDefaultUncaughtExceptionHandler(new KwExceptionHandler(Thread.getDefaultUncaughtExceptionHandler()));
	}

	// 附加到下一次崩溃记录里的信息
	public static void setAdditionalInfo(String info) {
		// Kept non-null so uncaughtException can call length() on it. It is not cleared there, so
		// it appears in every later crash record until set again.
		additionalInfo = info == null ? "" : info;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("time:").append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date())).append('\n');
			sb.append("thread:").append(thread.getName()).append('\n');
			sb.append("version:").append(AppInfo.VERSION_NAME).append('\n');
			sb.append("topFragment:").append(topFragment).append(" since:").append(topFragmentChangeTime).append('\n');
			if (additionalInfo.length() > 0) {
				sb.append("info:").append(additionalInfo).append('\n');
			}
			sb.append(KwDebug.throwable2String(ex));
			KwFileUtils.writeFile(KwDirs.getDir(2) + "crash_" + System.currentTimeMillis() + ".log", sb.toString().getBytes("UTF-8"));
		} catch (Throwable t) {
			// 记录失败也要交给系统处理
		}
		if (m_default != null) {
			m_default.uncaughtException(thread, ex);
		}
	}
}
