/*
 * The chooser methods check the permission and then start the camera or album, or ask for the
 * permission and leave the caller to retry from onRequestPermissionsResult. Each action comes in
 * an Activity form and a Fragment form, so results go to whichever one started it. After
 * TAKE_PHOTO the caller reads the shared static imageUri, after CHOOSE_PHOTO the result's data,
 * and passes that uri to startUCrop.
 */
package com.zenbedor.ui.user;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.KwDirs;
import com.yalantis.ucrop.UCrop;

import java.io.File;

/**
 * Picking a picture for avatars and covers: camera (result code 1, picture at imageUri) or album
 * (result code 2, picture in the result's data), each behind its permission (request code 3
 * camera, 4 storage, answered in the caller's onRequestPermissionsResult), then a uCrop to the
 * caller's aspect ratio (UCrop.REQUEST_CROP, cropped file under the temp folder).
 */
public class ImgUtil {
	public static final int TAKE_PHOTO = 1;
	public static final int CHOOSE_PHOTO = 2;
	public static final int REQUEST_CAMERA = 3;
	public static final int REQUEST_STORAGE = 4;

	/** Where the last camera picture goes. */
	public static Uri imageUri;

	/**
	 * Index 0 is the camera; any other choice opens the album.
	 */
	static final String[] CHOICES = new String[] { "拍照", "从相册选择" };

	public static void choicePhoto(final Activity activity) {
		new AlertDialog.Builder(activity).setItems(CHOICES, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					if (hasPermission(activity, Manifest.permission.CAMERA)) {
						openCamera(activity);
					} else {
						// Only reached when hasPermission returned false, which can happen only on
						// SDK 23 and above, where requestPermissions exists.
						activity.requestPermissions(new String[] { Manifest.permission.CAMERA }, REQUEST_CAMERA);
					}
				} else {
					if (hasPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
						openAlbum(activity);
					} else {
						activity.requestPermissions(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, REQUEST_STORAGE);
					}
				}
			}
		}).show();
	}

	/**
	 * Results and permission answers come back to the fragment rather than to its activity;
	 * nothing is shown once the fragment is detached.
	 */
	public static void choicePhoto(final Fragment fragment) {
		final Activity activity = fragment.getActivity();
		if (activity == null) return;
		new AlertDialog.Builder(activity).setItems(CHOICES, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					if (hasPermission(activity, Manifest.permission.CAMERA)) {
						openCamera(fragment);
					} else {
						fragment.requestPermissions(new String[] { Manifest.permission.CAMERA }, REQUEST_CAMERA);
					}
				} else {
					if (hasPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
						openAlbum(fragment);
					} else {
						fragment.requestPermissions(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, REQUEST_STORAGE);
					}
				}
			}
		}).show();
	}

	/**
	 * Below SDK 23 permissions are granted at install, so the check always passes there.
	 */
	static boolean hasPermission(Context context, String permission) {
		return Build.VERSION.SDK_INT < 23
				|| context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Overwrites imageUri on every call, so only the most recent camera picture can be read back.
	 */
	static Intent cameraIntent(Context context) {
		// a row in the media store gives the camera a content uri to write to
		imageUri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new ContentValues());
		// The insert can return null, in which case the camera is not opened at all.
		if (imageUri == null) {
			BaseToast.show("无法创建照片文件");
			return null;
		}
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		// The grant lets the camera app write to the content uri it did not create.
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		return intent;
	}

	static Intent albumIntent() {
		// ACTION_PICK over the media store images returns the chosen picture's uri as the result's
		// data.
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		return intent;
	}

	public static void openCamera(Activity activity) {
		Intent intent = cameraIntent(activity);
		if (intent != null) {
			startForResult(activity, null, intent, TAKE_PHOTO);
		}
	}

	public static void openCamera(Fragment fragment) {
		Intent intent = cameraIntent(fragment.getActivity());
		if (intent != null) {
			startForResult(null, fragment, intent, TAKE_PHOTO);
		}
	}

	public static void openAlbum(Activity activity) {
		startForResult(activity, null, albumIntent(), CHOOSE_PHOTO);
	}

	public static void openAlbum(Fragment fragment) {
		startForResult(null, fragment, albumIntent(), CHOOSE_PHOTO);
	}

	/**
	 * Callers pass exactly one of activity and fragment; the fragment form is used when both are
	 * present.
	 */
	static void startForResult(Activity activity, Fragment fragment, Intent intent, int code) {
		try {
			if (fragment != null) {
				fragment.startActivityForResult(intent, code);
			} else {
				activity.startActivityForResult(intent, code);
			}
		} catch (Exception e) {
			// no camera or gallery app on the device
			BaseToast.show("没有找到可以使用的应用");
		}
	}

	/**
	 * The timestamp gives each crop its own file, so a new crop never overwrites an earlier one.
	 */
	static Uri cropOutput() {
		return Uri.fromFile(new File(KwDirs.getDir(23) + "crop_" + System.currentTimeMillis() + ".jpg"));
	}

	/**
	 * No size limit is set here, and the result reaches the activity's onActivityResult under
	 * UCrop.REQUEST_CROP.
	 */
	public static void startUCrop(Activity activity, Uri source, int ratioX, int ratioY) {
		if (source == null) return;
		UCrop.of(source, cropOutput()).withAspectRatio(ratioX, ratioY).start(activity);
	}

	/**
	 * blimit caps the cropped picture at 800 px a side (covers); without it the crop keeps the
	 * picture's own resolution.
	 */
	public static void startUCrop(Fragment fragment, Uri source, int ratioX, int ratioY, boolean blimit) {
		// Returns when the source is missing or the fragment is detached, so a failed pick starts
		// no crop.
		if (source == null || fragment.getActivity() == null) return;
		UCrop crop = UCrop.of(source, cropOutput()).withAspectRatio(ratioX, ratioY);
		if (blimit) {
			// E.g. a 3000 × 2000 picture cropped at 1:1 comes back at most 800 × 800.
			crop.withMaxResultSize(800, 800);
		}
		// Passing the fragment makes uCrop return its result to the fragment's onActivityResult.
		crop.start(fragment.getActivity(), fragment);
	}
}
