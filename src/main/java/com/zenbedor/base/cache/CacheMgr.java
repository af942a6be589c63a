/*
 * Stores one text value per category and key as a small JSON map in its own file, together with
 * its save time and lifetime. read and isOutOfTime each re-parse the file, so freshness and
 * content are separate questions: callers check isOutOfTime and may still read stale data. All
 * public methods lock the single instance, so calls from different threads run one at a time.
 */
package com.zenbedor.base.cache;

import android.text.TextUtils;

import com.zenbedor.base.utils.JsonUtils;
import com.zenbedor.base.utils.KwDirs;
import com.zenbedor.base.utils.KwFileUtils;
import com.zenbedor.base.utils.Md5Helper;

import java.util.HashMap;
import java.util.Map;

/**
 * 按类别保存的文本缓存。每项一个文件，记录保存时间、有效秒数和版本；
 * 过期后isOutOfTime返回true，read仍可读出。
 */
public final class CacheMgr {
	private static final CacheMgr instance = new CacheMgr();

	public static CacheMgr getInstance() {
		return instance;
	}

	private CacheMgr() {
	}

	private static String categoryDir(String category) {
		return KwDirs.getDir(17) + category + "/";
	}

	/**
	 * The key is hashed, so any string gives a valid file name; the same key in two categories
	 * gives two files.
	 */
	private static String itemPath(String category, String key) {
		return categoryDir(category) + Md5Helper.toMD5(key);
	}

	// seconds: 有效时间; ver: 数据的版本
	public synchronized void cache(String category, int seconds, int ver, String key, String data) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("time", String.valueOf(System.currentTimeMillis()));
		map.put("seconds", String.valueOf(seconds));
		map.put("ver", String.valueOf(ver));
		map.put("data", data == null ? "" : data);
		KwFileUtils.mkdir(categoryDir(category));
		try {
			KwFileUtils.writeFile(itemPath(category, key), JsonUtils.mapToJson(map).getBytes("UTF-8"));
		} catch (java.io.UnsupportedEncodingException e) {
			// UTF-8总是支持的
		}
	}

	private Map<String, String> load(String category, String key) {
		String path = itemPath(category, key);
		if (!KwFileUtils.isExist(path)) {
			return null;
		}
		return JsonUtils.jsonToMap(KwFileUtils.fileRead(path));
	}

	// 没有缓存时返回null
	public synchronized String read(String category, String key) {
		Map<String, String> map = load(category, key);
		return map == null ? null : map.get("data");
	}

	// 没有缓存或已经过期
	public synchronized boolean isOutOfTime(String category, String key) {
		Map<String, String> map = load(category, key);
		if (map == null) {
			return true;
		}
		try {
			long time = Long.parseLong(map.get("time"));
			long seconds = Long.parseLong(map.get("seconds"));
			return System.currentTimeMillis() - time > seconds * 1000;
		} catch (NumberFormatException e) {
			return true;
		}
	}

	// 清除一个类别，category为null时清除全部
	public synchronized void cleanCategory(String category) {
		if (TextUtils.isEmpty(category)) {
			KwFileUtils.deleteFile(KwDirs.getDir(17));
			KwFileUtils.mkdir(KwDirs.getDir(17));
		} else {
			KwFileUtils.deleteFile(categoryDir(category));
		}
	}
}
