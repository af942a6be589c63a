/*
 * Shows lyrics for the music MusicControl is currently playing, fetched with a MUSIC_LYRIC request
 * each time loaddata runs. The fragment is its own response delegate. A parsed LyricItem with a
 * positive id fills the scrolling lyric panel, while a reply carrying only tags turns the upload
 * button into a disabled notice. setLyricStatus switches between the lyric panel and the upload
 * button and is re-run after state changes. release detaches the config listener and drops
 * rootview, so late callbacks do nothing.
 */
package com.zenbedor.ui.music;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenbedor.base.bean.LyricItem;
import com.zenbedor.base.bean.MusicItem;
import com.zenbedor.base.bean.UserItem;
import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.core.messagemgr.IConfigMgrObserver;
import com.zenbedor.core.messagemgr.MessageID;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.konking.R;
import com.zenbedor.ui.common.ReportMgr;
import com.zenbedor.ui.emojinet.GaoINet;
import com.zenbedor.ui.emojinet.RequestDispatcher;
import com.zenbedor.ui.emojinet.RequestUtils;
import com.zenbedor.ui.emojinet.RequestorFactory;
import com.zenbedor.ui.music.service.MusicControl;
import com.zenbedor.ui.user.SocialMgr;

public class LyricFragment extends Fragment implements GaoINet.Delegate, IConfigMgrObserver {
    View rootview;
    LyricItem lyricItem;
    MusicItem musicItem;
    RequestDispatcher m_dispatcher;
    /**
     * Pager supplied by setpageview. The related-sheet and related-video buttons switch it to
     * pages 0 and 2 and do nothing while it is unset.
     */
    ViewPager mpager;

