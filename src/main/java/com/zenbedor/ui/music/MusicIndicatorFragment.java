/*
 * Hosts the music section's tab pager: supplyTabs builds one MusicFragment per category key, and
 * onPageSelected saves the tab and triggers the selected fragment's lazy loadData. onCreateView
 * wires the floating upload button, the reward-video panel and the notification panel to the
 * shared onclick listener. It also stores this fragment in the static field that getInstance
 * returns. The floating button first checks login, offering login through mLsn2, then opens an
 * upload-choice dialog whose buttons also go through onclick, which dismisses the dialog before
 * opening the chosen upload screen.
 */
package com.zenbedor.ui.music;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.base.uilib.AlertDialog;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.AppInfo;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.konking.R;
import com.zenbedor.ui.common.IndicatorFragment;
import com.zenbedor.ui.emo.UploadEmoActivity;
import com.zenbedor.ui.lib.BaseFragment;
import com.zenbedor.ui.lib.FragmentControl;
import com.zenbedor.ui.music.service.Notifier;
import com.zenbedor.ui.user.SocialMgr;
import com.zenbedor.ui.video.upload.UploadAnimFragment;

import java.util.List;

public class MusicIndicatorFragment extends IndicatorFragment {
    public static final String Tag = "MusicIndicatorFragment";
    /**
     * Set in onCreateView, so getInstance returns null until a view has been created; the
     * notify-panel click reads the activity through it.
     */
    private static MusicIndicatorFragment instance;
    public int curUploadPicNum = 0;
    /**
     * Compared in onclick against the server_upload_max setting to block further animation
     * uploads.
     */
    public int curUploadAnimNum = 0;

    private boolean binitdata = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootview = super.onCreateView(inflater, container, savedInstanceState);

        // m_rootView is the parent's root view, filled during super.onCreateView, so the lookups
        // below must come after that call.
        View btnf = m_rootView.findViewById(R.id.floatbtn);


        //奖励视频
        View rewardvideo = m_rootView.findViewById(R.id.rewardpanel);
        rewardvideo.setVisibility(View.INVISIBLE);
        rewardvideo.setOnClickListener(onclick);

        //关闭奖励视频
        View closeReward = m_rootView.findViewById(R.id.closerewardad);
        closeReward.setOnClickListener(onclick);

        btnf.setVisibility(View.GONE);
        btnf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a login the upload dialog is not shown; the confirm button runs mLsn2,
                // which starts the login flow.
                if (!ModMgr.getUserMgr().isLogin()) {
                    AlertDialog.Builder dlg = new AlertDialog.Builder(getActivity());
                    dlg.setMessage("您还没有登录，是否现在登录？");
                    dlg.setPositiveButton("确定", mLsn2);
                    dlg.setNegativeButton("取消", null);
                    dlg.show();
                    return;
                }

