/*
 * ImageView paired with a PhotoViewAttacher that handles zoom and taps. setImageUri clears the
 * picture, shows the progress bar and asks SmallPicCacheMgr for the file with decoding turned on.
 * The answer is dropped unless its URL is still the latest one.
 */
package com.zenbedor.base.uilib.photoview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.zenbedor.base.smallpiccache.SmallPicCacheMgr;

/**
 * Zoomable picture that loads itself from a url through SmallPicCacheMgr. The progress bar given
 * to SetProgressBar shows while the picture loads.
 */
public class MyPhotoView extends ImageView {
	private PhotoViewAttacher mAttacher;
	private ProgressBar mProgressBar;
	private String mUrl;

	public MyPhotoView(Context context) {
		super(context);
		mAttacher = new PhotoViewAttacher(this);
	}

	public MyPhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mAttacher = new PhotoViewAttacher(this);
	}

	public void setOnViewTapListener(PhotoViewAttacher.OnViewTapListener listener) {
		mAttacher.setOnViewTapListener(listener);
	}

	public void SetProgressBar(ProgressBar progressBar) {
		mProgressBar = progressBar;
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		// Every new bitmap, including null, refits the image and drops the zoom; the check covers
		// calls made before the attacher exists.
		if (mAttacher != null) {
			mAttacher.update();
		}
	}

	/**
	 * Only the answer for the latest url is shown. The listener, when given, hears the same result.
	 */
	public void setImageUri(String url, final SmallPicCacheMgr.ISmallPicCacheListener listener) {
		mUrl = url;
		setImageBitmap(null);
		if (mProgressBar != null) {
			mProgressBar.setVisibility(View.VISIBLE);
		}
		SmallPicCacheMgr.asynGetPic(url, new SmallPicCacheMgr.ISmallPicCacheListener() {
			@Override
			public void onGetPicFinish(boolean succ, String strUrl, String fileName, Object tag, Bitmap bmp) {
				// A later setImageUri changes mUrl, so an older answer neither hides the bar nor
				// replaces the picture, and the listener does not hear it.
				if (strUrl == null || !strUrl.equals(mUrl)) {
					return;
				}
				if (mProgressBar != null) {
					mProgressBar.setVisibility(View.GONE);
				}
				if (succ) {
					// If the cache could not decode the file, it is decoded again here; the
					// listener still receives the cache's bmp, which may be null.
					setImageBitmap(bmp != null ? bmp : BitmapFactory.decodeFile(fileName));
				}
				if (listener != null) {
					listener.onGetPicFinish(succ, strUrl, fileName, tag, bmp);
				}
			}
		}, null, true, null);
	}
}
