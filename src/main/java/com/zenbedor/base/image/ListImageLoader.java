/*
 * Loads images for adapter rows on a fixed-size thread pool and lets list scrolling pause that
 * work. The scroll listener flips the pause flag in the shared mParameter, which every ImageTask
 * receives. processBitmap first puts an AsyncDrawable placeholder that holds the task into the
 * view. cancelPotentialWork later finds that task through getImageTask, so a recycled row can drop
 * its old request. After release the pool is gone, and processBitmap only logs and returns.
 */
package com.zenbedor.base.image;

import android.content.Context;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.zenbedor.base.log.LogMgr;
import com.zenbedor.konking.R;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * for adapter use; pauses loading while the list is scrolling
 *
 */
public final class ListImageLoader extends ImageLoader {

    /**
     * Only scroll-state changes matter here. Attach the instance returned by getScrollListener to
     * the list so that pausing follows the user's scrolling.
     */
    private AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            handleImageTaskOnScrollStateChanged(scrollState);
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // nothing
        }
    };

    private ThreadPoolExecutor mExecutor;

    public ListImageLoader(Context context) {
        super(context);

        // The queue has no bound, so the pool never grows past its core size and nothing is
        // rejected. With 3 threads on Honeycomb or later and 2 otherwise, the fourth or third
        // request waits in the queue.
        final LinkedBlockingQueue<Runnable> linkedWorkQueue = new LinkedBlockingQueue<Runnable>();

        if (Utils.hasHoneycomb()) {
            mExecutor = new ThreadPoolExecutor(3, 3, 0, TimeUnit.MILLISECONDS, linkedWorkQueue);
        } else {
            mExecutor = new ThreadPoolExecutor(2, 2, 0, TimeUnit.MILLISECONDS, linkedWorkQueue);
        }
    }

    public AbsListView.OnScrollListener getScrollListener() {
        return mScrollListener;
    }

    public void handleImageTaskOnScrollStateChanged(int scrollState) {
        synchronized (mPauseWorkLock) {
            // Idle clears the pause flag and wakes any task waiting on the pause lock. Every other
            // state, such as touch scrolling or fling, sets the flag so tasks hold off while the
            // list moves.
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                mParameter.setPauseWork(false);
                mParameter.getPauseWorkLock().notifyAll();
            } else {
                mParameter.setPauseWork(true);
            }
        }
    }

    @Override
    protected ImageDisplayOptions getImageDisplayOptions() {
        return ImageDisplayOptions.createListImageOptions(R.drawable.about_logo);
    }

    @Override
    protected void processBitmap(String imageUrl, ImageViewAware imageViewAware,
            ImageDisplayOptions displayOptions, OnImageLoaderListener listener) {
        if (mExecutor == null) {
            LogMgr.e("ImageLoader", "ListImageLoader [processBitmap] mExecutor is null");
            return;
        }

        if (mExecutor.getQueue().contains(imageUrl)) {
            LogMgr.i("ImageLoader", "ListImageLoader [processBitmap] url is in queue:" + imageUrl);
            return;
        }

        ImageTask imageTask = new ImageTask(imageUrl, imageViewAware, displayOptions, listener,
                mParameter);

        // The placeholder keeps a reference to the task, and that link is how getImageTask later
        // finds the work bound to this view.
        AsyncDrawable asyncDrawable = new AsyncDrawable(getResources(), getLoadingBitmap(
                imageViewAware, displayOptions), imageTask);

        if (imageViewAware != null) {
            imageViewAware.setImageDrawable(asyncDrawable);
        }

        mExecutor.execute(imageTask);
    }

    @Override
    protected boolean cancelPotentialWork(String data, ImageView imageView) {
        final ImageTask task = getImageTask(imageView);

        if (task != null) {
            // Same data as the view's tag and a live task means the request is already in
            // progress, so the caller should not start another. data must be non-null here,
            // because equals is called on it.
            if (data.equals(imageView.getTag()) && !task.isCancelled()) {
                return false;
            }

            // Cancel previous task
            task.cancle();
            // remove only takes the task out while it is still queued; a task that has already
            // started relies on the cancle flag instead.
            mExecutor.remove(task);
        }

        // The same work is not already in progress
        return true;
    }

    @Override
    public final void release() {
        // shutdownNow interrupts running tasks and drops queued ones. The field becomes null so
        // that later processBitmap calls return early; this instance cannot load again.
        if (mExecutor != null) {
            mExecutor.shutdownNow();
            mExecutor = null;
        }
    }

    /**
     * Evicts first, then shuts the pool down.
     */
    public final void releaseAll() {
        evictAll();
        release();
    }

}
