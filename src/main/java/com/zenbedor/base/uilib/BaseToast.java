/*
 * Both show paths end in showToast, which cancels the previous toast before making the next one,
 * so m_toast always holds the one shown last.
 */
package com.zenbedor.base.uilib;

import android.os.Looper;
import android.widget.Toast;

import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.konking.App;

/**
 * Short toasts over the application context. A call from a worker thread is moved to the main
 * thread. A new toast replaces the one still showing.
 */
public class BaseToast {
	private static Toast m_toast;

	public static void show(final String msg) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			showToast(msg);
			return;
		}
		MessageManager.getInstance().asyncRun(new MessageManager.Runner() {
			@Override
			public void call() {
				showToast(msg);
			}
		});
	}

	public static void show(int resId) {
		// The string is resolved on the caller's thread, before any hand-off.
		show(App.getInstance().getString(resId));
	}

	private static void showToast(String msg) {
		if (m_toast != null) {
			m_toast.cancel();
		}
		m_toast = Toast.makeText(App.getInstance(), msg, Toast.LENGTH_SHORT);
		m_toast.show();
	}
}
