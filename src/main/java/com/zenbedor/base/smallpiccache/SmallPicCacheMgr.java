/*
 * Looks for the picture's file, named by the MD5 of its URL, and downloads it only when it is
 * missing. It can also decode the file, then posts the outcome to the listener through
 * MessageManager. All file and network work runs on the NET pool.
 */
package com.zenbedor.base.smallpiccache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.File;

import com.zenbedor.base.http.HttpSession;
import com.zenbedor.base.utils.KwDirs;
import com.zenbedor.base.utils.KwFileUtils;
import com.zenbedor.base.utils.KwThreadPool;
import com.zenbedor.base.utils.Md5Helper;
import com.zenbedor.core.messagemgr.MessageManager;

/**
 * 小图（头像等）的文件缓存：按URL下载一次保存到小图目录，以后直接用文件。
 * 结果在主线程通过监听回调。
 */
public final class SmallPicCacheMgr {

	public interface ISmallPicCacheListener {
		void onGetPicFinish(boolean succ, String url, String fileName, Object tag, Bitmap bmp);
	}

	private SmallPicCacheMgr() {
	}

	// bDecode为true时顺便解码成位图传给监听；extra未使用
	public static void asynGetPic(final String url, final ISmallPicCacheListener listener, final Object tag, final boolean bDecode, Object extra) {
		KwThreadPool.runThread(KwThreadPool.JobType.NET, new Runnable() {
			@Override
			public void run() {
				boolean succ = false;
				String fileName = null;
				Bitmap bmp = null;
				// An empty URL skips all the work, and the listener still hears succ false with a
				// null file name.
				if (!TextUtils.isEmpty(url)) {
					fileName = KwDirs.getDir(4) + Md5Helper.toMD5(url);
					succ = KwFileUtils.isExist(fileName);
					if (!succ) {
						// The thread id gives each worker its own temp file, so two loads of the
						// same URL never write to one file. If the rename fails but the target
						// exists, another worker has already stored it, and that counts as
						// success.
						String tmpName = fileName + "." + Thread.currentThread().getId() + ".tmp";
						File tmpFile = new File(tmpName);
						if (new HttpSession().download(url, tmpName)) {
							File dstFile = new File(fileName);
							succ = tmpFile.renameTo(dstFile) || dstFile.exists();
						}
						// After a successful rename this finds nothing to delete; otherwise it
						// removes the leftover temp file.
						tmpFile.delete();
					}
					if (succ && bDecode) {
						// bmp stays null if decoding fails, even when succ is true.
						bmp = BitmapFactory.decodeFile(fileName);
					}
				}
				final boolean fSucc = succ;
				final String fName = fileName;
				final Bitmap fBmp = bmp;
				MessageManager.getInstance().asyncRun(new MessageManager.Runner() {
					@Override
					public void call() {
						if (listener != null) {
							listener.onGetPicFinish(fSucc, url, fName, tag, fBmp);
						}
					}
				});
			}
		});
	}
}
