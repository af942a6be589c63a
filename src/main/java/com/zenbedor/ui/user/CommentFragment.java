/*
 * Hosts one comment waterfall tab, identified by the key given through setKey before the view is
 * created. The "pic" tab loads as soon as its view exists; the other tabs wait until the parent
 * indicator calls loadData on page selection. bload makes the waterfall get created only once.
 */
package com.zenbedor.ui.user;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenbedor.konking.R;
import com.zenbedor.ui.lib.BaseFragment;
import com.zenbedor.ui.waterfall.MyCommentWaterfall;
import com.umeng.analytics.MobclickAgent;

public class CommentFragment extends BaseFragment {
    public static final String Tag = "CommentFragment";
    private MyCommentWaterfall mWaterfall;
    View rootview;
    private String strKey;
    boolean bload = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootview = inflater.inflate(R.layout.feedlib_fragment, container, false);
        // Paired with onPageEnd in onDestroy for page analytics.
        MobclickAgent.onPageStart(Tag);
        // setKey must have run first; a null key would throw here.
        if (strKey.equals("pic")) {
            loadData();
        }
        return rootview;
    }

    @Override
    public void loadData() {
        // A call made before onCreateView does nothing and leaves bload false, so a later call can
        // still load.
        if (!(bload)) {
            if (rootview != null) {
                bload = true;
                mWaterfall = new MyCommentWaterfall(strKey);
                mWaterfall.createView(rootview);
            }
        }
    }

    public void setKey(String waterFallKey) {
        strKey = waterFallKey;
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
        MobclickAgent.onPageEnd(Tag);
        super.onDestroy();
    }
}
