/*
 * Loads a local image file into a full-size Bitmap, returning null for an empty path, an
 * undecodable file, or when decoding runs out of memory.
 */
package com.zenbedor.base.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

public final class ImageManager {
	private ImageManager() {
	}

	// 从本地文件读出位图，失败返回null（调用处的第二个参数都是false，不做处理）
	public static Bitmap getBitmap(String path, boolean unused) {
		if (TextUtils.isEmpty(path)) {
			return null;
		}
		try {
			return BitmapFactory.decodeFile(path);
		} catch (OutOfMemoryError e) {
			return null;
		}
	}
}
