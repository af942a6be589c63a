/*
 * Lets the user pick an audio file, either from a list filled by a background media-library scan
 * or from a file browser, and hands the choice to the fragment set through setReturnFrag. Tapping
 * a row selects it in the adapter and plays it as a preview through one shared MediaPlayer. The
 * right title button confirms the tapped item, while a file-browser result is confirmed as soon as
 * its metadata can be read. The preview is stopped whenever the page pauses.
 */
package com.zenbedor.ui.music;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenbedor.base.bean.MusicItem;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.konking.R;
import com.zenbedor.ui.lib.BaseSwipeFragment;
import com.zenbedor.ui.music.file.LocalSDActivity;
import com.zenbedor.ui.video.upload.ScanMgr;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class LocalMusicFragment extends BaseSwipeFragment {
    public static final String Tag = "LocalMusicFragment";

    StaggeredLocalMusicAdapter m_catAdapter;

    ListView m_xListView;

    /**
     * Receives the chosen item only when it is an UploadMusicFragment; in any other case,
     * including null, the page simply closes.
     */
    Fragment frag;

    /**
     * Last tapped row. It stays null until a row is tapped, which the confirm button checks.
     */
    MusicItem musicItem;

    MediaPlayer player = new MediaPlayer();

    private static final int MY_REQUEST_CODE = 101;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.localmusic_fragment, container, false);
        TextView tV = view.findViewById(R.id.tv_Title);
        tV.setText("本地音频");
        view.findViewById(R.id.returnbtn).setOnClickListener(clickListener);
        TextView tvrightbtn = (TextView) view.findViewById(R.id.tv_Right);
        tvrightbtn.setText("选择");
        tvrightbtn.setVisibility(View.VISIBLE);
        tvrightbtn.setOnClickListener(clickListener);
        view.findViewById(R.id.localstorage).setOnClickListener(clickListener);
        m_xListView = (ListView) view.findViewById(R.id.waterfall_list);
        m_xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                musicItem = (MusicItem) m_catAdapter.getItem(i);
                m_catAdapter.selectItem(musicItem);
                // preview the selected audio; playback errors are ignored
                try {
                    player.stop();
                    // reset returns the player to its idle state so a new data source can be set
                    // after an earlier preview; prepare then loads the file synchronously before
                    // start.
                    player.reset();
                    player.setDataSource(musicItem.filepath);
                    player.prepare();
                    player.start();
                } catch (Exception e) {

                }

            }
        });
        m_catAdapter = new StaggeredLocalMusicAdapter(view.getContext());
        m_xListView.setAdapter(m_catAdapter);
        // When the scan reports back, its result is put at the top of the adapter and the list is
        // refreshed.
        ScanMgr.getInstance().scanAudioMediaLibThread(new ScanMgr.ScanMusicDelegate() {
            @Override
            public void onScanFinish(List<MusicItem> items) {
                m_catAdapter.addItemTop(items);
                m_catAdapter.notifyDataSetChanged();
            }
        });
        return view;
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.tv_Right) {
                // Confirming without having tapped a row only shows a toast and keeps the page
                // open.
                if (musicItem == null) {
                    BaseToast.show("请选择要上传的音频文件");
                    return;
                }
                if (frag instanceof UploadMusicFragment) {
                    ((UploadMusicFragment) frag).setSelectMusic(musicItem);
                }
                close();
            }
            else if (view.getId() == R.id.returnbtn) {
                close();
            } else if (view.getId() == R.id.localstorage) {
                Intent intent = new Intent(getActivity(), LocalSDActivity.class);
                // The browser's answer comes back in onActivityResult under this request code.
                startActivityForResult(intent, MY_REQUEST_CODE);
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result, another request code, a missing or empty filepath extra, or
        // unreadable metadata each leave the page open without a selection.
        if (requestCode == MY_REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
            String filePath = data.getStringExtra("filepath");
            if (!TextUtils.isEmpty(filePath)) {
                MusicItem item = ScanMgr.getInstance().getAudioMetadata(getContext(),filePath);
                if (item != null) {
                    if (frag instanceof UploadMusicFragment) {
                        ((UploadMusicFragment) frag).setSelectMusic(item);
                    }
                    close();
                }
            }
        }
    }

    public void setReturnFrag(Fragment frag) {
        this.frag = frag;
    }

    public LocalMusicFragment() {

    }

    @Override
    public void Resume() {
        super.Resume();
        MobclickAgent.onPageStart(Tag);
    }

    @Override
    public void Pause() {
        super.Pause();
        // Stops the preview so audio does not keep playing after the page leaves the screen; the
        // analytics page span opened in Resume ends here.
        if(player!=null)
        {
            player.stop();
        }
        MobclickAgent.onPageEnd(Tag);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
