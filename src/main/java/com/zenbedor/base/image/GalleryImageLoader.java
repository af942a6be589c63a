/*
 * Keeps one shared loader, created lazily under a class lock. It reuses the parent's pool and
 * image-loading path, changing only the display options, which use the about_logo drawable.
 */
package com.zenbedor.base.image;

import android.content.Context;

import com.zenbedor.konking.App;
import com.zenbedor.konking.R;

public class GalleryImageLoader extends SimpleImageLoader {

    private static GalleryImageLoader mGalleryImageLoader;

    /**
     * A null context falls back to the application instance. The context only matters on the first
     * call, because later calls return the already built loader and ignore the argument.
     */
    public static GalleryImageLoader getInstance(Context context) {
        if (context == null) {
            context = App.getInstance();
        }

        if (mGalleryImageLoader == null) {
            synchronized (GalleryImageLoader.class) {
                if (mGalleryImageLoader == null) {
                    mGalleryImageLoader = new GalleryImageLoader(context);
                }
            }
        }

        return mGalleryImageLoader;
    }

    protected GalleryImageLoader(Context context) {
        super(context);
    }

    @Override
    protected ImageDisplayOptions getImageDisplayOptions() {
        return ImageDisplayOptions.createGalleryImageOptions(R.drawable.about_logo);
    }
}
