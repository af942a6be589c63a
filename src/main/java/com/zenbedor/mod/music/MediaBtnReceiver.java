/*
 * Handles media-button broadcasts. toggleEnable registers or unregisters this receiver with
 * AudioManager by component name, and onReceive maps each key-down event to one MusicControl call.
 */
package com.zenbedor.mod.music;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;

import com.zenbedor.ui.music.service.MusicControl;

/**
 * Headset and Bluetooth media buttons: play/pause, next, previous.
 */
public class MediaBtnReceiver extends BroadcastReceiver {

	public static void toggleEnable(Context context, boolean enable) {
		ComponentName name = new ComponentName(context.getPackageName(), MediaBtnReceiver.class.getName());
		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		if (enable) {
			// Registered by component name, so the system delivers each button press to this
			// receiver class rather than to a live instance.
			am.registerMediaButtonEventReceiver(name);
		} else {
			am.unregisterMediaButtonEventReceiver(name);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
			return;
		}
		KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
		// Only ACTION_DOWN is acted on, so one press-and-release pair triggers one command instead
		// of two.
		if (event == null || event.getAction() != KeyEvent.ACTION_DOWN) {
			return;
		}
		switch (event.getKeyCode()) {
		// The headset hook button toggles playback in the same way as the play/pause key.
		case KeyEvent.KEYCODE_HEADSETHOOK:
		case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
			MusicControl.getInstance().PlayOrResume();
			break;
		case KeyEvent.KEYCODE_MEDIA_PLAY:
			MusicControl.getInstance().Resume();
			break;
		case KeyEvent.KEYCODE_MEDIA_PAUSE:
			MusicControl.getInstance().Pause();
			break;
		case KeyEvent.KEYCODE_MEDIA_NEXT:
			MusicControl.getInstance().nextMusic();
			break;
		case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
			MusicControl.getInstance().preMusic();
			break;
		default:
			break;
		}
	}
}
