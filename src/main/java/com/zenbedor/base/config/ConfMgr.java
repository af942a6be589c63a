/*
 * Static front to a single BaseConfig kept in the app's files directory, giving typed getters with
 * defaults and setters that rewrite the whole file each time. All reads and writes go through
 * getConfig under the class lock, which loads the file on first use; observers are told of a
 * change only when asked, after the lock is released.
 */
package com.zenbedor.base.config;

import com.zenbedor.base.config.basic.BaseConfig;
import com.zenbedor.core.messagemgr.IConfigMgrObserver;
import com.zenbedor.core.messagemgr.MessageID;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.konking.App;

import java.io.File;

/**
 * 持久化的配置项，按节（section）和键保存在应用目录的ini文件里，每次设置立即写回文件。
 * 设置时最后一个参数为true，则在主线程通知OBSERVER_CONF：IConfigMgrObserver_ItemChanged(section, key)。
 */
public final class ConfMgr {
	private static final String CONF_FILE = "konking_conf.ini";

	private static BaseConfig config;
	private static String configPath;

	private ConfMgr() {
	}

	/**
	 * Reloads from disk whenever the files directory path differs from the cached one, dropping
	 * the old config.
	 */
	private static synchronized BaseConfig getConfig() {
		String path = new File(App.getInstance().getFilesDir(), CONF_FILE).getPath();
		if (config == null || !path.equals(configPath)) {
			config = new BaseConfig(path);
			config.load();
			configPath = path;
		}
		return config;
	}

	private static synchronized String getValue(String section, String key) {
		return getConfig().getValue(section, key);
	}

	/**
	 * The value is set and saved under the class lock, so writes from different threads are saved
	 * one at a time; the notification is sent after the lock is released.
	 */
	private static void setValue(final String section, final String key, String value, boolean notify) {
		synchronized (ConfMgr.class) {
			BaseConfig conf = getConfig();
			conf.setValue(section, key, value);
			conf.save();
		}
		if (notify) {
			MessageManager.getInstance().syncNotify(MessageID.OBSERVER_CONF, new MessageManager.Caller<IConfigMgrObserver>() {
				@Override
				public void call() {
					ob.IConfigMgrObserver_ItemChanged(section, key);
				}
			});
		}
	}

	public static String getStringValue(String section, String key, String def) {
		String v = getValue(section, key);
		return v == null ? def : v;
	}

	/**
	 * Surrounding spaces are ignored: " 42 " gives 42, while "4.2" or "abc" gives def.
	 */
	public static int getIntValue(String section, String key, int def) {
		String v = getValue(section, key);
		if (v == null) {
			return def;
		}
		try {
			return Integer.parseInt(v.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public static long getLongValue(String section, String key, long def) {
		String v = getValue(section, key);
		if (v == null) {
			return def;
		}
		try {
			return Long.parseLong(v.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/**
	 * Accepts true and false in any case, and 1 and 0; anything else, such as "yes", gives def.
	 */
	public static boolean getBoolValue(String section, String key, boolean def) {
		String v = getValue(section, key);
		if (v == null) {
			return def;
		}
		v = v.trim();
		if ("true".equalsIgnoreCase(v) || "1".equals(v)) {
			return true;
		}
		if ("false".equalsIgnoreCase(v) || "0".equals(v)) {
			return false;
		}
		return def;
	}

	public static void setStringValue(String section, String key, String value, boolean notify) {
		setValue(section, key, value, notify);
	}

	public static void setIntValue(String section, String key, int value, boolean notify) {
		setValue(section, key, String.valueOf(value), notify);
	}

	public static void setLongValue(String section, String key, long value, boolean notify) {
		setValue(section, key, String.valueOf(value), notify);
	}

	/**
	 * Booleans are written as true or false, which getBoolValue reads back.
	 */
	public static void setBoolValue(String section, String key, boolean value, boolean notify) {
		setValue(section, key, value ? "true" : "false", notify);
	}
}
