/*
 * Runs music playback as an Android service that is both started and bound, with static helpers
 * that start, bind and command it. A static ConnectStatus is shared by connect(), disconnect(),
 * the ServiceConnection and onDestroy. It decides whether connect() may bind again and whether
 * init() runs on a connection. Action intents from the static player helpers reach onStartCommand
 * and go to AudioPlayer. The headset receiver pauses AudioPlayer when wired or Bluetooth
 * headphones disconnect.
 */
package com.zenbedor.ui.music.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;

import com.zenbedor.base.log.LogMgr;
import com.zenbedor.base.utils.KwDebug;
import com.zenbedor.base.utils.KwDirs;
import com.zenbedor.base.utils.KwFileUtils;
import com.zenbedor.core.messagemgr.MessageID;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.messagemgr.ThreadMessageHandler;
import com.zenbedor.core.observers.IAppObserver;
import com.zenbedor.konking.App;
import com.zenbedor.mod.music.MediaBtnReceiver;

public class MusicService extends Service {
	private static final String TAG = "MusicService";
	private static ThreadMessageHandler downloadThreadHandler;
	private static KwServiceConnection connection = new KwServiceConnection();

	private enum ConnectStatus {
		NO_CONNECT, BINDING, CONNECTED, DISCONNECTED, REBINDING
	}

	private static ConnectStatus status = ConnectStatus.NO_CONNECT;

	public static void connect() {
		KwDebug.mustMainThread();

		// Binding goes ahead only from NO_CONNECT or DISCONNECTED; a call while BINDING, REBINDING
		// or CONNECTED returns without effect.
		if (status != ConnectStatus.NO_CONNECT
				&& status != ConnectStatus.DISCONNECTED) {
			return;
		}

		// 启动并绑定后台服务
		Context con = App.getInstance().getApplicationContext();
		Intent i = new Intent(con, MusicService.class);

		con.startService(i);

		// If bindService returns false the status stays as it was, so a later connect() tries
		// again, although the service has already been started above. The choice between BINDING
		// and REBINDING decides whether onServiceConnected runs init().
		if (con.bindService(i, connection, BIND_AUTO_CREATE)) {
			if (status == ConnectStatus.NO_CONNECT) {
				status = ConnectStatus.BINDING;
			} else {
				status = ConnectStatus.REBINDING;
			}
		}
	}

	public static void disconnect() {
		KwDebug.mustMainThread();

		if (status != ConnectStatus.CONNECTED) {
			return;
		}

		status = ConnectStatus.DISCONNECTED;

		Context con = App.getInstance().getApplicationContext();
		App.getInstance().getApplicationContext().unbindService(connection);
		Intent i = new Intent(con, MusicService.class);
		// Once the unbound, stopped service is destroyed, onDestroy calls connect() again unless
		// App.isExiting() is true.
		App.getInstance().getApplicationContext().stopService(i);
	}

	public static boolean isConnected() {
		return status == ConnectStatus.CONNECTED;
	}

	private static class KwServiceConnection implements ServiceConnection {
		public void onServiceDisconnected(ComponentName name) {
			// Setting DISCONNECTED here lets a later connect() bind again, and that bind is
			// recorded as REBINDING.
			status = ConnectStatus.DISCONNECTED;
		}

		public void onServiceConnected(ComponentName name, IBinder service) {
			LogMgr.i(TAG, "ServiceConnected");
			LogMgr.i("service", "musicservice start");
			// init() runs only when the connection began as BINDING. For example, NO_CONNECT then
			// BINDING then this callback runs init(), while DISCONNECTED then REBINDING then this
			// callback does not; both end CONNECTED.
			if (status == ConnectStatus.BINDING) {
				init();
			}

			status = ConnectStatus.CONNECTED;
		}
	}

	private static void init() {

	}

	private PowerManager.WakeLock mWakelock;

	@Override
	public final IBinder onBind(Intent intent) {
		// A plain Binder with no methods, so binding serves only to keep the service created and
		// to drive status through KwServiceConnection.
		return new Binder();
	}

