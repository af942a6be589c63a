/*
 * Shows the play list in a full-width dialog anchored to the bottom of the screen. The constructor
 * runs initDialog, which fills a PlaylistAdapter from MusicControl's play list, scrolls to the
 * playing item and attaches a music observer. dismiss detaches that observer. Tapping a row plays
 * the list from that position. Music change and start events redraw the rows so the playing marker
 * moves.
 */
package com.zenbedor.ui.music;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.zenbedor.base.bean.MusicItem;
import com.zenbedor.base.bean.VideoItem;
import com.zenbedor.core.messagemgr.MessageID;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.observers.ext.MusicObserver;
import com.zenbedor.konking.R;
import com.zenbedor.ui.music.service.MusicControl;

import java.util.ArrayList;

public class PlaylistControl extends Dialog {
    protected Window window = null;
    PlaylistAdapter adapter;
    VideoItem curAnimitem;
    ArrayList<VideoItem> arrAnim = new ArrayList<>();

    protected Activity mContext = null;

    public PlaylistControl(Activity context, int nThemeResID) {
        super(context, nThemeResID);
        mContext = context;

        initDialog();
    }

    public PlaylistControl(Activity context) {
        // Uses the fullscreen dialog style by default.
        this(context, R.style.action_dialog_fullscreen);
    }

    public void setAnim(VideoItem item) {

        curAnimitem = item;
    }

    @Override
    public void show() {
        window = getWindow();
        // The same window animation is set in show and in dismiss, so opening and closing use one
        // animation style.
        window.setWindowAnimations(R.style.dialogWindowAnim);

        super.show();
    }

    public void dismiss() {
        // 关闭时执行动画
        window = getWindow();
        window.setWindowAnimations(R.style.dialogWindowAnim);
        super.dismiss();
        // Detaches the observer attached in initDialog, so events no longer update this dialog
        // after it closes.
        MessageManager.getInstance().detachMessage(MessageID.OBSERVER_MUSIC, ob );
    }

    private void initDialog() {
        setContentView(R.layout.playlist_dialog);

        setCanceledOnTouchOutside(true); // 点击对话框外部时关闭
        // 修改其对话框大小
        Window window = this.getWindow();
        // Full width, with height fitted to the list. The gravity set below then places the dialog
        // at the bottom of the screen.
        window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // 修改显示位置
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.gravity = Gravity.BOTTOM;

        window.setAttributes(wl);

        ListView resultlist = (ListView) findViewById(R.id.waterfall_list);
        adapter = new PlaylistAdapter(getContext());
        resultlist.setAdapter(adapter);


        ArrayList<MusicItem> arr = MusicControl.getInstance().getPlayList();
        adapter.addItemTop(arr);

        MusicItem curitem = MusicControl.getInstance().getPlayMusic();

        if(curitem != null){
            int index = arr.indexOf(curitem);
            // Index 0 is already at the top, and -1 (item not in the list) leaves the list
            // unscrolled.
            if(index > 0)
                resultlist.setSelection(index);
        }
        adapter.notifyDataSetChanged();


        OnItemClickListener mls = new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // Passes a new list holding the same items, so playList never receives the list
                // object that getPlayList returned.
                ArrayList<MusicItem> arr = new ArrayList<>();

                arr.addAll(MusicControl.getInstance().getPlayList());


                // The tapped row's position indexes that list, matching the adapter while both
                // come from the same play list.
                MusicControl.getInstance().playList(arr,position,"playlist");
            }
        };
        resultlist.setOnItemClickListener(mls);


        MessageManager.getInstance().attachMessage(MessageID.OBSERVER_MUSIC, ob );

    }

    MusicObserver ob = new MusicObserver() {
        @Override
        public void IMusicObserver_ChangeMusic() {
            // Each event only redraws the rows. The adapter reads the playing item again for each
            // row, so the highlight moves to the new song.
            if(adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void IMusicObserver_PlayStart() {
            if(adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void IMusicObserver_PlayRealStart() {
            if(adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    };
}
