package com.zenbedor.ui.video;

import android.media.MediaPlayer;

/**
 * Base of the video controllers: one object that takes every MediaPlayer callback a
 * MediaVideoView hands on.
 */
public abstract class MediaPlayerListener implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener,
		MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnSeekCompleteListener,
		MediaPlayer.OnVideoSizeChangedListener {
}
