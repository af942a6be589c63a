/*
 * Shadows MediaPlayer so playback params survive a set and get round trip: the field starts as a
 * fresh PlaybackParams and each set replaces it, so get never answers null unless null was set.
 */
package com.zenbedor.ui.music;

import android.media.MediaPlayer;
import android.media.PlaybackParams;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The host's part: a device's MediaPlayer has playback params (speed); Robolectric's shadow answers null. */
@Implements(MediaPlayer.class)
public class ShadowSpeedMediaPlayer extends ShadowMediaPlayer {
	private PlaybackParams params = new PlaybackParams();

	@Implementation
	protected PlaybackParams getPlaybackParams() {
		return params;
	}

	@Implementation
	protected void setPlaybackParams(PlaybackParams p) {
		params = p;
	}
}
