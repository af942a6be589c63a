/*
 * Shows one music library category as a MusicLibWaterfall in the userpic_fragment layout. The
 * waterfall is built lazily on the first loadData with the key from setKey and released in
 * onDestroy. Resume and Pause report page start and end to MobclickAgent under the same page name,
 * so the two calls must stay paired.
 */
package com.zenbedor.ui.music;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.konking.R;
import com.zenbedor.ui.lib.BaseFragment;
import com.zenbedor.ui.waterfall.MusicLibWaterfall;
import com.umeng.analytics.MobclickAgent;

public class MusicLibFragment extends BaseFragment {
    public static final String Tag = "MusicLibFragment";
    View rootview;
    //有些fragment只有第一次显示的时候需要loaddata，这个变量标志该fragment的数据是否已经加载过
    boolean bload = false;
    // WaterFallfull实例对象
    private MusicLibWaterfall mWaterfall;
    //用来指示是哪个分类的Key
    private String strKey = "";

    public int curUploadPicNum = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootview = inflater.inflate(R.layout.userpic_fragment, container, false);
        return rootview;
    }

    /**
     * Takes effect only if called before the first loadData, which passes the key to the
     * waterfall.
     */
    public void setKey(String str) {
        strKey = str;
    }

    @Override
    public void loadData() {
        // Runs only once, and it needs rootview, so onCreateView must already have run.
        if (!bload) {
            bload = true;
            mWaterfall = new MusicLibWaterfall(strKey);
            mWaterfall.createView(rootview, strKey, getActivity());
        }
    }

    DialogInterface.OnClickListener mLsn2 = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            ModMgr.getUserMgr().Login(getActivity());
        }

    };

    @Override
    public void Resume() {
        super.Resume();
        MobclickAgent.onPageStart("MusicLibFragment"); //统计页面
    }

    @Override
    public void Pause() {
        super.Pause();
        MobclickAgent.onPageEnd("MusicLibFragment");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the field drops the reference to the destroyed waterfall.
        if (null != mWaterfall) {
            mWaterfall.destroy();
            mWaterfall = null;
        }
    }

}
