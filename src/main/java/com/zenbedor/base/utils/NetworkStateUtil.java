/*
 * Answers whether a network is connected. After init(), it watches connectivity broadcasts and
 * notifies OBSERVER_APP observers only when the connected or Wi-Fi flag actually changes.
 * lastConnected and lastWifi hold the last reported state, shared between init() and the receiver,
 * which runs on the main thread. release() unregisters the receiver so init() can register again.
 */
package com.zenbedor.base.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.zenbedor.core.messagemgr.MessageID;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.observers.IAppObserver;
import com.zenbedor.konking.App;

// 网络状态：查询是否可用，网络变化时通知OBSERVER_APP
public final class NetworkStateUtil {
	private static BroadcastReceiver receiver;
	private static boolean lastConnected;
	private static boolean lastWifi;

	private NetworkStateUtil() {
	}

	private static NetworkInfo getActiveInfo() {
		ConnectivityManager cm = (ConnectivityManager) App.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	public static boolean isAvaliable() {
		NetworkInfo info = getActiveInfo();
		return info != null && info.isConnected();
	}

	private static boolean isWifi() {
		NetworkInfo info = getActiveInfo();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	// 2.2以前的HttpURLConnection复用连接有问题
	public static void disableConnectionReuseIfNecessary() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
			// The property applies to connections opened afterwards, so this must run before any
			// HTTP request.
			System.setProperty("http.keepAlive", "false");
		}
	}

	public static void init() {
		if (receiver != null) {
			return;
		}
		// The current state is recorded before registering, so a broadcast that arrives right
		// after registration with no real change is dropped.
		lastConnected = isAvaliable();
		lastWifi = isWifi();
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Captured as final locals so observers get the state seen when the broadcast
				// arrived, not the state at whatever time the async notify runs.
				final boolean connected = isAvaliable();
				final boolean wifi = isWifi();
				if (connected == lastConnected && wifi == lastWifi) {
					return;
				}
				lastConnected = connected;
				lastWifi = wifi;
				MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_APP, new MessageManager.Caller<IAppObserver>() {
					@Override
					public void call() {
						ob.IAppObserver_NetworkStateChanged(connected, wifi);
					}
				});
			}
		};
		App.getInstance().registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	public static void release() {
		if (receiver != null) {
			try {
				App.getInstance().unregisterReceiver(receiver);
			} catch (IllegalArgumentException e) {
				// 没有注册
			}
			receiver = null;
		}
	}
}
