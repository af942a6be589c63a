/*
 * Static Fresco settings. getImagePipelineConfig builds one pipeline config lazily, with
 * downsampling and a bitmap cache capped at a quarter of the heap. getGenericDraweeHierarchy gives
 * a fit-center hierarchy that fades in over the loading placeholder. getImageRequest and
 * getDraweeController turn a path into a request and then into a controller for a given view.
 * Hierarchies use the Resources from init when it was called, and otherwise the context's own.
 */
package com.zenbedor.ui.common;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.common.internal.Supplier;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.DraweeView;
import com.facebook.imagepipeline.cache.MemoryCacheParams;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.zenbedor.konking.R;

import java.io.File;

/**
 * Fresco set-up of the app: the image pipeline config, the drawee hierarchy with the loading
 * placeholder, and requests and controllers for the drawee views.
 */
public class ConfigConstants {
	/**
	 * Runtime.maxMemory in bytes, cast to int; e.g. a 256 MB heap gives a 64 MB bitmap cache.
	 */
	private static final int MAX_HEAP_SIZE = (int) Runtime.getRuntime().maxMemory();
	// A quarter of the heap holds decoded bitmaps.
	private static final int MAX_MEMORY_CACHE_SIZE = MAX_HEAP_SIZE / 4;

	private static Resources sResources;
	private static ImagePipelineConfig sImagePipelineConfig;

	public static void init(Resources resources) {
		sResources = resources;
	}

	public static ImagePipelineConfig getImagePipelineConfig(Context context) {
		// Built once; the context of the first call is used, and later calls get the same config
		// whatever context they pass.
		if (sImagePipelineConfig == null) {
			// Only byte sizes are capped: the cache and its eviction queue at
			// MAX_MEMORY_CACHE_SIZE each, while entry counts and the size of a single entry are
			// unbounded.
			final MemoryCacheParams params = new MemoryCacheParams(MAX_MEMORY_CACHE_SIZE, Integer.MAX_VALUE,
					MAX_MEMORY_CACHE_SIZE, Integer.MAX_VALUE, Integer.MAX_VALUE);
			sImagePipelineConfig = ImagePipelineConfig.newBuilder(context.getApplicationContext())
					.setDownsampleEnabled(true)
					.setBitmapMemoryCacheParamsSupplier(new Supplier<MemoryCacheParams>() {
						@Override
						public MemoryCacheParams get() {
							return params;
						}
					})
					.build();
		}
		return sImagePipelineConfig;
	}

	public static GenericDraweeHierarchy getGenericDraweeHierarchy(Context context) {
		// Falls back to the context's Resources when init was not called.
		Resources res = sResources != null ? sResources : context.getResources();
		return new GenericDraweeHierarchyBuilder(res)
				.setFadeDuration(300)
				.setPlaceholderImage(R.drawable.imageloading)
				.setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER)
				.build();
	}

	/**
	 * A path without a scheme is a local file. When the view already has a fixed size, the image
	 * is decoded at that size.
	 */
	public static ImageRequest getImageRequest(View view, String path) {
		// e.g. "/sdcard/a.jpg" becomes a file Uri; a string with a scheme is parsed as it is.
		Uri uri = (path != null && path.startsWith("/")) ? Uri.fromFile(new File(path)) : Uri.parse(path);
		ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(uri);
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		// Only positive sizes count; MATCH_PARENT and WRAP_CONTENT are negative constants, so such
		// views get no resize option.
		if (lp != null && lp.width > 0 && lp.height > 0) {
			builder.setResizeOptions(new ResizeOptions(lp.width, lp.height));
		}
		return builder.build();
	}

	public static DraweeController getDraweeController(ImageRequest request, DraweeView view) {
		PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder()
				.setImageRequest(request)
				.setOldController(view.getController())
				.setAutoPlayAnimations(true);
		// Only InstrumentedDraweeView gets the timing listener.
		if (view instanceof InstrumentedDraweeView) {
			builder.setControllerListener(((InstrumentedDraweeView) view).getListener());
		}
		return builder.build();
	}
}
