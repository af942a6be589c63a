/*
 * Writes log lines to logcat and appends the same lines, with a time stamp, to the file at the
 * given path. Each level method passes its android.util.Log priority to log, which drops anything
 * below the current level before any output. The level and the trace flag are volatile, so a
 * change made on one thread is seen by the others.
 */
package com.zenbedor.base.log;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 调试日志：输出到logcat并追加到文件。level用android.util.Log的级别，低于它的不输出；
 * traceOn时e(tag, Throwable)带调用栈。
 */
public final class DebugLogger {
	private final String m_path;
	private volatile int m_level;
	private volatile boolean m_trace = false;

	private DebugLogger(String path, int level) {
		m_path = path;
		m_level = level;
	}

	public static DebugLogger getLogger(String path, int level) {
		return new DebugLogger(path, level);
	}

	public void traceOn() {
		m_trace = true;
	}

	public void traceOff() {
		m_trace = false;
	}

	public void setLevel(int level) {
		m_level = level;
	}

	public void v(String tag, String msg) {
		log(Log.VERBOSE, "V", tag, msg);
	}

	public void d(String tag, String msg) {
		log(Log.DEBUG, "D", tag, msg);
	}

	public void i(String tag, String msg) {
		log(Log.INFO, "I", tag, msg);
	}

	public void w(String tag, String msg) {
		log(Log.WARN, "W", tag, msg);
	}

	public void e(String tag, String msg) {
		log(Log.ERROR, "E", tag, msg);
	}

	public void e(String tag, Throwable t) {
		if (t == null) {
			return;
		}
		// With tracing off, only the exception's toString is logged, without the stack.
		log(Log.ERROR, "E", tag, m_trace ? Log.getStackTraceString(t) : t.toString());
	}

	private void log(int priority, String name, String tag, String msg) {
		// Log priorities rise from VERBOSE to ERROR, so a level of Log.WARN drops v, d and i but
		// keeps w and e.
		if (priority < m_level) {
			return;
		}
		Log.println(priority, tag, msg);
		write(name + "/" + tag + ": " + msg);
	}

	/**
	 * Synchronized so that lines from different threads do not interleave; the file is opened in
	 * append mode and closed again for every line, so no handle stays open.
	 */
	private synchronized void write(String line) {
		OutputStream out = null;
		try {
			File f = new File(m_path);
			File parent = f.getParentFile();
			if (parent != null && !parent.exists()) {
				parent.mkdirs();
			}
			out = new FileOutputStream(f, true);
			String time = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
			out.write((time + " " + line + "\n").getBytes("UTF-8"));
		} catch (IOException e) {
			// 写不了文件时只输出到logcat
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					// ignore
				}
			}
		}
	}
}
