/*
 * Edits the title, description and cover of an existing music list. setMusicList must be called
 * before the view is created, because onCreateView fills the cover, title and description fields
 * from it. A new cover goes through ImgUtil's album or camera picker and then a UCrop step, and
 * only the cropped file's path is kept in picpath. Saving sends the edited fields and picpath to
 * MusicListMgr and waits for resultDelegate, with the loading view shown in between.
 */
package com.zenbedor.ui.music;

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
import com.zenbedor.base.utils.UIUtils;
import com.zenbedor.konking.R;
import com.zenbedor.mod.list.MusicList;
import com.zenbedor.ui.common.ResultDelegate;
import com.zenbedor.ui.lib.BaseSwipeFragment;
import com.zenbedor.ui.user.ImgUtil;
import com.zenbedor.ui.waterfall.ImageWorker;
import com.umeng.analytics.MobclickAgent;
import com.yalantis.ucrop.UCrop;

public class ModifyMusicListFragment extends BaseSwipeFragment {
    public static final String Tag = "ModifyMusicListFragment";
    View rootview;
    ImageWorker imageWorker;
    MusicList musiclist ;
    /**
     * Path of the cropped cover; null until a crop result has been decoded into a bitmap.
     */
    String picpath;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.modifymusiclist_fragment, container, false);
        rootview = view ;

        view.findViewById(R.id.returnbtn).setOnClickListener(onclick);
        TextView tvrightbtn = (TextView)rootview.findViewById(R.id.tv_Right);
        tvrightbtn.setText("保存");
        tvrightbtn.setVisibility(View.VISIBLE);
        tvrightbtn.setOnClickListener(onclick);
        imageWorker = new ImageWorker(getContext(),200,200);
        ImageView cover = (ImageView)rootview.findViewById(R.id.cover);
        imageWorker.loadImage("",musiclist.cover,cover);

        view.findViewById(R.id.changecover).setOnClickListener(onclick);
        TextView title = (TextView)rootview.findViewById(R.id.tv_Title);
        title.setText("编辑歌单信息");

        EditText nickname = (EditText) rootview.findViewById(R.id.editText);
        nickname.setText(musiclist.title);
        EditText desc = (EditText) rootview.findViewById(R.id.editText1);
        desc.setText(musiclist.des);


        return view;
    }
    View.OnClickListener onclick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.returnbtn) {
                close();
            }
            else if (view.getId() == R.id.tv_Right) {
                EditText nickname = (EditText) rootview.findViewById(R.id.editText);
                EditText desc = (EditText) rootview.findViewById(R.id.editText1);
                String name = nickname.getText().toString();
                String strdesc = desc.getText().toString();
                // An empty title aborts the save silently, with no toast and no request; the
                // description may be empty.
                if(TextUtils.isEmpty(name)){
                    return;
                }
                // The loading view stays up until resultDelegate runs.
                showloading(true);
                MusicListMgr.getInst().ModifyMusicList(musiclist,name,strdesc,picpath,resultDelegate);
            }
            else if (view.getId() == R.id.changecover) {
                // Results of the cover picker are handled in onRequestPermissionsResult and
                // onActivityResult below.
                ImgUtil.choicePhoto(ModifyMusicListFragment.this);
            }

        }
    };
    ResultDelegate resultDelegate = new ResultDelegate(){
        @Override
        public void onResult(boolean succ) {
            showloading(false);
            // Only success closes the page; on failure the edits remain so the user can retry.
            if(succ){
                BaseToast.show("编辑成功");
                UIUtils.hideKeyboard();
                close();
            }else {
                BaseToast.show("编辑失败，请稍后再试");
            }
        }
    };
    /**
     * Using INVISIBLE rather than GONE keeps the overlay's layout space when it is hidden.
     */
    void showloading(boolean bShow)
    {
        View v = rootview.findViewById(R.id.loading);
        if(bShow)
        {
            v.setVisibility(View.VISIBLE);
        }
        else
        {
            v.setVisibility(View.INVISIBLE);
        }
    }

    public void setMusicList(MusicList item)
    {
        musiclist = item ;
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

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case ImgUtil.REQUEST_CAMERA:
                // grantResults can be empty when the request is interrupted, so its length is
                // checked before reading the first entry; a denial only shows a toast.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ImgUtil.openCamera(getActivity());
                } else {
                    BaseToast.show("只有同意相机权限,才能使用扫码功能");
                }
                break;
            case ImgUtil.REQUEST_STORAGE:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ImgUtil.openAlbum(getActivity());
                } else {
                    BaseToast.show("选择图库需要同意权限");
                }
                break;

            default:
                break;
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK is ignored, so a cancelled pick or crop leaves the
        // current cover and picpath as they were.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case ImgUtil.CHOOSE_PHOTO:
                    // image picked from the album
                    Uri imageUri;
                    if (data != null) {
                        try {
                            imageUri = data.getData();
                            // The picked image is handed to UCrop, and its output comes back here
                            // under UCrop.REQUEST_CROP.
                            ImgUtil.startUCrop(this, imageUri, 1, 1, true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case ImgUtil.TAKE_PHOTO:
                    // photo taken with the camera
                    ImgUtil.startUCrop(this, ImgUtil.imageUri, 1, 1, true);
                    break;
                case UCrop.REQUEST_CROP:
                    Uri uri = UCrop.getOutput(data);
                    Bitmap scrop = ImageManager.getBitmap(uri.getPath(),false);
                    // The path is kept and the preview updated only if the cropped file decodes,
                    // so a failed decode leaves the previous cover in place.
                    if(scrop!=null)
                    {
                        picpath = uri.getPath();
                        ImageView cover = (ImageView)rootview.findViewById(R.id.cover);
                        cover.setImageBitmap(scrop);
                    }
                    break;
            }
        }
    }
}
