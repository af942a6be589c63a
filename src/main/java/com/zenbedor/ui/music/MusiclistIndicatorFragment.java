/*
 * Hosts the music library tabs on top of IndicatorFragment and handles the upload and reward-panel
 * buttons through one shared click listener. onCreateView hides the reward panel and floating
 * button and publishes the fragment through a static reference. supplyTabs builds the tab list,
 * and onPageSelected saves the chosen tab and asks that tab's page fragment to load its data.
 */
package com.zenbedor.ui.music;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.konking.R;
import com.zenbedor.mod.music.TimeControl;
import com.zenbedor.ui.common.IndicatorFragment;
import com.zenbedor.ui.lib.BaseFragment;
import com.zenbedor.ui.lib.FragmentControl;
import com.zenbedor.ui.radio.RadiolibFragment;
import com.zenbedor.ui.user.SocialMgr;
import com.zenbedor.ui.video.upload.UploadAnimFragment;

import java.util.List;

public class MusiclistIndicatorFragment extends IndicatorFragment {
    public static final String Tag = "MusicIndicatorFragment";
    /**
     * Compared with the configured upload limit before the animation upload page is opened.
     */
    public int curUploadPicNum = 0;
    public int curUploadAnimNum = 0;
    private boolean binitdata = false;
    Dialog uptipdialog;
    /**
     * Holds the fragment whose view was created most recently. getInstance returns null until
     * onCreateView has run once.
     */
    private static MusiclistIndicatorFragment instance = null;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        View maskivew = m_rootView.findViewById(R.id.floatbtn);
        View rewardpanel =  m_rootView.findViewById(R.id.rewardpanel);

        rewardpanel.setVisibility(View.INVISIBLE);
        rewardpanel.setOnClickListener(onclick);

        m_rootView.findViewById(R.id.closerewardad).setOnClickListener(onclick);
        maskivew.setVisibility(View.GONE);
        instance = this;
        return v;




    }
    public static MusiclistIndicatorFragment getInstance(){
        return instance;
    }

    DialogInterface.OnClickListener mLsn2 = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Dialog button handler that starts the user login flow from this fragment's activity.
            ModMgr.getUserMgr().Login(getActivity());
        }
    };

    View.OnClickListener onclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.uploadanim) {
                // Any open upload tip dialog is dismissed before moving on.
                if(uptipdialog != null)
                    uptipdialog.dismiss();

                int maxNum = ConfMgr.getIntValue("appconfig", "server_upload_max", 4);
                // A limit of zero or below turns the check off. With the default of 4 and
                // curUploadAnimNum at 4, a toast is shown and the upload page is not opened.
                if(maxNum > 0 && curUploadAnimNum >= maxNum) {
                    BaseToast.show("不要刷屏哦，过会儿再发布吧");
                    return;
                }

                FragmentControl.getInstance().showMainFrag(new UploadAnimFragment(),"UploadAnimFragment");
            }
            else   if (v.getId() == R.id.uploadmusic) {
                if(uptipdialog != null)
                    uptipdialog.dismiss();

                FragmentControl.getInstance().showMainFrag(new UploadMusicFragment(),"UploadMusicFragment");
            }
            else   if (v.getId() == R.id.rewardpanel) {
                SocialMgr.getInstance().showRewardVideo("cp", MusiclistIndicatorFragment.this.getActivity());
            }
            else   if (v.getId() == R.id.closerewardad) {
                // Closing hides the reward panel without starting the reward video.
                m_rootView.findViewById(R.id.rewardpanel).setVisibility(View.INVISIBLE);
            }
        }
    };

    @Override
    protected  int supplyTabs(List<TabInfo> tabs) {
        tabs.add(new TabInfo(1, "推荐", "tag_music", MusicListLibFragment.class));
        tabs.add(new TabInfo(2, "热门", "tag_hot", MusicListLibFragment.class));
        tabs.add(new TabInfo(3, "有声", "tag_guangbo", MusicListLibFragment.class));

        // The fourth tab is added only when TimeControl reports more than 3600; otherwise there
        // are three tabs.
        if(TimeControl.getInstance().gettime() > 60*60)
        tabs.add(new TabInfo(4, "一起听", "radio", RadiolibFragment.class));

        return 0;

    }

    @Override
    public void onPageSelected(int position) {
        super.onPageSelected(position);
        // Stores mCurrentTab under the "pic_tab" key, read after super.onPageSelected has run.
        ConfMgr.setIntValue("appconfig", "pic_tab", mCurrentTab ,false);
        BaseFragment f = (BaseFragment) mTabs.get(position).fragment;
        // A tab whose fragment does not exist yet is skipped. For any other tab, data is loaded
        // when it is selected.
        if (f != null)
            f.loadData();
    }


}
