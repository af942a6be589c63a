/*
 * Provides a shared general-purpose loader backed by a cached thread pool. The pool has no core
 * threads and no upper limit, and idle threads die after 60 seconds. Its SynchronousQueue hands
 * each task straight to an idle thread or starts a new one, so requests never wait behind each
 * other. No placeholder is set and no cancellation is done. Subclasses can change only the display
 * options, because processBitmap is final.
 */
package com.zenbedor.base.image;

import android.content.Context;

import com.zenbedor.base.log.LogMgr;
import com.zenbedor.konking.App;
import com.zenbedor.konking.R;

import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * for common use
 *
 */
public class SimpleImageLoader extends ImageLoader {
    private static SimpleImageLoader mSimpleImageLoader;

    /**
     * A null context falls back to the application instance. Only the first call's context is used
     * to build the loader.
     */
    public static SimpleImageLoader getInstance(Context context) {
        if (context == null) {
            context = App.getInstance();
        }

        if (mSimpleImageLoader == null) {
            synchronized (SimpleImageLoader.class) {
                if (mSimpleImageLoader == null) {
                    mSimpleImageLoader = new SimpleImageLoader(context);
                }
            }
        }

        return mSimpleImageLoader;
    }

    private ThreadPoolExecutor mExecutor;

    protected SimpleImageLoader(Context context) {
        super(context);

        final SynchronousQueue<Runnable> asyncWorkQueue = new SynchronousQueue<Runnable>();

        // With zero core threads, the pool holds no threads once every task has finished and 60
        // idle seconds have passed.
        mExecutor = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60, TimeUnit.SECONDS, asyncWorkQueue);
    }

    @Override
    protected ImageDisplayOptions getImageDisplayOptions() {
        return ImageDisplayOptions.createSimpleImageOptions(R.drawable.about_logo);
    }

    @Override
    protected final void processBitmap(String imageUrl, ImageViewAware imageViewAware,
            ImageDisplayOptions displayOptions, OnImageLoaderListener listener) {
        if (mExecutor == null) {
            LogMgr.e("ImageLoader", "SimpleImageLoader [processBitmap] mExecutor is null");
            return;
        }

        final ImageTask imageTask = new ImageTask(imageUrl, imageViewAware, displayOptions,
                listener, mParameter);

        mExecutor.execute(imageTask);
    }

    /**
     * Intentionally empty: the pool is never shut down, so the shared instance stays usable.
     */
    @Override
    public final void release() {
    }
}
