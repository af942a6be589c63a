/*
 * Opens PhotoSelectorActivity to pick images, then turns its result into a list of original file
 * paths. jumpToPickImagesPage starts the picker for a result with a fixed request code. The
 * calling Activity must forward its own onActivityResult arguments to onActivityResult here. That
 * call returns null for any other request code or for an intent without extras, and otherwise
 * returns the paths from the photos extra. A lazily created shared instance is returned by
 * getInstance.
 */
package com.zenbedor.ui.social;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.photoselector.model.PhotoModel;
import com.photoselector.ui.PhotoSelectorActivity;

import java.util.ArrayList;
import java.util.List;

public class PickImageControl {
	private static PickImageControl instance;
	public static PickImageControl getInstance() {
		if (instance == null) {
			instance = new PickImageControl();
		}
		return instance;
	}

	/**
	 * 0x2710 + 1 equals 10001; onPickedImages parses a result only when it carries this code.
	 */
	final int PICK_IMAGE_REQ_CODE = 0x2710 + 1;

	public void jumpToPickImagesPage( Activity activity, ArrayList<String> containedImgs, int maxLimit)  {

		Intent gotoGalIntent = new Intent(activity, PhotoSelectorActivity.class);
        // 设置最大照片数量
        gotoGalIntent.putExtra("key_max", maxLimit);
        
        // 设置已选图片数据
        gotoGalIntent.putStringArrayListExtra("select_pic", containedImgs);
        // The picker opens without the usual activity transition animation.
        gotoGalIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        activity.startActivityForResult(gotoGalIntent, PICK_IMAGE_REQ_CODE);
        return ;
	}

	private List<String> onPickedImages(int requestCode, Intent data) {
		if (requestCode == PICK_IMAGE_REQ_CODE) {
			if (data != null && data.getExtras() != null) {
				return parsePickedImageList(data);
			}

		}

		return null;
	}

	/**
	 * Each element of the serializable photos extra is cast to PhotoModel and contributes its
	 * original path. A missing or empty list gives an empty list, not null. data must be non-null
	 * and have extras, which onPickedImages checks before calling this.
	 */
	public List<String> parsePickedImageList(Intent data) {
		List<String> pickedImagePathes = new ArrayList<String>();
		Bundle extras = data.getExtras();
		// 获取图片
        @SuppressWarnings("rawtypes")
		List photos = (List) extras.getSerializable("photos");
        if (photos != null && !photos.isEmpty()) {
            for (Object obj : photos) {
                PhotoModel photoModel = (PhotoModel) obj;
                pickedImagePathes.add(photoModel.getOriginalPath());
            }
        }
		return pickedImagePathes;
	}

	public List<String> onActivityResult(int requestCode, int resultCode,
			Intent data) {
		return onPickedImages(requestCode, data);
	}

}
