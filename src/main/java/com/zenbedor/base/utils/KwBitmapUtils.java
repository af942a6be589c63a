/*
 * Bytes a bitmap's pixels occupy: row bytes times height, e.g. 400 × 50 = 20000; null gives 0.
 */
package com.zenbedor.base.utils;

import android.graphics.Bitmap;

public final class KwBitmapUtils {
	private KwBitmapUtils() {
	}

	// 位图占用的字节数
	public static int getBitmapsize(Bitmap bitmap) {
		if (bitmap == null) {
			return 0;
		}
		return bitmap.getRowBytes() * bitmap.getHeight();
	}
}
