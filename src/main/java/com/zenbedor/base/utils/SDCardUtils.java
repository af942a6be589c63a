/*
 * Registers, once, a receiver for external-storage mount, unmount and removal broadcasts, and
 * forwards the resulting availability to OBSERVER_APP observers. Once set, the receiver stays
 * registered with the App context.
 */
package com.zenbedor.base.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;

import com.zenbedor.core.messagemgr.MessageID;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.observers.IAppObserver;
import com.zenbedor.konking.App;

// 存储卡状态：插拔时通知OBSERVER_APP
public final class SDCardUtils {
	private static BroadcastReceiver receiver;

	private SDCardUtils() {
	}

	public static void init() {
		if (receiver != null) {
			return;
		}
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Availability is read from the current storage state rather than from the action,
				// so only a mounted state reports true.
				final boolean available = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
				MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_APP, new MessageManager.Caller<IAppObserver>() {
					@Override
					public void call() {
						ob.IAppObserver_SDCardStateChanged(available);
					}
				});
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		filter.addAction(Intent.ACTION_MEDIA_REMOVED);
		// Media broadcasts carry a file: data URI, so without this scheme the filter would match
		// none of them.
		filter.addDataScheme("file");
		App.getInstance().registerReceiver(receiver, filter);
	}
}
