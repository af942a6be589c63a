/*
 * Shows a picture for each row view by first looking in a memory cache shared by all workers,
 * keyed by key or url plus the decode size. On a miss, a NET pool thread turns the url into a
 * local file, downloading http addresses into the cache directory, and decodes it. The bitmap goes
 * back to the main thread through MessageManager.syncRun and is stored in the memory cache. It is
 * set on the view only if that view's latest request still has the same cache key, so a recycled
 * row never shows a stale picture.
 */
package com.zenbedor.ui.waterfall;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.ImageView;

import com.zenbedor.base.http.HttpSession;
import com.zenbedor.base.utils.KwDirs;
import com.zenbedor.base.utils.KwFileUtils;
import com.zenbedor.base.utils.KwThreadPool;
import com.zenbedor.base.utils.Md5Helper;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.konking.ImageCache;

import java.util.WeakHashMap;

/**
 * Loads list pictures into ImageViews: memory cache first, then the file kept in the small
 * picture cache (KwDirs 4, emptied by "clear cache"), else a download on the thread pool. The
 * picture is decoded down to about the width and height given (0 keeps the full size). The
 * loading image shows until the picture arrives; a view since asked for another url keeps that.
 */
public class ImageWorker {
	/**
	 * The size in the key keeps a 100x100 face and a 200x200 cover of the same url apart.
	 */
	static ImageCache m_memCache = new ImageCache();
	/** the url each view last asked for; touched on the main thread only */
	static WeakHashMap<ImageView, String> m_viewUrls = new WeakHashMap<ImageView, String>();

	Context m_context;
	int m_width;
	int m_height;
	int m_loadingRes;

	public ImageWorker(Context context, int width, int height) {
		m_context = context;
		m_width = width;
		m_height = height;
	}

	public void setLoadingImage(int resId) {
		m_loadingRes = resId;
	}

	public void loadImage(String key, final String url, final ImageView view) {
		if (view == null) {
			return;
		}
		if (TextUtils.isEmpty(url)) {
			// Forgetting the view makes any load still running for it skip the view when it
			// finishes.
			m_viewUrls.remove(view);
			if (m_loadingRes != 0) {
				view.setImageResource(m_loadingRes);
			}
			return;
		}
		// For example url u on a 100x100 worker gives the key "u_100x100"; an empty key falls back
		// to the url.
		final String cachekey = (TextUtils.isEmpty(key) ? url : key) + "_" + m_width + "x" + m_height;
		// Recorded before the cache check so that a memory hit also overrides an earlier pending
		// load for this view.
		m_viewUrls.put(view, cachekey);
		Bitmap bmp = m_memCache.getBitmapFromMemCache(cachekey);
		if (bmp != null) {
			view.setImageBitmap(bmp);
			return;
		}
		if (m_loadingRes != 0) {
			view.setImageResource(m_loadingRes);
		}
		KwThreadPool.runThread(KwThreadPool.JobType.NET, new MessageManager.Runner() {
			@Override
			public void call() {
				final Bitmap bitmap = decodeFile(getLocalPath(url));
				MessageManager.getInstance().syncRun(new MessageManager.Runner() {
					@Override
					public void call() {
						if (bitmap == null) {
							return;
						}
						// Cached even when the view has moved on, so scrolling back finds it in
						// memory.
						m_memCache.addBitmapToMemoryCache(cachekey, bitmap);
						if (cachekey.equals(m_viewUrls.get(view))) {
							view.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	/**
	 * A url that is no http address is a file on the device. Otherwise the cached file is used,
	 * downloading it first when it is not there yet. Runs off the main thread.
	 */
	String getLocalPath(String url) {
		if (!url.startsWith("http")) {
			return url;
		}
		String dir = KwDirs.getDir(4);
		String path = dir + "w" + Md5Helper.toMD5(url);
		if (KwFileUtils.isExist(path)) {
			return path;
		}
		// The thread id keeps two threads fetching one url from sharing a temp file; only a
		// finished copy gets the final name that the existence check above trusts.
		String temp = path + "_temp" + Thread.currentThread().getId();
		if (new HttpSession().download(url, temp) && KwFileUtils.fileCopy(temp, path)) {
			KwFileUtils.deleteFile(temp);
			return path;
		}
		// A failed download or copy leaves no file and returns null, which decodeFile turns into
		// no bitmap.
		KwFileUtils.deleteFile(temp);
		return null;
	}

	Bitmap decodeFile(String path) {
		if (TextUtils.isEmpty(path)) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The first pass reads only the size; a file that is not a picture yields size 0 and null.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		if (opts.outWidth <= 0 || opts.outHeight <= 0) {
			return null;
		}
		int sample = 1;
		if (m_width > 0 && m_height > 0) {
			// Doubles while the halved picture still covers both targets: 800x600 with 100x100
			// goes to 2, then 4 (200x150), and stops because 600/8 is 75.
			while (opts.outWidth / (sample * 2) >= m_width && opts.outHeight / (sample * 2) >= m_height) {
				sample *= 2;
			}
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}
}
