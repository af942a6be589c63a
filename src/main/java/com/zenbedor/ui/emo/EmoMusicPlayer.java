/*
 * Keeps one lazily created MediaPlayer behind a process-wide instance, plays one MusicItem at a
 * time from its url, and reports state changes to IEmoMusicObserver listeners through
 * MessageManager. play resets the player and prepares it asynchronously; onPrepared then starts
 * playback. Pause remembers the position so that Resume can seek back to it, while Resume with no
 * saved position plays curItem again from the start. On completion the same item is played again,
 * so a track repeats until another item is played.
 */
package com.zenbedor.ui.emo;

import android.media.MediaPlayer;

import com.zenbedor.base.bean.MusicItem;
import com.zenbedor.core.messagemgr.MessageID;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.observers.IEmoMusicObserver;

public class EmoMusicPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnInfoListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnCompletionListener {
    MediaPlayer player;
    MusicItem curItem;
    /**
     * -1 means no saved position; Pause stores the position in milliseconds, and Resume uses it
     * and then sets it back to -1.
     */
    private long mCurPosition = -1;

    EmoMusicPlayer() {
        player = null;
    }

    public void initplayer() {
        if (player == null) {
            player = new MediaPlayer();
            player.setOnPreparedListener(EmoMusicPlayer.this);
            player.setOnCompletionListener(EmoMusicPlayer.this);
            player.setOnInfoListener(EmoMusicPlayer.this);
            player.setOnErrorListener(EmoMusicPlayer.this);
            player.setOnSeekCompleteListener(EmoMusicPlayer.this);
        }

    }

    /**
     * Returns at once when given the same instance, so selecting the playing item does nothing;
     * Resume and onCompletion clear curItem first so that a restart gets past this check.
     */
    public void play(MusicItem item) {
        if (item == curItem) {
            return;
        }
        try {
            initplayer();
            // Stopping and then resetting returns the player to the idle state, where
            // setDataSource may be called.
            if (player.isPlaying()) {
                player.stop();
            }
            player.reset();
            curItem = item;
            player.setDataSource(item.url);
            player.prepareAsync();
        } catch (Exception e) {
            // If setup fails, curItem is cleared so getPlayMusic reports no item, and no start
            // event is sent.
            curItem = null;
            return;
        }
        // This runs once setup succeeded, so PlayStart is sent before preparation finishes.
        MessageManager.getInstance().syncNotify(MessageID.OBSERVER_EMOMUSIC,
                new MessageManager.Caller<IEmoMusicObserver>() {
                    @Override
                    public void call() {
                        // 开始播放
                        ob.IEmoMusicObserver_PlayStart();
                    }
                });
    }

    public MusicItem getPlayMusic() {
        return curItem;
    }

    public void Pause() {
        if (player != null && player.isPlaying()) {
            mCurPosition = player.getCurrentPosition();
            player.pause();

            MessageManager.getInstance().syncNotify(MessageID.OBSERVER_EMOMUSIC,
                    new MessageManager.Caller<IEmoMusicObserver>() {
                        @Override
                        public void call() {
                            // 播放暂停
                            ob.IEmoMusicObserver_PlayPause(false);
                        }
                    });
        }
    }

    public void Resume() {
        if (player == null)
            return;
        // Does nothing while audio is playing. With a saved position it seeks there and starts;
        // otherwise it clears curItem and calls play with the same item, so the track starts again
        // from the beginning.
        if (player.isPlaying() == false) {
            if (mCurPosition != -1) {
                player.seekTo((int) mCurPosition);
                player.start();
                mCurPosition = -1;
            } else {
                MusicItem item = curItem;
                curItem = null;
                play(item);
            }

            MessageManager.getInstance().syncNotify(MessageID.OBSERVER_EMOMUSIC,
                    new MessageManager.Caller<IEmoMusicObserver>() {
                        @Override
                        public void call() {
                            // 继续播放
                            ob.IEmoMusicObserver_PlayPause(true);
                        }
                    });
        }
    }

    public boolean isPlaying() {
        if (player != null)
            return player.isPlaying();
        return false;
    }

    /**
     * Keeps curItem and mCurPosition, so getPlayMusic still returns the stopped item afterwards.
     */
    public void stop() {
        if (player != null && player.isPlaying()) {
            player.stop();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // curItem is cleared before play is called, so play's same-item check passes and the
        // finished track starts over.
        MusicItem item = curItem;
        curItem = null;
        MessageManager.getInstance().syncNotify(MessageID.OBSERVER_EMOMUSIC,
                new MessageManager.Caller<IEmoMusicObserver>() {
                    @Override
                    public void call() {
                        // 播放完成
                        ob.IEmoMusicObserver_PlayComplete();
                    }
                });
        play(item);
    }

    private static EmoMusicPlayer g_instance = null;

    /**
     * Not synchronized; the first call creates the instance, and every later call returns that
     * same instance.
     */
    public static EmoMusicPlayer getInstance() {
        if (g_instance == null) {
            g_instance = new EmoMusicPlayer();
        }
        return g_instance;
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {

    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        return false;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning true marks the error as handled, so MediaPlayer does not call onCompletion for
        // it.
        return true;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Runs once the asynchronous preparation started by play finishes; PlayRealStart marks the
        // real start of audio, unlike the earlier PlayStart.
        player.start();
        MessageManager.getInstance().syncNotify(MessageID.OBSERVER_EMOMUSIC,
                new MessageManager.Caller<IEmoMusicObserver>() {
                    @Override
                    public void call() {
                        // 开始正式播放
                        ob.IEmoMusicObserver_PlayRealStart();
                    }
                });
    }

}
