/*
 * Maps a numeric directory id to a folder under APP_DIR on external storage, creating the folder
 * on first use. Unknown ids still get a folder, e.g. 7 gives "dir7/", and id 0 gives the app
 * folder itself.
 */
package com.zenbedor.base.utils;

import android.os.Environment;

import java.io.File;

// 应用在存储卡上的目录，getDir返回的路径以"/"结尾，目录不存在时创建
public final class KwDirs {
	// 存储卡根目录
	public static String SD_ROOTPATH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;

	private static final String APP_DIR = "konking" + File.separator;

	private KwDirs() {
	}

	public static String getDir(int id) {
		String sub;
		switch (id) {
		case 0: // 应用根目录
			sub = "";
			break;
		case 2: // 日志
			sub = "log";
			break;
		case 4: // 小图缓存
			sub = "smallpic";
			break;
		case 6: // 缩略图
			sub = "thumb";
			break;
		case 9: // 喜欢列表
			sub = "like";
			break;
		case 10: // 保存的图片
			sub = "pictures";
			break;
		case 17: // 数据缓存
			sub = "cache";
			break;
		case 20: // 图片缓存
			sub = "imagecache";
			break;
		case 21: // 下载（闪屏图片、安装包）
			sub = "download";
			break;
		case 23: // 临时文件
			sub = "temp";
			break;
		case 24: // 下载的音乐
			sub = "music";
			break;
		default:
			sub = "dir" + id;
			break;
		}
		// SD_ROOTPATH is read on every call, so reassigning it changes later results. The path is
		// returned even if mkdirs fails.
		String path = SD_ROOTPATH + APP_DIR + (sub.length() > 0 ? sub + File.separator : "");
		File f = new File(path);
		if (!f.exists()) {
			f.mkdirs();
		}
		return path;
	}
}