	private BroadcastReceiver headsetPlugReceiver = new BroadcastReceiver() {
		private BluetoothDevice getBluetoothDevice(Intent intent) {
			return intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED
					.equals(action)) {
				// The adapter-wide HEADSET profile must be disconnected, and DeviceIdentifier must
				// class the intent's device as HEADPHONES, before a playing track is paused.
				if (BluetoothAdapter.getDefaultAdapter().getProfileConnectionState(
						BluetoothProfile.HEADSET) == BluetoothHeadset.STATE_DISCONNECTED) {
					BluetoothDevice device = getBluetoothDevice(intent);
					if (device != null
							&& DeviceIdentifier.getDeviceType(device) == DeviceIdentifier.DeviceType.HEADPHONES) {
						if (AudioPlayer.getInstance().isPlaying()) {
							LogMgr.writeserverlog("headsetPlugReceiver Pause1");
							AudioPlayer.getInstance().Pause();
						}
					}
				}
			} else if (Intent.ACTION_HEADSET_PLUG.equals(action)) {
				// 有线耳机插入，状态变化
				if (intent.hasExtra("state")) {
					// The platform sends state 0 when a wired headset is unplugged and 1 when it
					// is plugged in, so only unplugging pauses; the default 0 is read only after
					// hasExtra confirms the key.
					if (intent.getIntExtra("state", 0) == 0) {
						if (AudioPlayer.getInstance().isPlaying()) {
							LogMgr.writeserverlog("headsetPlugReceiver Pause2");
							AudioPlayer.getInstance().Pause();
						}
					}
				}
			}
		}
	};

	@Override
	public final void onCreate() {
		super.onCreate();
		LogMgr.d("DENSITY", "onCreate--");
		// Notifier.init calls startForeground, so the service is in the foreground before the
		// player is set up.
		Notifier.getInstance().init(this);

		AudioPlayer.getInstance().initplayer();

		registerHeadsetPlugReceiver();
	}

	@Override
	public final void onDestroy() {
		LogMgr.i("service", "musicservice stop");
		Notifier.getInstance().stopForeground();
		// When the app is exiting, status returns to NO_CONNECT and the directory from
		// KwDirs.getDir(6) is deleted. Otherwise the service is started and bound again at once
		// and reaches onServiceConnected as REBINDING.
		if (App.isExiting()) {
			status = ConnectStatus.NO_CONNECT;
			KwFileUtils.deleteFile(KwDirs.getDir(6));

		} else {
			status = ConnectStatus.DISCONNECTED;
			MusicService.connect();
		}

	}

	@Override
	public final void onLowMemory() {

		MessageManager.getInstance().syncNotify(MessageID.OBSERVER_APP,
				new MessageManager.Caller<IAppObserver>() {
					public void call() {
						ob.IAppObserver_OnLowMemory();
					}
				});

		super.onLowMemory();
		System.gc();
	}

	// ////////////////////////////////////////播放控制相关代码////////////////////////////////////////////

	private static String ACTION_START = "ACTION_START";
	private static String ACTION_PREVIOUS = "ACTION_PREVIOUS";
	private static String ACTION_NEXT = "ACTION_NEXT";
	private static String ACTION_PAUSE = "ACTION_PAUSE";
	private static String ACTION_GONE = "ACTION_GONE";
	private static String ACTION_STOP = "ACTION_STOP";

	/**
	 * Each helper sends an action intent through startService. That creates the service first if
	 * needed, running onCreate, and then delivers the intent to onStartCommand.
	 */
	public static void startPlayerService() {
		Intent intent = new Intent(App.getInstance(), MusicService.class);
		intent.setAction(ACTION_START);

		App.getInstance().startService(intent);
	}

	public static void playerPreviousService() {
		Intent intent = new Intent(App.getInstance(), MusicService.class);
		intent.setAction(ACTION_PREVIOUS);
		App.getInstance().startService(intent);
	}

	public static void playerNextService() {
		Intent intent = new Intent(App.getInstance(), MusicService.class);
		intent.setAction(ACTION_NEXT);
		App.getInstance().startService(intent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent or one without an action is ignored, and unmatched actions fall through.
		// START_NOT_STICKY means the system does not recreate the service after killing it unless
		// start intents are pending.
		if (null != intent && null != intent.getAction()) {
			if (ACTION_START.equals(intent.getAction())) {
				AudioPlayer.getInstance().play();
			} else if (ACTION_PREVIOUS.equals(intent.getAction())) {
				AudioPlayer.getInstance().preMusic();

			} else if (ACTION_NEXT.equals(intent.getAction())) {
				AudioPlayer.getInstance().nextMusic();

			} else if (ACTION_PAUSE.equals(intent.getAction())) {

				AudioPlayer.getInstance().Pause();
			}

		}

		return Service.START_NOT_STICKY;

	}

	private void registerHeadsetPlugReceiver() {
		// One receiver is registered under two filters, wired plug events and Bluetooth headset
		// connection changes; onReceive tells them apart by action.
		MediaBtnReceiver.toggleEnable(this, true);
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
		registerReceiver(headsetPlugReceiver, intentFilter);
		final IntentFilter bluetoothFilter = new IntentFilter(
				BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
		registerReceiver(headsetPlugReceiver, bluetoothFilter);
	}
}
