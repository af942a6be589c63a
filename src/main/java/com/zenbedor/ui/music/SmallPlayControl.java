/*
 * Drives a compact now-playing bar: createView binds it to a view and an Activity, wires its
 * buttons and subscribes to music events, and release unsubscribes. On each play start, pause or
 * track change it re-reads the current track from MusicControl and redraws the cover, title and
 * play button. A tap on the bar opens the full player or the current radio page, and the side
 * buttons skip, toggle playback or show the playlist.
 */
package com.zenbedor.ui.music;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbedor.base.bean.MusicItem;
import com.zenbedor.core.messagemgr.MessageID;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.observers.ext.MusicObserver;
import com.zenbedor.konking.R;
import com.zenbedor.ui.music.service.MusicControl;
import com.zenbedor.ui.radio.service.RadioControl;
import com.zenbedor.ui.waterfall.ImageWorker;

public class SmallPlayControl {
    Activity mcontext;
    View rootview;

    /**
     * Must run before any click or music event, since the listeners use rootview, mcontext and
     * imageWorker set here; the final setPlayStatus shows the current track at once.
     */
    public void createView(View tmpview, Activity context) {
        this.rootview = tmpview;
        this.mcontext = context;
        imageWorker = new ImageWorker(mcontext, 0, 0);
        tmpview.setOnClickListener(clickListener);
        tmpview.findViewById(R.id.nextbtn).setOnClickListener(clickListener);
        tmpview.findViewById(R.id.playbtn).setOnClickListener(clickListener);
        tmpview.findViewById(R.id.playlist).setOnClickListener(clickListener);
        MessageManager.getInstance().attachMessage(MessageID.OBSERVER_MUSIC, musicob);
        setPlayStatus();
    }

    /**
     * Pairs with attachMessage in createView; if it is skipped, the observer stays registered and
     * keeps touching this view.
     */
    public void release() {
        MessageManager.getInstance().detachMessage(MessageID.OBSERVER_MUSIC, musicob);
    }

    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The bar itself must carry the id smallcontrol; radio mode takes precedence, and with
            // no current track a tap does nothing.
            if (v.getId() == R.id.smallcontrol) {
                if (RadioControl.getInstance().isRadio()) {
                    RadioControl.getInstance().openCurRadio(mcontext);
                    return;
                } else {
                    if (MusicControl.getInstance().getPlayMusic() != null) {
                        Intent intent = new Intent(mcontext, MusicPlayActivity.class);
                        mcontext.startActivity(intent);

                    }

                }

            } else if (v.getId() == R.id.nextbtn) {
                MusicControl.getInstance().nextMusic();
            } else if (v.getId() == R.id.playbtn) {
                MusicControl.getInstance().PlayOrResume();
            } else if (v.getId() == R.id.playlist) {
                PlaylistControl list = new PlaylistControl(mcontext);
                list.show();
            }
        }
    };

    /**
     * Only start, real start, pause and track change redraw the bar; progress, seek and completion
     * events are ignored.
     */
    MusicObserver musicob = new MusicObserver() {

        @Override
        public void IMusicObserver_SeekComplete() {

        }

        @Override
        public void IMusicObserver_PlayProgress(int pos) {

        }

        @Override
        public void IMusicObserver_PlayComplete() {

        }

        @Override
        public void IMusicObserver_PlayStart() {
            setPlayStatus();
        }

        @Override
        public void IMusicObserver_PlayRealStart() {
            setPlayStatus();

        }

        @Override
        public void IMusicObserver_PlayPause(boolean needdeal) {
            setPlayStatus();
        }

        @Override
        public void IMusicObserver_ChangeMusic() {
            setPlayStatus();
        }
    };
    ImageWorker imageWorker;

    /**
     * With no current track it returns before touching any view, so the bar keeps whatever it
     * showed last.
     */
    void setPlayStatus() {
        final MusicItem item = MusicControl.getInstance().getPlayMusic();
        if (item == null) {
            return;
        }
        ImageView img = (ImageView) rootview.findViewById(R.id.icon);
        if (!TextUtils.isEmpty(item.thumb)) {
            imageWorker.loadImage("", item.thumb, img);
        }
        TextView nameview = (TextView) rootview.findViewById(R.id.title);
        StringBuilder lsb = new StringBuilder();

        // Title reads "name-artist", e.g. "Song-Band"; with an empty name the title is left
        // unchanged even when an artist is set.
        if (!TextUtils.isEmpty(item.name)) {
            lsb.append(item.name);
            if (!TextUtils.isEmpty(item.artist)) {
                lsb.append("-");
                lsb.append(item.artist);
            }
            nameview.setText(lsb.toString());
        }

        boolean isplay = MusicControl.getInstance().isPlaying();
        ImageView playbtn = (ImageView) rootview.findViewById(R.id.playbtn);
        // The pause icon shows while playing and the play icon otherwise, matching what a tap on
        // the button will do.
        if (isplay) {
            playbtn.setImageResource(R.drawable.pause_n);
        } else {
            playbtn.setImageResource(R.drawable.play_n);
        }
    }

}
