// Stand-in for the PhotoSelector library's picker (com.photoselector.ui.PhotoSelectorActivity), not served by any registry.
package com.photoselector.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.photoselector.model.PhotoModel;

import java.util.ArrayList;

/**
 * Lists the device's images from MediaStore, newest first, lets the user tick up to "key_max" of
 * them (those in "select_pic" start ticked) and returns them as the PhotoModel list "photos".
 */
public class PhotoSelectorActivity extends Activity {
	private final ArrayList<String> mImages = new ArrayList<String>();
	private ArrayList<String> mSelected = new ArrayList<String>();
	private int mMax;
	private Button mDone;
	private int mCell;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mMax = getIntent().getIntExtra("key_max", 1);
		ArrayList<String> pre = getIntent().getStringArrayListExtra("select_pic");
		if (pre != null) {
			mSelected = new ArrayList<String>(pre);
		}
		queryImages();
		mCell = getResources().getDisplayMetrics().widthPixels / 3;

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		LinearLayout bar = new LinearLayout(this);
		bar.setGravity(Gravity.CENTER_VERTICAL);
		Button cancel = new Button(this);
		cancel.setText("取消");
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		TextView title = new TextView(this);
		title.setText("选择图片");
		title.setGravity(Gravity.CENTER);
		mDone = new Button(this);
		mDone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				done();
			}
		});
		bar.addView(cancel);
		bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		bar.addView(mDone);
		root.addView(bar);

		if (mImages.isEmpty()) {
			TextView empty = new TextView(this);
			empty.setText("没有图片");
			empty.setGravity(Gravity.CENTER);
			root.addView(empty, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		} else {
			GridView grid = new GridView(this);
			grid.setNumColumns(3);
			final PhotoAdapter adapter = new PhotoAdapter();
			grid.setAdapter(adapter);
			grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					String path = mImages.get(position);
					if (mSelected.contains(path)) {
						mSelected.remove(path);
					} else if (mSelected.size() >= mMax) {
						Toast.makeText(PhotoSelectorActivity.this, "最多选择" + mMax + "张图片", Toast.LENGTH_SHORT).show();
						return;
					} else {
						mSelected.add(path);
					}
					updateDone();
					adapter.notifyDataSetChanged();
				}
			});
			root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		}
		updateDone();
		setContentView(root);
	}

	private void queryImages() {
		Cursor c = null;
		try {
			c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Images.Media.DATA }, null, null,
					MediaStore.Images.Media.DATE_ADDED + " DESC");
			while (c != null && c.moveToNext()) {
				String path = c.getString(0);
				if (path != null) {
					mImages.add(path);
				}
			}
		} catch (Exception e) {
			// no readable media store: the list stays empty
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	private void updateDone() {
		mDone.setText("完成(" + mSelected.size() + "/" + mMax + ")");
		mDone.setEnabled(!mSelected.isEmpty());
	}

	private void done() {
		ArrayList<PhotoModel> photos = new ArrayList<PhotoModel>();
		for (String path : mSelected) {
			photos.add(new PhotoModel(path));
		}
		Intent data = new Intent();
		Bundle b = new Bundle();
		b.putSerializable("photos", photos);
		data.putExtras(b);
		setResult(RESULT_OK, data);
		finish();
	}

	private class PhotoAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mImages.size();
		}

		@Override
		public Object getItem(int position) {
			return mImages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView iv = (ImageView) convertView;
			if (iv == null) {
				iv = new ImageView(PhotoSelectorActivity.this);
				iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
				iv.setLayoutParams(new GridView.LayoutParams(mCell, mCell));
			}
			String path = mImages.get(position);
			iv.setImageBitmap(thumb(path));
			boolean selected = mSelected.contains(path);
			iv.setPadding(selected ? 8 : 0, selected ? 8 : 0, selected ? 8 : 0, selected ? 8 : 0);
			iv.setBackgroundColor(selected ? Color.rgb(0x4B, 0xA7, 0xF6) : Color.TRANSPARENT);
			return iv;
		}

		private Bitmap thumb(String path) {
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, o);
			int sample = 1;
			while (o.outWidth / (sample * 2) >= mCell && o.outHeight / (sample * 2) >= mCell) {
				sample *= 2;
			}
			o = new BitmapFactory.Options();
			o.inSampleSize = sample;
			return BitmapFactory.decodeFile(path, o);
		}
	}
}
