/*
 * Shows a form for opening a music radio with a name, a description and a cropped cover picture,
 * and submits it through UploadRadioMgr. Tapping the cover starts ImgUtil's photo choice. The
 * storage permission answer and the picker and crop results come back through this fragment's
 * callbacks, and a cropped image sets picpath and the preview only when it decodes. The confirm
 * button checks the fields and passes them with updelegate to uploadradio. The delegate toggles
 * the progress bar and, on success, closes this fragment and opens the new radio.
 */
package com.zenbedor.ui.radio.up;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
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
import com.zenbedor.konking.R;
import com.zenbedor.ui.lib.BaseSwipeFragment;
import com.zenbedor.ui.user.ImgUtil;
import com.zenbedor.ui.video.upload.UploadDelegate;
import com.yalantis.ucrop.UCrop;

public class UploadRadioFragment extends BaseSwipeFragment {
    public static final String Tag = "UploadRadioFragment";

    View rootview;
    /**
     * Path of the cropped cover file; it stays null until a crop result decodes, and while it is
     * null submission is refused.
     */
    String picpath;
    String coverpath;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootview = inflater.inflate(R.layout.uploadradio_fragment, container, false);
        TextView titleview = rootview.findViewById(R.id.tv_Title);
        titleview.setText("开通音乐电台");
        TextView tv_Right =  rootview.findViewById(R.id.tv_Right);
        tv_Right.setText("开通");
        tv_Right.setVisibility(View.VISIBLE);
        rootview.findViewById(R.id.tv_Right).setOnClickListener(onclick);
        rootview.findViewById(R.id.returnbtn).setOnClickListener(onclick);
        rootview.findViewById(R.id.thumbview).setOnClickListener(onclick);
        return rootview;
    }
    View.OnClickListener onclick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            final int viewId = view.getId();
            if(viewId== R.id.tv_Right){
                 EditText titleview =  rootview.findViewById(R.id.titleview);
                EditText desview =  rootview.findViewById(R.id.desview);

                String strtitle = titleview.getText().toString();
                String strdes = desview.getText().toString();
                // The checks run in the order title, description, cover; the first empty one is
                // reported with a toast and nothing is uploaded.
                if(TextUtils.isEmpty(strtitle)){
                    BaseToast.show("名字不能为空");
                }else if(TextUtils.isEmpty(strdes)){
                    BaseToast.show("公告不能为空");
                }else if(TextUtils.isEmpty(picpath)){
                    BaseToast.show("封面不能为空");
                }else{
                    UploadRadioMgr.getInstance().uploadradio(strtitle,strdes,picpath,updelegate );
                }
            }else if(viewId== R.id.returnbtn){
                close();
            }else if(viewId == R.id.thumbview){
                ImgUtil.choicePhoto(UploadRadioFragment.this);
            }
        }
    };
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // After the storage permission request, a grant goes straight to the album; a denial or an
        // empty result array shows a toast instead.
        if(requestCode == ImgUtil.REQUEST_STORAGE){
            if(grantResults.length>0&&grantResults[0]==PackageManager.PERMISSION_GRANTED){
                ImgUtil.openAlbum(UploadRadioFragment.this);
            }else{
                BaseToast.show("选择图库需要同意权限");
            }
        }

    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK, such as a cancelled picker, is ignored and keeps the
        // previous cover.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
            case ImgUtil.CHOOSE_PHOTO:
                if (data != null) {
                    try {
                        // The picked image goes to UCrop with this fragment as the receiver, so
                        // the crop result comes back to this method; a failure only prints a stack
                        // trace.
                        ImgUtil.startUCrop(UploadRadioFragment.this, data.getData(), 80, 48, false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case ImgUtil.TAKE_PHOTO:
                // A camera photo is cropped from the Uri ImgUtil stored when the photo was taken,
                // with the activity as the receiver.
                ImgUtil.startUCrop(getActivity(), ImgUtil.imageUri,1, 1);
                break;
            case UCrop.REQUEST_CROP:
                final Uri resultUri = UCrop.getOutput(data);
                Bitmap bitmap = ImageManager.getBitmap(resultUri.getPath(),false);
                if(bitmap!=null){
                    picpath = resultUri.getPath();
                    ImageView thumbview =  rootview.findViewById(R.id.thumbview);
                    thumbview.setImageBitmap(bitmap);
                }
                break;
            default:
                break;
            }
        }
    }
    UploadDelegate updelegate = new UploadDelegate() {
        @Override
        public void onUploadProgress(int progress) {
        }
        @Override
        public void onUploadStart() {
            rootview.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);

        }
        @Override
        public void onUploadFinish(boolean bOk) {
            // The bar is hidden whatever the outcome; a failure shows no message here and leaves
            // the form open for another try.
            rootview.findViewById(R.id.progressBar).setVisibility(View.INVISIBLE);
            if(bOk){
               BaseToast.show("开通成功，快去添加音频吧");
                // On success the fragment closes first, and then UploadRadioMgr opens the user's
                // radio from the hosting activity.
                close();
                UploadRadioMgr.getInstance().openmyradio(getActivity());
            }

        }
    };
}
