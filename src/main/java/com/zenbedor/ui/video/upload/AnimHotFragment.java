/*
 * Shows a waterfall list of animations inside a fragment, building it lazily once per fragment
 * instance. onCreateView inflates the layout and calls loadData, which constructs an
 * AnimLibWaterfall from the current key and attaches it to the root view; onDestroy destroys it
 * and drops the reference. Resume and Pause report page start and end to the analytics agent.
 */
package com.zenbedor.ui.video.upload;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.konking.R;
import com.zenbedor.ui.lib.BaseFragment;
import com.zenbedor.ui.waterfall.AnimLibWaterfall;
import com.umeng.analytics.MobclickAgent;

public class AnimHotFragment extends BaseFragment {
    public static final String Tag = "AnimFragment";
    View rootview;
    /**
     * Guards loadData so repeated calls never create a second waterfall over the same root view.
     */
    boolean bload = false;
    private AnimLibWaterfall mWaterfall;
    /**
     * Read only when the waterfall is constructed, so setKey must run before onCreateView to have
     * any effect.
     */
    private String key = "hot";


    public int curUploadPicNum = 0;


    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootview = inflater.inflate(R.layout.userpic_fragment, container, false);
        loadData();
        return rootview;
    }

    @Override
    public void loadData() {
        if (bload == false) {
            bload = true;
            mWaterfall = new AnimLibWaterfall(key);
            mWaterfall.createView(rootview, "hot", getActivity());
        }

    }

    public void setKey(String key) {
        this.key = key;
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

    /**
     * Dialog button handler that starts the user manager's login flow from the hosting activity.
     */
    DialogInterface.OnClickListener mLsn2 = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            ModMgr.getUserMgr().Login(getActivity());
        }
    };

    public void onDestroy() {
        super.onDestroy();
        // The null check lets onDestroy run safely even if the view was never created.
        if (mWaterfall != null) {
            mWaterfall.destroy();
            mWaterfall = null;
        }
    }

}
