/*
 * Lets the user pick one image as a radio's new cover and upload it. onCreate reads the RadioItem
 * from the "radio" bundle extra and hands it to UploadRadioMgr. Tapping the thumbnail opens the
 * image picker; onActivityResult keeps the picked path only when it decodes to a bitmap.
 * Confirming uploads that path, and on success the radio's bkimg is returned to the caller as
 * "bkurl".
 */
package com.zenbedor.ui.radio.up;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbedor.base.bean.RadioItem;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.ImageManager;
import com.zenbedor.konking.BaseActivity;
import com.zenbedor.konking.R;
import com.zenbedor.ui.social.PickImageControl;
import com.zenbedor.ui.user.ImgUtil;
import com.zenbedor.ui.video.upload.UploadDelegate;

import java.util.ArrayList;
import java.util.List;

public class ChangeCoverActivity extends BaseActivity {
    public static final String Tag = "ChangeCoverActivity";
    View rootview;

    RadioItem radioItem;
    /**
     * Set only after a picked image decodes successfully; while it is empty, confirming shows a
     * toast instead of uploading.
     */
    String coverpath;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Bundle bundle = intent.getBundleExtra("radio");
        RadioItem item = (RadioItem) bundle.getSerializable("radioitem");
        if (item != null) {
            radioItem = item;
        }
        // Registers the radio with the manager; updelegate later reads bkimg back through
        // getMyRadio.
        UploadRadioMgr.getInstance().setMyRadio(item);
        setContentView(R.layout.changeradiocover_fragment);
        rootview = findViewById(R.id.rootview);
        ((TextView)rootview.findViewById(R.id.tv_Title)).setText("修改背景图");
        TextView tv_Right=((TextView)rootview.findViewById(R.id.tv_Right));
        tv_Right.setText("确定");
        tv_Right.setVisibility(View.VISIBLE);

        rootview.findViewById(R.id.tv_Right).setOnClickListener(onclick);
        rootview.findViewById(R.id.returnbtn).setOnClickListener(onclick);
        rootview.findViewById(R.id.thumbview).setOnClickListener(onclick);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Only the storage request is handled. If the first permission is granted the album opens,
        // otherwise a toast explains that permission is needed.
        switch (requestCode) {
            case ImgUtil.REQUEST_STORAGE:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ImgUtil.openAlbum(this);
                } else {
                    BaseToast.show("选择图库需要同意权限");
                }
                break;
        }
    }
    View.OnClickListener onclick=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v.getId()==R.id.tv_Right)
            {
                if(TextUtils.isEmpty(coverpath))
                {
                    BaseToast.show("封面不能为空");
                    return;
                }

                // Uploads under radioItem's id; progress and the result come back through
                // updelegate.
                UploadRadioMgr.getInstance().uploadradiocover(radioItem.id,coverpath,updelegate);
            }else if(v.getId()==R.id.returnbtn)
            {
                finish();
            }else if(v.getId()==R.id.thumbview)
            {
                // Passes the current cover as preselected, with a limit of 1 image.
                ArrayList<String> paths=new ArrayList<>();
                if(!TextUtils.isEmpty(coverpath))
                    paths.add(coverpath);
                PickImageControl.getInstance().jumpToPickImagesPage(ChangeCoverActivity.this, paths, 1);
            }
        }
    };
    UploadDelegate updelegate=new UploadDelegate() {
        @Override
        public void onUploadFinish(boolean success) {
            // Hides the spinner that onUploadStart showed, on success and on failure alike.
            rootview.findViewById(R.id.progressBar).setVisibility(View.INVISIBLE);
            if(success)
            {

                BaseToast.show("修改成功");
                Intent data = new Intent();
                // bkimg is read from the manager's radio rather than from radioItem.
                data.putExtra("bkurl",UploadRadioMgr.getInstance().getMyRadio().bkimg);
                setResult(RESULT_OK,data);
                finish();
            }else
            {
                BaseToast.show("修改失败");
            }
        }
        @Override
        public void onUploadProgress(int progress) {

        }

        @Override
        public void onUploadStart() {
            rootview.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
        }
    };


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored, and only the first picked path is used.
        if (resultCode == RESULT_OK) {

            List<String> results = PickImageControl.getInstance().onActivityResult(requestCode, resultCode, data);
            if (results.size() > 0) {
                // Decoding checks that the file is a usable image. On success the thumbnail shows
                // it and the add placeholder is removed.
                Bitmap bmp = ImageManager.getBitmap(results.get(0), false);
                if (bmp != null) {
                    coverpath = results.get(0);
                    ImageView view=(ImageView)rootview.findViewById(R.id.thumbview);
                    view.setImageBitmap(bmp);
                    view.setVisibility(View.VISIBLE);
                    rootview.findViewById(R.id.addimg).setVisibility(View.GONE);
                }
            }
        }
    }
}
