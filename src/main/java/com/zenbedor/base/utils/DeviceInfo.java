/*
 * Keeps the screen size and device identifiers in static fields for the rest of the app. init
 * fills in the identifiers and the MAC address, while initScreenInfo must be called with an
 * Activity before WIDTH and HEIGHT are read. Every reader catches its own errors and yields ""
 * instead.
 */
package com.zenbedor.base.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.konking.App;

import java.util.UUID;

// 设备信息：屏幕尺寸和设备标识
public final class DeviceInfo {
	public static int WIDTH; // 屏幕宽（像素），initScreenInfo之前为0
	public static int HEIGHT; // 屏幕高（像素）
	public static String DEVICE_ID = ""; // 上报用的设备标识
	public static String DEVICE_ID_REAL = ""; // 手机的IMEI，取不到时为""
	public static String MAC_ADDR = ""; // wifi的MAC地址，取不到时为""

	private DeviceInfo() {
	}

	public static void init() {
		reloadDeviceid();
		MAC_ADDR = readMac();
	}

	// 取得电话权限后重新读取
	public static void reloadDeviceid() {
		// Order of choice: the IMEI as it is, then "a_" plus ANDROID_ID, then a saved random id.
		// DEVICE_ID_REAL is refreshed on every call.
		DEVICE_ID_REAL = readImei();
		if (!TextUtils.isEmpty(DEVICE_ID_REAL)) {
			DEVICE_ID = DEVICE_ID_REAL;
			return;
		}
		String aid = getAndroidID();
		if (!TextUtils.isEmpty(aid)) {
			DEVICE_ID = "a_" + aid;
			return;
		}
		// 都取不到时用一个随机的，保存下来保持不变
		String rand = ConfMgr.getStringValue("appconfig", "randdeviceid", "");
		if (TextUtils.isEmpty(rand)) {
			// A UUID without its four hyphens is 32 hex digits, so the id is "r_" plus 32
			// characters; it is stored so that later calls reuse it.
			rand = "r_" + UUID.randomUUID().toString().replace("-", "");
			ConfMgr.setStringValue("appconfig", "randdeviceid", rand, false);
		}
		DEVICE_ID = rand;
	}

	public static String getAndroidID() {
		try {
			String id = Settings.Secure.getString(App.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
			return id == null ? "" : id;
		} catch (Exception e) {
			return "";
		}
	}

	public static void initScreenInfo(Activity act) {
		DisplayMetrics dm = new DisplayMetrics();
		act.getWindowManager().getDefaultDisplay().getMetrics(dm);
		WIDTH = dm.widthPixels;
		HEIGHT = dm.heightPixels;
	}

	@SuppressLint({"MissingPermission", "HardwareIds"})
	private static String readImei() {
		try {
			TelephonyManager tm = (TelephonyManager) App.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
			// A null service or a null id yields "", the same as a failure.
			String id = tm == null ? null : tm.getDeviceId();
			return id == null ? "" : id;
		} catch (Exception e) {
			// 没有电话权限
			return "";
		}
	}

	@SuppressLint({"MissingPermission", "HardwareIds"})
	private static String readMac() {
		try {
			WifiManager wm = (WifiManager) App.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wm == null ? null : wm.getConnectionInfo();
			String mac = info == null ? null : info.getMacAddress();
			return mac == null ? "" : mac;
		} catch (Exception e) {
			return "";
		}
	}
}
