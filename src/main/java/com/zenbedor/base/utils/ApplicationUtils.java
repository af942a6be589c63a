/*
 * Registers a saved image file with the system media store and asks the media scanner to scan it,
 * so that it shows up in the gallery.
 */
package com.zenbedor.base.utils;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.zenbedor.konking.App;

import java.io.File;

public final class ApplicationUtils {
	private ApplicationUtils() {
	}

	// 把保存的图片登记到系统相册
	public static void notifySystemImage(String path, String name) {
		if (!KwFileUtils.isExist(path)) {
			return;
		}
		try {
			ContentValues values = new ContentValues(5);
			values.put(MediaStore.MediaColumns.TITLE, name);
			values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
			values.put(MediaStore.MediaColumns.DATA, path);
			values.put(MediaStore.MediaColumns.DATE_MODIFIED, System.currentTimeMillis() / 1000);
			// The MIME type comes from the lower-cased extension, with jpg mapped to jpeg;
			// DATE_MODIFIED is in seconds.
			values.put(MediaStore.MediaColumns.MIME_TYPE, "image/" + KwFileUtils.getFileExtension(path).toLowerCase().replace("jpg", "jpeg"));
			App.getInstance().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		} catch (Exception e) {
			// 相册登记失败不影响文件本身
		}
		// Sent even when the insert failed, so the scanner can still pick up the file.
		App.getInstance().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
	}
}
