/*
 * Shows one music category as a MusicListWaterfall inside the music_fragment layout. The category
 * key comes from setKey, the view is inflated in onCreateView, and the waterfall is built lazily
 * on the first loadData call. Visibility hints can arrive at any time: they are stored and passed
 * on to the waterfall once it exists, and onDestroy releases the waterfall.
 */
package com.zenbedor.ui.music;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.konking.R;
import com.zenbedor.ui.lib.BaseFragment;
import com.zenbedor.ui.lib.FragmentControl;
import com.zenbedor.ui.setting.VipInfoActivity;
import com.zenbedor.ui.video.upload.UploadAnimFragment;
import com.zenbedor.ui.waterfall.MusicListWaterfall;

public class MusicFragment extends BaseFragment {
    public static final String Tag = "MusicFragment";
    View rootview;
    /**
     * Last hint from setUserVisibleHint, kept so that a waterfall created later in loadData starts
     * with the right visibility.
     */
    boolean binitvisible;
    //标记是否load过一次，load过了就不用再load了
    boolean bload = false;
    // WaterFallfull实例对象
    private MusicListWaterfall mWaterfall;
    //用来指示是哪个分类的Key
    private String strKey = "";

    public int curUploadPicNum = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootview = inflater.inflate(R.layout.music_fragment, container, false);
        return rootview;
    }

    /**
     * Must be called before the first loadData, because the key is only passed into the
     * waterfall's constructor and createView there; later changes do not reach an existing
     * waterfall.
     */
    public void setKey(String str) {
        strKey = str;
    }

    @Override
    public void loadData() {
        // Builds the waterfall only once, so repeated calls such as one on each page selection do
        // nothing. It needs rootview from onCreateView, so it must run after the view exists.
        if (!bload) {
            bload = true;
            mWaterfall = new MusicListWaterfall(strKey);
            mWaterfall.createView(rootview, strKey, getActivity());
            mWaterfall.setVisible(binitvisible);
        }
    }

    @Override
    public void Resume() {
        super.Resume();
    }

    @Override
    public void Pause() {
        super.Pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Nulling the field keeps a later setUserVisibleHint from reaching the destroyed
        // waterfall.
        if (null != mWaterfall) {
            mWaterfall.destroy();
            mWaterfall = null;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        binitvisible = isVisibleToUser;
        // The hint may arrive before loadData has created the waterfall; in that case only the
        // flag is kept.
        if (null != mWaterfall) {
            mWaterfall.setVisible(binitvisible);
        }
    }

    Dialog uptipdialog;
    View.OnClickListener onclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.uploadanim) {
                if (uptipdialog != null) uptipdialog.dismiss();
                UploadAnimFragment ufrag = new UploadAnimFragment();
                FragmentControl.getInstance().showMainFrag(ufrag, "UploadAnimFragment");
            } else if (v.getId() == R.id.uploadmusic) {
                if (uptipdialog != null) uptipdialog.dismiss();
                UploadMusicFragment ufrag = new UploadMusicFragment();
                FragmentControl.getInstance().showMainFrag(ufrag, "UploadMusicFragment");
            } else if (v.getId() == R.id.openvipbtn) {
                Intent it = new Intent(getActivity(), VipInfoActivity.class);
                getActivity().startActivity(it);
            }
        }
    };
    DialogInterface.OnClickListener mLsn2 = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            ModMgr.getUserMgr().Login(getActivity());
        }

    };
}
