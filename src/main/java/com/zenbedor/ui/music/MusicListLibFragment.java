/*
 * Hosts a music-list library waterfall inside a page fragment. onCreateView only inflates a white
 * root view, and the waterfall is built lazily on the first loadData call using the key from
 * setKey. Visibility hints are stored in binitvisible and forwarded once the waterfall exists, so
 * the waterfall gets the latest visibility whichever call comes first. onDestroy tears the
 * waterfall down.
 */
package com.zenbedor.ui.music;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.konking.R;
import com.zenbedor.ui.lib.BaseFragment;
import com.zenbedor.ui.waterfall.MusicListLibWaterfall;

public class MusicListLibFragment extends BaseFragment {
    public static final String Tag = "MusicListLibFragment";
    boolean bload = false;
    View rootview;
    private MusicListLibWaterfall mWaterfall;
    private String strKey = "";
    Dialog uptipdialog;
    public int curUploadPicNum = 0;

    boolean binitvisible;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootview = inflater.inflate(R.layout.comiclib_fragment, container, false);
        rootview.setBackgroundColor(0xffffffff);
        return rootview;
    }

    /**
     * Takes effect only if called before the first loadData, because the key is passed to the
     * waterfall's constructor there.
     */
    public void setKey(String key) {
        strKey = key;
    }

    @Override
    public void loadData() {
        // Guarded so the waterfall is created once; it runs after onCreateView, since createView
        // needs rootview.
        if (bload == false) {
            bload = true;
            mWaterfall = new MusicListLibWaterfall(strKey);
            mWaterfall.createView(rootview, "lib", getActivity());
            // Applies a visibility hint that may have arrived before the waterfall existed.
            mWaterfall.setVisible(binitvisible);
        }
    }

    DialogInterface.OnClickListener mLsn2 = new DialogInterface.OnClickListener() {

        public void onClick(DialogInterface dialog, int which) {
            ModMgr.getUserMgr().Login(getActivity());
        }
    };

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
        if (mWaterfall != null) {
            mWaterfall.destroy();
            mWaterfall = null;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Stored even when no waterfall exists yet, so loadData can apply it later.
        binitvisible = isVisibleToUser;

        if (mWaterfall != null)
            mWaterfall.setVisible(isVisibleToUser);
    }
}
