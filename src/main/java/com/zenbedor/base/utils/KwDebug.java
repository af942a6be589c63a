/*
 * Soft assertions and stack-trace helpers. A failed check is logged with the stack of the call
 * site, captured by creating a Throwable there, and execution then continues.
 */
package com.zenbedor.base.utils;

import android.os.Looper;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

// 调试断言：条件不成立时只记录日志和调用栈，不抛异常
public final class KwDebug {
	private static final String TAG = "KwDebug";

	private KwDebug() {
	}

	public static void classicAssert(boolean b) {
		if (!b) {
			Log.e(TAG, "assert failed", new Throwable());
		}
	}

	public static void classicAssert(boolean b, String msg) {
		if (!b) {
			Log.e(TAG, "assert failed: " + msg, new Throwable());
		}
	}

	public static void classicAssert(boolean b, Throwable t) {
		if (!b) {
			Log.e(TAG, "assert failed", t);
		}
	}

	// 要求在主线程调用
	public static void mustMainThread() {
		// A thread without a Looper gets null here, which also counts as being off the main
		// thread.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			Log.e(TAG, "not on main thread: " + Thread.currentThread().getName(), new Throwable());
		}
	}

	public static String throwable2String(Throwable t) {
		if (t == null) {
			return "";
		}
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		// printStackTrace also writes the cause chain, so the text matches what a log would show.
		t.printStackTrace(pw);
		pw.flush();
		return sw.toString();
	}
}
