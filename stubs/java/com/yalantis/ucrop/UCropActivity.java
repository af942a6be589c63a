// Stand-in for the uCrop library's crop screen (com.yalantis.ucrop.UCropActivity), not served by any registry.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Cuts the centre of the input image to the asked aspect ratio, scales it down to the asked
 * maximum size, shows it, and on 确定 writes it as JPEG to the output Uri and returns RESULT_OK.
 */
public class UCropActivity extends Activity {
	private Bitmap mCropped;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent in = getIntent();
		mCropped = crop((Uri) in.getParcelableExtra(UCrop.EXTRA_INPUT_URI),
				in.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0), in.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0),
				in.getIntExtra(UCrop.EXTRA_MAX_SIZE_X, 0), in.getIntExtra(UCrop.EXTRA_MAX_SIZE_Y, 0));
		// Both failure paths end with a toast and RESULT_CANCELED here; uCrop instead answers
		// UCrop.RESULT_ERROR and puts the cause in the result for UCrop.getError.
		if (mCropped == null) {
			Toast.makeText(this, "图片读取失败", Toast.LENGTH_SHORT).show();
			setResult(RESULT_CANCELED);
			finish();
			return;
		}

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.BLACK);
		ImageView preview = new ImageView(this);
		preview.setScaleType(ImageView.ScaleType.FIT_CENTER);
		preview.setImageBitmap(mCropped);
		root.addView(preview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		LinearLayout bar = new LinearLayout(this);
		bar.setGravity(Gravity.CENTER);
		Button cancel = new Button(this);
		cancel.setText("取消");
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		Button ok = new Button(this);
		ok.setText("确定");
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
		bar.addView(cancel);
		bar.addView(ok);
		root.addView(bar);
		setContentView(root);
	}

	private void save() {
		Uri out = getIntent().getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
		try {
			OutputStream os = getContentResolver().openOutputStream(out);
			try {
				mCropped.compress(Bitmap.CompressFormat.JPEG, 90, os);
			} finally {
				os.close();
			}
		} catch (Exception e) {
			Toast.makeText(this, "图片保存失败", Toast.LENGTH_SHORT).show();
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		// Only the output Uri comes back here; uCrop's result also carries the crop's aspect ratio
		// and the image's width and height.
		setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, out));
		finish();
	}

	private Bitmap crop(Uri src, float ax, float ay, int maxW, int maxH) {
		Bitmap bm;
		try {
			InputStream is = getContentResolver().openInputStream(src);
			try {
				bm = BitmapFactory.decodeStream(is);
			} finally {
				is.close();
			}
		} catch (Exception e) {
			return null;
		}
		if (bm == null) {
			return null;
		}
		int w = bm.getWidth();
		int h = bm.getHeight();
		if (ax > 0 && ay > 0) {
			if (w * ay > h * ax) {
				w = Math.max(1, Math.round(h * ax / ay));
			} else {
				h = Math.max(1, Math.round(w * ay / ax));
			}
		}
		float scale = 1f;
		if (maxW > 0 && w > maxW) {
			scale = Math.min(scale, (float) maxW / w);
		}
		if (maxH > 0 && h > maxH) {
			scale = Math.min(scale, (float) maxH / h);
		}
		Bitmap cut = Bitmap.createBitmap(bm, (bm.getWidth() - w) / 2, (bm.getHeight() - h) / 2, w, h);
		if (scale < 1f) {
			cut = Bitmap.createScaledBitmap(cut, Math.max(1, Math.round(w * scale)), Math.max(1, Math.round(h * scale)), true);
		}
		return cut;
	}
}
