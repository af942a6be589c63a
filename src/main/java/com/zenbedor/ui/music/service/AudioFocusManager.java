/*
 * Requests permanent audio focus on the music stream and reacts to focus changes by driving the
 * AudioPlayer singleton. One flag links the callbacks: a transient loss pauses and sets it only if
 * the player is playing, and the next gain resumes only when it is set, so a player that was
 * already paused stays paused. Ducking halves the volume and any gain restores it to 1.0, while a
 * permanent loss only logs. The instance itself is the listener passed to both request and
 * abandon.
 */
package com.zenbedor.ui.music.service;

import android.content.Context;
import android.media.AudioManager;

import com.zenbedor.base.log.LogMgr;

public class AudioFocusManager implements AudioManager.OnAudioFocusChangeListener {

    private static final String TAG = "AudioFocusManager";
    /**
     * Fetched once from the context given to the constructor.
     */
    private AudioManager audioManager;

    // 记录是否因为短暂失去焦点而暂停
    private boolean isPausedByFocusLossTransient = false;

    public AudioFocusManager(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * 请求音频焦点。
     * @return boolean - true 表示获得焦点，false 表示请求失败。
     */
    public boolean requestAudioFocus() {
        // AUDIOFOCUS_GAIN: 永久获得焦点，表示我们将长时间播放音频。
        // AUDIOFOCUS_GAIN_TRANSIENT: 短暂获取焦点，比如通话。
        // AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK: 短暂获取焦点，可以降低音量。
        int result = audioManager.requestAudioFocus(this,
                AudioManager.STREAM_MUSIC, // 播放音乐，使用此流
                AudioManager.AUDIOFOCUS_GAIN); // 请求永久焦点

        // Only a granted request yields true; any other result yields false.
        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    /**
     * 放弃音频焦点。
     */
    public void abandonAudioFocus() {
        // Must be the same listener object used in requestAudioFocus.
        audioManager.abandonAudioFocus(this);
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN: // 重新获得焦点，例如电话挂断
                // 如果之前因为AUDIOFOCUS_LOSS_TRANSIENT而暂停，现在恢复播放
                if (isPausedByFocusLossTransient) {
                    // E.g. playing, then a call causes a transient loss (pause, flag true), then
                    // the call ends with a gain and playback resumes.
                    AudioPlayer.getInstance().Resume();
                }
                // 恢复音量（如果之前设置为 AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK）
                AudioPlayer.getInstance().setVolume(1.0f, 1.0f); //恢复媒体播放器的正常音量
                isPausedByFocusLossTransient = false; // 重置暂停标志
                LogMgr.d(TAG, "重新获得焦点");
                break;

            case AudioManager.AUDIOFOCUS_LOSS: // 永久丢失焦点，例如被其他播放器抢占
                // 这里仅做日志记录
                LogMgr.d(TAG, "永久丢失焦点，如被其他播放器抢占");
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT: // 短暂丢失焦点，例如来电
                // 如正在播放，则暂停，并设置标志以便在重新获得焦点时恢复。
                if (AudioPlayer.getInstance().isPlaying()) {
                    LogMgr.writeserverlog(TAG + " AUDIOFOCUS_LOSS_TRANSIENT");
                    AudioPlayer.getInstance().Pause();
                    isPausedByFocusLossTransient = true;
                    LogMgr.d(TAG, "短暂丢失焦点，如来电");
                }
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK: // 短暂丢失焦点，可以降低音量
                // 降低音量，例如通知音
                AudioPlayer.getInstance().setVolume(0.5f, 0.5f);
                LogMgr.d(TAG, "瞬间丢失焦点，如通知");
                break;
        }
    }
}
