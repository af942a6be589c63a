/*
 * Shows the detail page for one music list passed in through newInstance, and lets the user
 * return, edit the list when opened from "mylist", open the owner's profile, play the whole list,
 * or like or unlike it. onCreateView builds the header controls, the song waterfall and a small
 * playback bar. It also registers a list observer that keeps the like button label in step with
 * SheetLikeMgr. onDestroy detaches that observer and releases the waterfall and the playback bar.
 */
package com.zenbedor.ui.music;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenbedor.base.bean.UserItem;
import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.base.uilib.AlertDialog;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.core.messagemgr.MessageID;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.core.observers.ext.ListObserver;
import com.zenbedor.konking.R;
import com.zenbedor.mod.list.MusicList;
import com.zenbedor.mod.list.SheetList;
import com.zenbedor.ui.lib.BaseSwipeFragment;
import com.zenbedor.ui.lib.FragmentControl;
import com.zenbedor.ui.music.service.MusicControl;
import com.zenbedor.ui.setting.VipInfoActivity;
import com.zenbedor.ui.user.AdminMgr;
import com.zenbedor.ui.user.SocialMgr;
import com.zenbedor.ui.waterfall.MusicListDetailWaterfall;
import com.zenbedor.umengkit.UmengEventTracker;
import com.umeng.analytics.MobclickAgent;

public class MusicListDetailFragment extends BaseSwipeFragment {
    public static final String Tag = "MusicListDetailFragment";
    /**
     * Makes loadData build the waterfall only once; later calls do nothing.
     */
    boolean bload = false;
    View rootview;

    MusicList musiclist;
    String strSource;
    private static final String PARAM1 = "param1";
    private static final String PARAM2 = "param2";
    private MusicListDetailWaterfall mWaterfall;
    private String strKey = "";
    boolean binitvisible;
    SmallPlayControl smallPlayControl;
    /**
     * Fires on list-change messages after onCreateView attaches it, and refreshes the like label;
     * it runs until onDestroy detaches it.
     */
    ListObserver ob = new ListObserver() {

        @Override
        public void IListObserver_musiclistChange() {
            setSheetStatus();
        }
    };