                uptipdialog = new Dialog(getActivity(), R.style.edit_AlertDialog_style);
                uptipdialog.setContentView(R.layout.uploadtip);
                uptipdialog.show();
                // The dialog's buttons share onclick, which dismisses uptipdialog before acting,
                // so the field must hold this dialog before any button is pressed.
                View view = uptipdialog.findViewById(R.id.uploadpic);
                view.setOnClickListener(onclick);
                view = uptipdialog.findViewById(R.id.uploadanim);
                view.setOnClickListener(onclick);
                view = uptipdialog.findViewById(R.id.uploadmusic);
                view.setOnClickListener(onclick);
                // At this point view refers to the uploadmusic button, so only that choice is
                // hidden when AppInfo.isForbIP is true.
                if (AppInfo.isForbIP()) {
                    view.setVisibility(View.INVISIBLE);
                }
                // Sets the dialog window's x and y offsets to zero before applying the attributes.
                WindowManager.LayoutParams wl = uptipdialog.getWindow().getAttributes();
                wl.x = 0;
                wl.y = 0;
                // 设置显示位置
                uptipdialog.onWindowAttributesChanged(wl);
            }
        });

        instance = this;


        View npanel = m_rootView.findViewById(R.id.notifypanel);
        npanel.setOnClickListener(onclick);
        // The panel asking to enable notifications shows only while they are off; if they are
        // already on, bchecknotify is cleared so Resume skips its check.
        if (Notifier.getInstance().isNoficationEnable() == false) {
            npanel.setVisibility(View.VISIBLE);
        } else {
            npanel.setVisibility(View.GONE);
            bchecknotify = false;
        }
        return rootview;
    }

    public static MusicIndicatorFragment getInstance() {
        return instance;
    }

    @Override
    protected int supplyTabs(List<TabInfo> tabs) {
        // The isForbIP list leaves out the tag_guangbo category, so it has seven tabs with ids 1
        // to 7. The other list has eight, and its later ids shift up by one, for example recent
        // goes from 7 to 8.
        if (AppInfo.isForbIP()) {
            tabs.add(new TabInfo(1, "推荐", "hot", MusicFragment.class));
            tabs.add(new TabInfo(2, "流行", "tag_liuxing", MusicFragment.class));
            tabs.add(new TabInfo(3, "英文", "tag_yingwen", MusicFragment.class));
            tabs.add(new TabInfo(4, "纯音", "tag_chunyinyue", MusicFragment.class));
            tabs.add(new TabInfo(5, "古风", "tag_gufeng", MusicFragment.class));
            tabs.add(new TabInfo(6, "日系", "tag_rixi", MusicFragment.class));
            tabs.add(new TabInfo(7, "最新", "recent", MusicFragment.class));
        } else {
            tabs.add(new TabInfo(1, "推荐", "hot", MusicFragment.class));
            tabs.add(new TabInfo(2, "流行", "tag_liuxing", MusicFragment.class));
            tabs.add(new TabInfo(3, "英文", "tag_yingwen", MusicFragment.class));
            tabs.add(new TabInfo(4, "纯音", "tag_chunyinyue", MusicFragment.class));
            tabs.add(new TabInfo(5, "古风", "tag_gufeng", MusicFragment.class));
            tabs.add(new TabInfo(6, "广播剧", "tag_guangbo", MusicFragment.class));
            tabs.add(new TabInfo(7, "日系", "tag_rixi", MusicFragment.class));
            tabs.add(new TabInfo(8, "最新", "recent", MusicFragment.class));
        }
        return 0;
    }

    @Override
    public void onPageSelected(int position) {
        super.onPageSelected(position);
        // 保存当前TAB信息
        ConfMgr.setIntValue("appconfig", "pic_tab", mCurrentTab, false);
        // Loading waits until a tab is selected, so each category's waterfall is built when it is
        // first viewed; MusicFragment's own bload flag makes repeated selections do nothing. The
        // fragment can be null here, hence the check.
        BaseFragment fragment = (BaseFragment) mTabs.get(position).fragment;
        if (null != fragment) {
            fragment.loadData();
        }
    }

    /**
     * Stays true when notifications were off at view creation, so Resume keeps checking whether
     * they have been turned on, for example after requestNofication.
     */
    boolean bchecknotify = true;

    @Override
    public void Resume() {
        if (m_rootView != null && bchecknotify) {
            View npanel = m_rootView.findViewById(R.id.notifypanel);
            // Hides the panel once notifications are enabled; nothing here shows it again if they
            // are later turned off.
            if (Notifier.getInstance().isNoficationEnable() == true && npanel != null) {
                npanel.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void Pause() {
    }

    Dialog uptipdialog;
    View.OnClickListener onclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (v.getId() == R.id.uploadanim) {
                if (uptipdialog != null) uptipdialog.dismiss();
                /// 上传上限拦截
                int maxuploadnum = ConfMgr.getIntValue("appconfig", "server_upload_max", 4);
                if (maxuploadnum > 0) {
                    if (curUploadAnimNum >= maxuploadnum) {
                        BaseToast.show("不要刷屏哦，过会儿再发布吧");
                        return;
                    }
                }

                UploadAnimFragment ufrag = new UploadAnimFragment();

                FragmentControl.getInstance().showMainFrag(ufrag, "UploadAnimFragment");
            } else if (v.getId() == R.id.uploadmusic) {
                if (uptipdialog != null) uptipdialog.dismiss();
                UploadMusicFragment ufrag = new UploadMusicFragment();
                FragmentControl.getInstance().showMainFrag(ufrag, "UploadMusicFragment");
            } else if (v.getId() == R.id.uploadpic) {
                if (uptipdialog != null) uptipdialog.dismiss();
                startActivity(new Intent(getActivity(), UploadEmoActivity.class));
            } else if (v.getId() == R.id.rewardpanel) {
                //显示奖励视频了
                SocialMgr.getInstance().showRewardVideo("cp", getActivity());
            } else if (v.getId() == R.id.closerewardad) {
                // Closing only hides the reward panel; no reward video call is made.
                View btnf = m_rootView.findViewById(R.id.rewardpanel);
                btnf.setVisibility(View.INVISIBLE);
            } else if (v.getId() == R.id.notifypanel) {
                // Uses the static instance's activity, which is the activity of the fragment whose
                // view was created most recently.
                Notifier.getInstance().requestNofication(MusicIndicatorFragment.getInstance().getActivity());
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
