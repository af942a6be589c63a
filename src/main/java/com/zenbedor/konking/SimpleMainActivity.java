/*
 * Shows one list of tracks from the hot music-library feed and plays a tapped track in place with
 * a single reusable MediaPlayer. onCreate wires up the list and adapter, then asks the
 * RequestDispatcher for the first page. The reply returns through onGaoNetResponseComplete, which
 * fills the adapter. Pull-to-refresh and load-more are both switched off, so this screen only ever
 * requests that first page.
 */
package com.zenbedor.konking;

import android.app.Activity;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.zenbedor.base.bean.MusicItem;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.AppInfo;
import com.zenbedor.ui.emojinet.GaoINet;
import com.zenbedor.ui.emojinet.RequestDispatcher;
import com.zenbedor.ui.emojinet.RequestUtils;
import com.zenbedor.ui.emojinet.RequestorFactory;
import com.zenbedor.ui.emojinet.base.MusicResponse;
import com.zenbedor.ui.waterfall.StaggeredMusicSimpleAdapter;
import com.huewu.pla.lib.internal.PLA_AdapterView;

import me.maxwin.view.XListView;

public class SimpleMainActivity extends Activity  implements GaoINet.Delegate  {
	View rootview;
    MediaPlayer mediaPlayer=null;
    RequestDispatcher m_dispatcher;
    StaggeredMusicSimpleAdapter m_catAdapter;
    XListView m_xListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_simple_main);
		rootview=findViewById(R.id.root_frame);

		((TextView)findViewById(R.id.openmain)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			  AppInfo.showPrivatePolicySimple(SimpleMainActivity.this);
			}
		});



		m_xListView =rootview.findViewById(R.id.waterfall_list);
		m_xListView.setPullLoadEnable(false);
        m_xListView.setPullRefreshEnable(false);
		m_xListView.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id) {
				// The adapter is given position-1 while getItemAtPosition takes the raw list
				// position, so the two indexes are offset by one row.
				m_catAdapter.setPlaypos(position-1);
				MusicItem musicItem =(MusicItem)m_xListView.getItemAtPosition(position);
				try {
					// An existing player is stopped and reset to the idle state that setDataSource
					// requires; the first tap creates the player instead.
					if (mediaPlayer != null) {
						mediaPlayer.stop();
						mediaPlayer.reset();
					}else {
						mediaPlayer = new MediaPlayer();
					}
					mediaPlayer.setDataSource(musicItem.url);
					mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
					mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
						@Override
						public void onPrepared(MediaPlayer mp) {
							//歌曲准备完成就执行开始播放
							mp.start();
						}
					});
					// prepareAsync returns at once, and playback starts only when onPrepared
					// fires.
					mediaPlayer.prepareAsync();
				} catch (Exception e) {
				}
			}
		});
        m_catAdapter = new StaggeredMusicSimpleAdapter(this);
		m_xListView.setAdapter(m_catAdapter);
        // The dispatcher fetches the hot list of the music library and reports back to this
        // activity as its GaoINet.Delegate; refresh(true) requests the first page.
        m_dispatcher = RequestorFactory.createRequest(RequestorFactory.RequestType.MUSIC_LIB, "hot", this);

        m_dispatcher.refresh(true);
	}

    @Override
    public void onGaoNetResponseComplete(String str)
    {
        // Both loading indicators are stopped first, whatever the outcome.
        m_xListView.stopRefresh();
        m_xListView.stopLoadMore();
        if (m_dispatcher != null) {
            // 搜索失败
            if (TextUtils.isEmpty(str)) {
                // An empty reply hides the footer. The toast then tells a failed first page apart
                // from having no further pages.
                m_xListView.setFootViewNull();
                if (m_dispatcher.curIsFirstPage()) {
                    BaseToast.show("搜索失败，请稍后再试");
                }else {
                    BaseToast.show("没有更多了");
                }
                return;
            }
            MusicResponse response = RequestUtils.parseMusicJson(str);
            // A page with no items only hides the footer.
            if (response.videoList.isEmpty()) {
                m_xListView.setFootViewNull();
                return;
            }
            // 设置总页数
            m_dispatcher.setTotalPage(response.iTotalPage);
            // The first page goes in at the top and the list is moved to position 1; later pages
            // are appended.
            if (m_dispatcher.curIsFirstPage()) {
                m_xListView.setSelection(1);
                m_catAdapter.addItemTop(response.videoList);
            }
            else {
                m_catAdapter.addItemLast(response.videoList);
            }
            m_catAdapter.notifyDataSetChanged();
            m_xListView.setPullLoadEnable(false);
        } else {
            m_xListView.setFootViewNull();
            if (m_dispatcher.curIsFirstPage()) {
                BaseToast.show("搜索失败，请稍后再试");
            }else {
                BaseToast.show("没有更多了");
            }
        }
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The player exists only if a track was tapped, so it is released only in that case.
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
	}

	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed, so this screen cannot be left with the back key.
		if(keyCode==KeyEvent.KEYCODE_BACK)		return true;
		return super.onKeyDown(keyCode, event);
	}

}
