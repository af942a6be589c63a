/*
 * Screen for adding a video to the TV entry whose id arrives as the "tid" argument. The user picks
 * a local clip through LocalAnimFragment, and the clip comes back to setAnimInfo. The user then
 * types a description and taps the right-hand title button, which starts UploadTvMgr's upload. The
 * chosen clip is kept in animInfo, which the upload check, the preview, the delete button and
 * setAnimInfo all share. Upload progress and the result arrive through updelegate, which shows or
 * hides a loading overlay and, on success, closes this screen and opens MyTvFragment.
 */
package com.zenbedor.ui.tv.up;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.ImageManager;
import com.zenbedor.base.utils.UIUtils;
import com.zenbedor.konking.MainActivity;
import com.zenbedor.konking.R;
import com.zenbedor.ui.lib.BaseSwipeFragment;
import com.zenbedor.ui.lib.FragmentControl;
import com.zenbedor.ui.video.upload.AnimInfo;
import com.zenbedor.ui.video.upload.LocalAnimFragment;
import com.zenbedor.ui.video.upload.PreviewAnimActivity;
import com.zenbedor.ui.video.upload.UploadDelegate;

public class UploadTvVideoFragment extends BaseSwipeFragment {

	View rootview;
	public static final String Tag = "UploadTvVideoFragment";

	/**
	 * The id is stored under "tid" and read back in onCreateView, so a fragment created without
	 * this factory uploads with mtvid left at 0.
	 */
	public static final UploadTvVideoFragment newInstance(int tid) {
		UploadTvVideoFragment fragment = new UploadTvVideoFragment();
		Bundle bundle = new Bundle(1);
		bundle.putInt("tid", tid);
		fragment.setArguments(bundle);
		return fragment;
	}

	private int mtvid;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		super.onCreateView(inflater,container, savedInstanceState);
		final Bundle data = getArguments();
		if (data != null) {
			mtvid = data.getInt("tid");
		}
		// rootview must be set before any click or setAnimInfo call, because those find their
		// views through it.
		View view = inflater.inflate(R.layout.uptvvideo_fragment, container, false);
		rootview = view;
		((TextView) view.findViewById(R.id.tv_Title)).setText("添加视频");
		TextView postbtn = ((TextView) view.findViewById(R.id.tv_Right));
		postbtn.setText("上传");
		postbtn.setVisibility(View.VISIBLE);
		// All five buttons share one listener, which dispatches on the clicked view's id.
		rootview.findViewById(R.id.tv_Right).setOnClickListener(onclick);
		rootview.findViewById(R.id.returnbtn).setOnClickListener(onclick);
		rootview.findViewById(R.id.addanim).setOnClickListener(onclick);
		rootview.findViewById(R.id.playanim).setOnClickListener(onclick);
		rootview.findViewById(R.id.delview).setOnClickListener(onclick);
		return view;
	}

	View.OnClickListener onclick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {

			// The description is checked before the clip, so when both are missing only the
			// empty-description toast is shown and nothing is sent.
			if (view.getId() == R.id.tv_Right) {
				String content = ((EditText) rootview.findViewById(R.id.contentedit)).getText().toString();
				if (TextUtils.isEmpty(content)) {
					BaseToast.show("描述不能为空");
					return;
				}
				if (animInfo == null) {
					BaseToast.show("视频不能为空");
					return;
				}
				UploadTvMgr.getInstance().uploadvideo(mtvid, content, animInfo, updelegate);
			} else if (view.getId() == R.id.returnbtn) {
				close();
			} else if (view.getId() == R.id.addanim) {
				// The picker gets this fragment as its return target and 60 as its duration limit.
				LocalAnimFragment anim = new LocalAnimFragment();
				anim.setReturnFrag(UploadTvVideoFragment.this);
				anim.setlimitdur(60);
				FragmentControl.getInstance().showMainFrag(anim, "LocalAnimFragment");
			} else if (view.getId() == R.id.playanim) {
				// Until a clip is chosen this button does nothing.
				if (animInfo != null) {
					Intent intent = new Intent(MainActivity.getInstance(),PreviewAnimActivity.class);
					intent.putExtra("url", animInfo.filepath);
					intent.putExtra("thumb", animInfo.thumbpath);
					MainActivity.getInstance().startActivity(intent);
				}
			} else if (view.getId() == R.id.delview) {
				// Clearing the selection makes the next upload tap stop at the empty-video check,
				// and puts the add button back in place of the thumbnail.
				animInfo = null;
				rootview.findViewById(R.id.addanim).setVisibility(View.VISIBLE);
				rootview.findViewById(R.id.animpic).setVisibility(View.INVISIBLE);
			}
		}
	};
	/**
	 * These callbacks change rootview's views directly.
	 */
	UploadDelegate updelegate = new UploadDelegate() {
		@Override
		public void onUploadStart() {
			rootview.findViewById(R.id.loading).setVisibility(View.VISIBLE);
			UIUtils.hideKeyboard(getActivity());
		}

		@Override
		public void onUploadProgress(int progress) {
			((TextView) rootview.findViewById(R.id.loadingtip)).setText("上传进度：" + progress + "%");
		}

		@Override
		public void onUploadFinish(boolean ret) {
			// The overlay is hidden on both outcomes. On failure the screen stays open with the
			// text and the clip kept, so the user can tap upload again.
			rootview.findViewById(R.id.loading).setVisibility(View.INVISIBLE);
			if (ret) {
				BaseToast.show("上传成功，可以继续添加视频");
				close();
				FragmentControl.getInstance().showMainFrag(new MyTvFragment(), "MyTvFragment");
			} else {
				BaseToast.show("上传失败，请稍后再试");

			}
		}
	};

	private AnimInfo animInfo = null;

	public void setAnimInfo(AnimInfo anim) {
		// A null clip is ignored, so any earlier selection stays.
		if (anim == null) {
			return;
		}

		if(anim.dur <60)
		{
			BaseToast.show("不能上传小于1分钟的视频");
		}
		this.animInfo = anim;
		// The add button is hidden and the thumbnail frame shown, which the delete button later
		// reverses.
		rootview.findViewById(R.id.addanim).setVisibility(View.INVISIBLE);
		rootview.findViewById(R.id.animpic).setVisibility(View.VISIBLE);
		Bitmap bmp = ImageManager.getBitmap(anim.thumbpath, false);
		((ImageView) rootview.findViewById(R.id.showanim)).setImageBitmap(bmp);
	}
}