    public LyricFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.lyric_fragment, container, false);
        rootview = view;
        view.findViewById(R.id.uplyric).setOnClickListener(onclick);
        rootview.findViewById(R.id.relatesheet).setOnClickListener(onclick);
        rootview.findViewById(R.id.relatevideo).setOnClickListener(onclick);
        setLyricStatus();
        // Loads whatever MusicControl is playing now; loaddata returns early if nothing is.
        loaddata(MusicControl.getInstance().getPlayMusic());
        View sep = rootview.findViewById(R.id.sep);
        if(ConfMgr.getBoolValue("appconfig","danmushow1",true))
        {
            sep.setVisibility(View.VISIBLE);
        }
        else
        {
            sep.setVisibility(View.GONE);
        }
        MessageManager.getInstance().attachMessage(MessageID.OBSERVER_CONF, this);
        return view;
    }
    public void setpageview(ViewPager pager)
    {
        mpager =pager ;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        release();
    }

    public void release() {
        rootview = null;
        MessageManager.getInstance().detachMessage(MessageID.OBSERVER_CONF, this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    View.OnClickListener onclick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The uploader label only gets this listener in setLyricStatus once a matching lyric
            // is shown, so lyricItem is set here.
            if (view.getId() == R.id.upuser) {
                UserItem user = new UserItem();
                user.id = lyricItem.uid;
                SocialMgr.getInstance().showUserActivity(user);
            } else if (view.getId() == R.id.uplyric) {
                // Logged-out users are sent to login instead of the upload screen.
                if (!ModMgr.getUserMgr().isLogin()) {
                    ModMgr.getUserMgr().Login(getActivity());
                    return;
                }
                if (musicItem == null) return;
                // The duration limit applies only to users other than the music's uploader: a
                // duration of 901 is refused and 900 is allowed.
                if (ModMgr.getUserMgr().getUserID() != musicItem.uid) {
                    if (musicItem.duration > 60 * 15) {
                        //超过15分钟的，不能帮忙添加歌词
                        BaseToast.show("15分钟以上的音乐只有上传者本人能上传歌词");
                        return;
                    }
                }
                Intent intent = new Intent(view.getContext(), UpLyricActivity.class);
                Bundle bundle = new Bundle();
                // The music is passed as a Serializable inside a Bundle stored under the same
                // "music" key.
                bundle.putSerializable("music", musicItem);
                intent.putExtra("music", bundle);
                startActivity(intent);
            } else if (view.getId() == R.id.lyricreport) {
                // A report needs both a loaded lyric and a login; a logged-out user gets a toast
                // and the login screen.
                if(lyricItem == null) return;
                if (!ModMgr.getUserMgr().isLogin()) {
                    BaseToast.show("需要登录才能报错歌词");
                    ModMgr.getUserMgr().Login(getActivity());
                    return;
                }
                ReportMgr.getInst().reportlyricerror(musicItem, lyricItem.id, getActivity());
            }
            else if (view.getId() == R.id.relatesheet) {
                if(mpager!=null) {
                    mpager.setCurrentItem(0, true);
                }
            } else if (view.getId() == R.id.relatevideo) {
                if(mpager!=null) {
                    mpager.setCurrentItem(2, true);
                }
            }
        }
    };
    DialogInterface.OnClickListener mLsn1 = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
        }
    };

    public void loaddata(MusicItem item) {
        if (rootview == null) return;
        if (item == null) return;
        musicItem = item;
        // The previous lyric is dropped and the upload button reset before the request, so old
        // text is never shown under the new song while the reply is pending.
        lyricItem = null;
        TextView uplyric = (TextView) rootview.findViewById(R.id.uplyric);
        uplyric.setText("上传歌词");
        uplyric.setEnabled(true);
        setLyricStatus();
        // A new dispatcher replaces the previous one on every call, and its reply arrives in
        // onGaoNetResponseComplete.
        m_dispatcher = RequestorFactory.createRequest(RequestorFactory.RequestType.MUSIC_LYRIC, "" + item.id, this);
        m_dispatcher.refresh(false);
    }

    @Override
    public void onGaoNetResponseComplete(String response) {
        // An empty reply, a reply after release, or an unparsable reply leaves the current state
        // unchanged.
        if (!TextUtils.isEmpty(response) && rootview != null) {
            LyricItem item = RequestUtils.parseLyricItem(response);
            if (item == null) return;
            if (item.id > 0) {
                lyricItem = item;
                setLyricStatus();
            } else if (!TextUtils.isEmpty(item.tags)) {
                lyricItem = item;
                TextView uplyric = (TextView) rootview.findViewById(R.id.uplyric);
                uplyric.setText(lyricItem.tags);
                uplyric.setEnabled(false);
            }
        }
    }

    public void setEmptyLyric() {
        if (rootview == null) return;
        ScrollView scroller = (ScrollView) rootview.findViewById(R.id.lyricpanel);
        TextView uplyric = (TextView) rootview.findViewById(R.id.uplyric);
        scroller.setVisibility(View.INVISIBLE);
        uplyric.setVisibility(View.INVISIBLE);
    }

    public void setLyricStatus() {
        if (rootview == null) return;
        TextView uplyric = (TextView) rootview.findViewById(R.id.uplyric);
        ScrollView scroller = (ScrollView) rootview.findViewById(R.id.lyricpanel);
        // The lyric is shown only when its sid equals the current music's id; a lyric for another
        // song keeps the panel hidden and the upload button visible.
        if (lyricItem == null || musicItem == null || lyricItem.sid != musicItem.id) {
            scroller.setVisibility(View.INVISIBLE);
            uplyric.setVisibility(View.VISIBLE);
        } else {
            // Scrolled back to the top so a new lyric starts from its first line.
            scroller.scrollTo(0, 0);
            TextView lyrictext = (TextView) rootview.findViewById(R.id.lyrictext);
            lyrictext.setText(lyricItem.strcontent);
            TextView upuser = (TextView) rootview.findViewById(R.id.upuser);
            upuser.setText("歌词贡献：" + lyricItem.uname);
            upuser.setOnClickListener(onclick);
            TextView lyricreport = (TextView) rootview.findViewById(R.id.lyricreport);
            lyricreport.setOnClickListener(onclick);
            scroller.setVisibility(View.VISIBLE);
            uplyric.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void IConfigMgrObserver_UpdateFinish(boolean succ) {

    }

    @Override
    public void IConfigMgrObserver_ItemChanged(String section, String key) {
        // Only the separator setting is handled, with the same default of true as in onCreateView;
        // other keys are ignored.
        if("appconfig".equals(section)&&"danmushow1".equals(key)) {
            View sep = rootview.findViewById(R.id.sep);
            if (ConfMgr.getBoolValue("appconfig", "danmushow1", true)) {
                sep.setVisibility(View.VISIBLE);
            } else {
                sep.setVisibility(View.GONE);
            }
        }
    }
}
