// Stand-in for the uCrop library (com.yalantis.ucrop), not served by any registry: starts UCropActivity and reads its result.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

/**
 * UCrop.of(source, destination).withAspectRatio(x, y).withMaxResultSize(w, h).start(...) opens
 * UCropActivity; the cropped JPEG is written to destination and comes back to onActivityResult
 * with REQUEST_CROP and RESULT_OK, where getOutput(data) gives its Uri.
 */
public class UCrop {
	public static final int REQUEST_CROP = 69;

	static final String EXTRA_INPUT_URI = "com.yalantis.ucrop.InputUri";
	static final String EXTRA_OUTPUT_URI = "com.yalantis.ucrop.OutputUri";
	static final String EXTRA_ASPECT_RATIO_X = "com.yalantis.ucrop.AspectRatioX";
	static final String EXTRA_ASPECT_RATIO_Y = "com.yalantis.ucrop.AspectRatioY";
	static final String EXTRA_MAX_SIZE_X = "com.yalantis.ucrop.MaxSizeX";
	static final String EXTRA_MAX_SIZE_Y = "com.yalantis.ucrop.MaxSizeY";

	private final Intent mIntent = new Intent();

	public static UCrop of(Uri source, Uri destination) {
		return new UCrop(source, destination);
	}

	private UCrop(Uri source, Uri destination) {
		mIntent.putExtra(EXTRA_INPUT_URI, source);
		mIntent.putExtra(EXTRA_OUTPUT_URI, destination);
	}

	public UCrop withAspectRatio(float x, float y) {
		mIntent.putExtra(EXTRA_ASPECT_RATIO_X, x);
		mIntent.putExtra(EXTRA_ASPECT_RATIO_Y, y);
		return this;
	}

	public UCrop withMaxResultSize(int width, int height) {
		mIntent.putExtra(EXTRA_MAX_SIZE_X, width);
		mIntent.putExtra(EXTRA_MAX_SIZE_Y, height);
		return this;
	}

	public Intent getIntent(Context context) {
		mIntent.setClass(context, UCropActivity.class);
		return mIntent;
	}

	public void start(Activity activity) {
		activity.startActivityForResult(getIntent(activity), REQUEST_CROP);
	}

	public void start(Context context, Fragment fragment) {
		fragment.startActivityForResult(getIntent(context), REQUEST_CROP);
	}

	public static Uri getOutput(Intent result) {
		return result.getParcelableExtra(EXTRA_OUTPUT_URI);
	}
}