    /**
     * The list and source go into the arguments Bundle, so onCreate can read them back after the
     * fragment is recreated; the list is stored as a Serializable.
     */
    public static MusicListDetailFragment newInstance(MusicList list, String source) {
        MusicListDetailFragment fragment = new MusicListDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable(PARAM1, list);
        args.putString(PARAM2, source);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, musiclist and strSource stay null, so callers are expected to use
        // newInstance.
        if (getArguments() != null) {
            musiclist = (MusicList) getArguments().getSerializable(PARAM1);
            strSource = getArguments().getString(PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootview = inflater.inflate(R.layout.musiclistdetail_fragment, container, false);
        rootview.findViewById(R.id.returnbtn).setOnClickListener(onclick);
        // Only when the user manager reports admin type 4 does the title show the server list id
        // and become clickable, which routes to the headtitle branch of onclick.
        if (ModMgr.getUserMgr().getAdminType() == 4) {
            TextView tvid = (TextView) rootview.findViewById(R.id.headtitle);
            tvid.setText("" + musiclist.serverlistid);
            tvid.setOnClickListener(onclick);
        }

        TextView tvright = (TextView) rootview.findViewById(R.id.tv_Right);

        // The edit button is hidden (INVISIBLE, so it still takes up space) unless the source is
        // exactly "mylist".
        if ("mylist".equals(strSource)) {
            tvright.setVisibility(View.VISIBLE);
            tvright.setOnClickListener(onclick);
        } else {
            tvright.setVisibility(View.INVISIBLE);
        }
        rootview.findViewById(R.id.userpanel).setOnClickListener(onclick);
        rootview.findViewById(R.id.todopanel).setOnClickListener(onclick);

        TextView textView = rootview.findViewById(R.id.likesheetbtn);
        textView.setOnClickListener(onclick);
        // Sets the initial label from the current like state, since the observer only reacts to
        // later changes.
        setSheetStatus();

        // rootview has been inflated at this point, which the waterfall needs to find its views.
        loadData();

        View subview = rootview.findViewById(R.id.smallcontrol);

        smallPlayControl = new SmallPlayControl();
        smallPlayControl.createView(subview, getActivity());
        UmengEventTracker.trackClickMusicList(musiclist, strSource);
        MessageManager.getInstance().attachMessage(MessageID.OBSERVER_LIST, ob);
        // Each time the view is created, the list is recorded in the sheet history.
        SheetLikeMgr.getInst().addSheetHistory(musiclist);
        return rootview;
    }

    /**
     * Reads the like state fresh from SheetLikeMgr on each call, so rootview must already be
     * inflated.
     */
    void setSheetStatus() {
        TextView textView = rootview.findViewById(R.id.likesheetbtn);
        if (SheetLikeMgr.getInst().isSheetLiked(musiclist)) {
            textView.setText("已收藏");
        } else {
            textView.setText("收藏");
        }
    }

    @Override
    public void loadData() {
        if (bload == false) {
            bload = true;
            mWaterfall = new MusicListDetailWaterfall(strKey);
            mWaterfall.createView(rootview, strSource, getActivity(), musiclist);
        }
    }

    View.OnClickListener onclick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.returnbtn) {
                close();
            } else if (v.getId() == R.id.tv_Right) {
                ModifyMusicListFragment fmg = new ModifyMusicListFragment();
                fmg.setMusicList(musiclist);
                FragmentControl.getInstance().showMainFrag(fmg, "ModifyMusicListFragment");
            } else if (v.getId() == R.id.userpanel) {
                // A uid of 0 or less opens no profile.
                if (musiclist.uid > 0) {
                    UserItem ui = new UserItem();
                    ui.id = musiclist.uid;
                    SocialMgr.getInstance().showUserActivity(ui);
                }
            } else if (v.getId() == R.id.todopanel) {
                // Replaces the play queue with the whole list starting at index 0, tagged by list
                // id; for example, serverlistid 123 gives "list_123". It then opens the full
                // player screen.
                MusicControl.getInstance().playList(musiclist.getMusicArr(), 0, "list_" + musiclist.serverlistid);
                Intent intent = new Intent(getContext(), com.zenbedor.ui.music.MusicPlayActivity.class);
                getActivity().startActivity(intent);
            } else if (v.getId() == R.id.likesheetbtn) {

                if (SheetLikeMgr.getInst().isSheetLiked(musiclist)) {
                    SheetLikeMgr.getInst().removeLike(musiclist);
                    BaseToast.show("取消收藏");
                } else {
                    SheetList sheetList = ModMgr.getListMgr().getSheetList();
                    // The limit comes from app config and defaults to 50. The check is size >
                    // limit, so with limit 50 a user who is not a member can still like a 51st
                    // list, and the dialog appears only once 51 are already liked (unless
                    // vipStatus() returns 1).
                    int limit = ConfMgr.getIntValue("appconfig", "sheetlimit", 50);
                    if (sheetList.size() > limit && ModMgr.getUserMgr().vipStatus() != 1) {
                        new AlertDialog.Builder(v.getContext())
                                .setMessage("非会员最多只能收藏" + limit + "个歌单，会员收藏歌单无限制，建议删除一些收藏歌单哦。")
                                .setPositiveButton("开通会员", mLsn1)
                                .setNegativeButton("取消", null)
                                .show();
                        // Returns without adding the like, so the state does not change.
                        return;
                    }

                    // Changes to the label are expected to come through the list observer rather
                    // than a direct setSheetStatus call here.
                    SheetLikeMgr.getInst().addSheetLiked(musiclist);
                }
            } else if (v.getId() == R.id.headtitle) {
                AdminMgr.getInstance().offmusiclist(musiclist, getContext());
            }
        }
    };

    /**
     * Positive button of the limit dialog; it opens the membership screen.
     */
    DialogInterface.OnClickListener mLsn1 = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            Intent intent = new Intent(getActivity(), VipInfoActivity.class);
            getActivity().startActivity(intent);
        }
    };

    DialogInterface.OnClickListener mLsn2 = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {

        }
    };

    @Override
    public void Resume() {
        super.Resume();
        MobclickAgent.onPageStart(Tag); // 统计页面
        // Refreshes the waterfall's list status only for "mylist", where the list may have been
        // edited in ModifyMusicListFragment. The null check covers a resume that happens before
        // loadData.
        if ("mylist".equals(strSource))
            if (mWaterfall != null)
                mWaterfall.setListStatus();
    }

    @Override
    public void Pause() {
        super.Pause();
        MobclickAgent.onPageEnd(Tag);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaching here pairs with the attach in onCreateView, so the observer stops touching
        // rootview once the fragment is gone.
        MessageManager.getInstance().detachMessage(MessageID.OBSERVER_LIST, ob);
        if (mWaterfall != null) {
            mWaterfall.destroy();
            mWaterfall = null;
        }


        smallPlayControl.release();
    }
}
