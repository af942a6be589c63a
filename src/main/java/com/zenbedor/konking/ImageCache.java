/*
 * Memory cache of bitmaps keyed by string, with LRU eviction over a 3 * 1024 * 1024 budget counted
 * in the units KwBitmapUtils.getBitmapsize reports.
 */
package com.zenbedor.konking;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.text.TextUtils;

import com.zenbedor.base.utils.KwBitmapUtils;

public class ImageCache {

    private LruCache<String, Bitmap> mMemoryCache = new LruCache<String, Bitmap>(3 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            int size = KwBitmapUtils.getBitmapsize(value);
            // A reported size of 0 is charged as 2 * 1024 so every entry still takes up budget.
            return size == 0 ? 2 * 1024 : size;
        }
    };

    public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        if (TextUtils.isEmpty(key) || bitmap == null) {
            return;
        }
        // Only absent keys are stored; an existing bitmap is kept, not replaced.
        if (getBitmapFromMemCache(key) == null) {
            mMemoryCache.put(key, bitmap);
        }

    }

    public Bitmap getBitmapFromMemCache(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        final Bitmap bitmap = mMemoryCache.get(key);
        return bitmap;

    }
}
