/*
 * Form for publishing a local video with a description and a name field. The add button opens
 * LocalAnimFragment, which calls setAnimInfo back with the chosen video; the publish button
 * validates the text and hands the info to the UploadMgr singleton with this fragment as delegate,
 * whose callbacks drive the loading overlay and close the screen on success. The cover button
 * cycles the thumbnail between a cached image and frames taken from the video, and the chosen path
 * becomes the info's thumbpath for the upload.
 */
package com.zenbedor.ui.video.upload;

import android.content.Intent;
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
import com.zenbedor.base.utils.KwDirs;
import com.zenbedor.base.utils.UIUtils;
import com.zenbedor.konking.MainActivity;
import com.zenbedor.konking.R;
import com.zenbedor.ui.lib.BaseSwipeFragment;
import com.zenbedor.ui.lib.FragmentControl;
import com.umeng.analytics.MobclickAgent;

public class UploadAnimFragment extends BaseSwipeFragment implements
		UploadDelegate {
	public static final String Tag = "UploadAnimFragment";
	private View rootview;
	private AnimInfo animInfo;
	/**
	 * Cover index from 0 to 4; 0 is the cached thumbnail and 1–4 are frames from the video.
	 */
	private int coverchange = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater
                .inflate(R.layout.uploadanim_fragment, container, false);
        ((TextView) v.findViewById(R.id.tv_Title)).setText("发布视频");
        v.findViewById(R.id.returnbtn).setOnClickListener(clickListener);
        TextView right = (TextView) v.findViewById(R.id.tv_Right);
        right.setText("发布");
        right.setVisibility(View.VISIBLE);
        right.setOnClickListener(clickListener);
        v.findViewById(R.id.addanim).setOnClickListener(clickListener);
        v.findViewById(R.id.playanim).setOnClickListener(clickListener);
        v.findViewById(R.id.delview).setOnClickListener(clickListener);
        v.findViewById(R.id.changecover).setOnClickListener(clickListener);
        rootview = v;
        return v;
    }

    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.tv_Right) {
                String txt = ((EditText) rootview.findViewById(R.id.contentedit))
                        .getText().toString();
                // The description must be at least five characters; an empty one gets its own
                // prompt.
                if (TextUtils.isEmpty(txt)) {
                    BaseToast.show("说点什么吧");
                    return;
                } else if (txt.length() < 5) {
                    BaseToast.show("描述不能少于五个字哦");
                    return;
                }
                String cpName = ((EditText) rootview.findViewById(R.id.cpedit))
                        .getText().toString();
                // With no video chosen the publish tap does nothing after the text has passed
                // validation.
                if (animInfo != null) {
                    animInfo.des = txt;
                    animInfo.tag = cpName;
                    // Progress and result come back through the UploadDelegate methods below.
                    UploadMgr.getInstance().uploadAnim(animInfo,
                            UploadAnimFragment.this);
                }

            } else if (v.getId() == R.id.addanim) {
                LocalAnimFragment ptp = new LocalAnimFragment();
                // Registers this fragment as the receiver, so the picked video comes back through
                // setAnimInfo.
                ptp.setReturnFrag(UploadAnimFragment.this);
                FragmentControl.getInstance().showMainFrag(ptp,
                        LocalAnimFragment.Tag);
            } else if (v.getId() == R.id.playanim) {
                if (animInfo != null) {
                    Intent intent = new Intent(MainActivity.getInstance(),
                            PreviewAnimActivity.class);
                    intent.putExtra("url", animInfo.filepath);
                    intent.putExtra("thumb", animInfo.thumbpath);
                    MainActivity.getInstance().startActivity(intent);
                }
            } else if (v.getId() == R.id.delview) {
                // Clearing the info also turns playanim into a no-op and makes publish do nothing
                // until a new video is picked.
                animInfo = null;
                rootview.findViewById(R.id.addanim).setVisibility(View.VISIBLE);
                rootview.findViewById(R.id.animpic).setVisibility(
                        View.INVISIBLE);
            } else if (v.getId() == R.id.returnbtn) {
                close();
            } else if (v.getId() == R.id.changecover) {
                // cycle through the original thumb and frames every 6 seconds
                if (coverchange >= 4) coverchange = 0;
                else coverchange++;
                String newthumb = "";
                if (coverchange == 0) {
                    // Index 0 rebuilds the cached thumbnail path from directory 6 and the hash of
                    // the file path.
                    newthumb = KwDirs.getDir(6) + animInfo.filepath.hashCode()
                            + ".jpg";
                } else {
                    newthumb = ScanMgr.getInstance().getFrameAtTime(
                            animInfo.filepath, coverchange * 6000);
                }
                // An empty path, such as a frame that could not be taken, leaves both the image
                // and thumbpath unchanged.
                if (!TextUtils.isEmpty(newthumb)) {
                    ((ImageView) rootview.findViewById(R.id.showanim))
                            .setImageBitmap(ImageManager.getBitmap(newthumb, false));
                    animInfo.thumbpath = newthumb;
                }
            }
        }
    };

	public void setAnimInfo(AnimInfo aninfo) {
		// A null pick keeps any previously chosen video.
		if(aninfo == null)
			return;
		animInfo = aninfo;
		// rootview must exist, so this must be called only after onCreateView.
		rootview.findViewById(R.id.addanim).setVisibility(View.INVISIBLE);
		rootview.findViewById(R.id.animpic).setVisibility(View.VISIBLE);
		((ImageView) rootview.findViewById(R.id.showanim))
				.setImageBitmap(ImageManager.getBitmap(aninfo.thumbpath,false));
	}

	@Override
	public void onUploadStart() {
		rootview.findViewById(R.id.loading).setVisibility(View.VISIBLE);
		// Hides the keyboard so it does not cover the loading overlay during upload.
		UIUtils.hideKeyboard(getActivity());
	}

	@Override
	public void onUploadProgress(int progress) {
		((TextView) rootview.findViewById(R.id.loadingtip))
				.setText("正在发布视频" + progress + "%");
	}

	@Override
	public void onUploadFinish(boolean sucess) {
		// On success the screen closes; on failure the overlay is hidden so the user can edit and
		// publish again.
		if (sucess) {
			close();
			BaseToast.show("发布成功,请等待审核");
			MobclickAgent.onEvent(MainActivity.getInstance(), "uploadanimsuc",animInfo.source);
		} else {
			rootview.findViewById(R.id.loading).setVisibility(View.INVISIBLE);
			BaseToast.show("发布失败,请稍后重试");
			MobclickAgent.onEvent(MainActivity.getInstance(), "uploadanimfail");
		}
	}

	@Override
	public void Resume() {
		super.Resume();
		MobclickAgent.onPageStart(Tag);
	}

	@Override
	public void Pause() {
		super.Pause();
		MobclickAgent.onPageEnd(Tag);

	}

	public void onDestroy() {
		super.onDestroy();
	}
}
