/*
 * requestAsync captures the two cache flags, then queues a job on the network pool. The job tries
 * the cache, falls back to an HTTP fetch, may store the body, and posts the result back through
 * MessageManager. The delegate always receives a non-null string, so callers test for emptiness
 * instead of null.
 */
package com.zenbedor.ui.emojinet;

import android.text.TextUtils;

import com.zenbedor.base.cache.CacheMgr;
import com.zenbedor.base.http.HttpSession;
import com.zenbedor.base.utils.KwThreadPool;
import com.zenbedor.core.messagemgr.MessageManager;

/**
 * Fetches a URL off the main thread and hands the body to the delegate on the main thread. A
 * failed fetch is delivered as "". With cache reading allowed, a copy still in date (CacheMgr,
 * keyed by URL) is answered without going to the network; with cache writing allowed, what the
 * network returned is kept for the next time.
 */
public class GaoINet {
	private static final String CACHE_CATEGORY = "gaoinet";
	/**
	 * Cached bodies stay in date for one hour, which is 3600 seconds.
	 */
	private static final int CACHE_SECONDS = 60 * 60;

	private boolean bCacheRead = false;
	private boolean bCacheWrite = false;

	public interface Delegate {
		void onGaoNetResponseComplete(String result);
	}

	public GaoINet() {
	}

	public void setCacheReadAllowed(boolean b) {
		bCacheRead = b;
	}

	public void setCacheWriteAllowed(boolean b) {
		bCacheWrite = b;
	}

	public void requestAsync(final String url, final Delegate delegate) {
		// The flags are read at call time, so a later setter call does not change a request that
		// is already queued.
		final boolean cacheRead = bCacheRead;
		final boolean cacheWrite = bCacheWrite;
		MessageManager.Runner runner = new MessageManager.Runner() {
			@Override
			public void call() {
				String data = null;
				// An empty or null URL skips both the cache and the network and gives an empty
				// answer.
				if (TextUtils.isEmpty(url)) {
					data = "";
				} else {
					if (cacheRead && !CacheMgr.getInstance().isOutOfTime(CACHE_CATEGORY, url)) {
						data = CacheMgr.getInstance().read(CACHE_CATEGORY, url);
					}
					// Also reached when the cached copy is in date but empty, so an empty cache
					// entry never counts as a hit.
					if (TextUtils.isEmpty(data)) {
						data = HttpSession.getString(url);
						// Empty bodies are never cached, so a failed fetch is not stored and
						// served later.
						if (cacheWrite && !TextUtils.isEmpty(data)) {
							CacheMgr.getInstance().cache(CACHE_CATEGORY, CACHE_SECONDS, 1, url, data);
						}
					}
				}
				// A null body is turned into an empty string here, which keeps the promise that
				// the delegate never sees null.
				final String result = data == null ? "" : data;
				MessageManager.getInstance().asyncRun(new MessageManager.Runner() {
					@Override
					public void call() {
						// With a null delegate the request still fetches and caches, but nobody is
						// told the result.
						if (delegate != null) {
							delegate.onGaoNetResponseComplete(result);
						}
					}
				});
			}
		};
		KwThreadPool.runThread(KwThreadPool.JobType.NET, runner);
	}
}
